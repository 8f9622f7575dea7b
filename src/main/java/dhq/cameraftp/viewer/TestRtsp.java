/*
 * Hides the title bar, inflates the layout named testrtsp through LocalResource, finds its
 * IjkVideoView by the id name viewplay and then calls playprocess.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.example.ijkviewbase.IjkVideoView;

import dhq.common.util.LocalResource;

public class TestRtsp extends Activity
{
	Context mContext=null;
	IjkVideoView player=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Window features must be requested before setContentView, or Android throws.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(LocalResource.getInstance().GetLayoutID("testrtsp")); 
		 mContext=this;
		 player=(IjkVideoView)findViewById(LocalResource.getInstance().GetIDID("viewplay"));
		 playprocess();
	}
	
	private void playprocess()
	{
	}

}
