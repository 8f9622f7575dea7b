/*
 * Shows one media item in an IjkVideoView-based view, either as a decoded JPEG bitmap or as a
 * stream. Each constructor creates the static VVideoPlayer.server WebServer if it is absent, and
 * keeps the context as a Multi_playerBase when it is one. Play(ObjItem, String) resets the view,
 * then either decodes the image on a new thread and posts it to the host's uiHandler, or plays a
 * loopback URL served by that server. Status follows the Play, Pause, Stop and Reset calls, while
 * isNowFinished marks items that could not be shown.
 */
package dhq.cameraftp.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.example.ijkviewbase.IjkVideoView;
import com.example.ijkviewbase.Settings;

import dhq.cameraftp.viewer.Multi_playerBase;
import dhq.cameraftp.webserver.WebServer;
import dhq.common.data.ObjItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class Multi_VVideoPlayer extends IjkVideoView implements IPlayer{

    /**
     * QuietModeValue is static, so it applies to every instance. Only "no", in any case, triggers
     * the setVolume(false) call in Play and in the streaming path.
     */
    public static String QuietModeValue="yes";
    /**
     * Used both to create the shared WebServer and to build the loopback URL, so the two use the
     * same port.
     */
    private int  port=8081; 
    public PlayStatus Status;
    
    /**
     * Static, so the size applied by the first initSize call is kept for all later instances.
     */
    public static ViewGroup.LayoutParams lp;
    public static  int currMode_image=-1; 
    /**
     * Null when the context is not a Multi_playerBase, and then no messages are posted to a
     * uiHandler.
     */
    private Multi_playerBase mPlayBase; 
    /**
     * Set true when an item cannot be shown: a null image path, a failed decode, or an error while
     * starting a stream.
     */
    public boolean isNowFinished=false; 
    boolean takeOne=false;
    ObjItem outItem=null;
    String UITagKey="";
    boolean finsihed=true; 
    String url="";
    Bitmap bmpdble =null;
    boolean destoried=false;
    /**
     * Pairs the decoded bitmap with the tag key given to Play, and is sent as the obj of a message
     * whose what is 3.
     */
    public class Bean 
    {
    	public String tagkey; public Bitmap bmpdble;
    }
	    
	public  Multi_VVideoPlayer( Activity context ) {
		  super(context.getApplicationContext()); 
		  
	        if(VVideoPlayer.server==null) {
				try {
					VVideoPlayer.server=new WebServer(port);
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }  
	        // A context that is not a Multi_playerBase throws ClassCastException here, which the
	        // catch turns into a null mPlayBase.
	        try { 
	        	mPlayBase=(Multi_playerBase)context; 
	        } catch (Exception e1) {
	        	mPlayBase=null;	        	
	        }
    }
	
	public  Multi_VVideoPlayer( Activity context,IPlayerEvent playerEvent,Handler handler ) {
		  super(context.getApplicationContext(),handler);
	        if(VVideoPlayer.server==null) {
				try {
					VVideoPlayer.server=new WebServer(port);
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }  
	        try { 
	        	mPlayBase=(Multi_playerBase)context; 
	        } catch (Exception e1) {
	        	mPlayBase=null;	        	
	        }
    }
	public  Multi_VVideoPlayer( Context context ) {
	   
		  super(context); 
	        if(VVideoPlayer.server==null) {
				try {
					VVideoPlayer.server=new WebServer(port);
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }  
	        try { 
	        	mPlayBase=(Multi_playerBase)context; 
	        } catch (Exception e1) {
	        	mPlayBase=null;	        	
	        }
    }
	
	 public Multi_VVideoPlayer(Context context, AttributeSet attrs) {
	        this(context, attrs,0);
	 }

  public Multi_VVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
	   
	  super(context, attrs,  defStyle); 
	        if(VVideoPlayer.server==null) {
				try {
					VVideoPlayer.server=new WebServer(port);
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }  
	        try { 
	        	mPlayBase=(Multi_playerBase)context; 
	        } catch (Exception e1) {
	        	mPlayBase=null;	        	
	        }
		}
	public int getMVideoWidth( ) {
		return this.getVideoWidth();
	}
	public int getMVideoHeight( ) {
		return this.getVideoHeight();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }	

	@Override
	public void Play() {
		Status=PlayStatus.Playing;
		if(QuietModeValue.equalsIgnoreCase("no")) {		
			setVolume(false);
		}
		start();
	}
	
	/**
	 * The tag is copied into the Bean that is sent along with a decoded image.
	 */
	public void Play( ObjItem file,String tagKey) {			
		 outItem=file;
		 UITagKey=tagKey;
		 start(file);	
	}
	
	private void start(ObjItem item) {
		// Clears the previous item first. A failure here is only logged, so loading still goes
		// ahead.
		try {
			reset();
		} 
		catch   (Exception e)   {  e.printStackTrace();    }
		try {
			// Example: "Photo.JPG.cache" lowercases to "photo.jpg.cache", which ends with
			// "jpg.cache" and takes the image branch. "clip.mp4" matches none of the endings and
			// is streamed.
			String itemName=item.ObjName.toLowerCase();
			if (itemName.endsWith("jpg") || (itemName.endsWith("jpg.cache") )	
					|| itemName.endsWith("jpeg")  || itemName.endsWith("jpeg.cache")		)
			{
					// images are decoded on a worker thread and handed to the UI handler
					String path = item.ObjPath;
					if(path!=null) {
						// Decoding runs off the calling thread. OutOfMemoryError is caught as
						// well, so a large image only leaves bmpdble null and marks the item
						// finished.
						new Thread(
							new Runnable() {
								  @Override
								  public void run() {
									  
									  FileInputStream fis = null;
									  bmpdble = null;
									  try {
												 fis = new
												 FileInputStream(path);
												 bmpdble = BitmapFactory.decodeStream(fis);
									  } catch (Exception e){
										  e.printStackTrace();
									  } catch (OutOfMemoryError e){
										  e.printStackTrace();
									  } finally {
										  if (fis != null) {
											  try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
										  }
									  }
									  
				      				 if (bmpdble != null) {									  
					      						Bean bean=new Bean();
					      						bean.bmpdble=bmpdble;
					      						bean.tagkey=UITagKey;
					      						Message msg = new Message(); 
												msg.what = 3;
												msg.obj = bean; 
												if (mPlayBase!=null) mPlayBase.uiHandler.sendMessage(msg);
				      				 } 
				      				 else 
									 {
				      					isNowFinished=true;
								     }
								  }
					        })  .start();
			} else {
				  isNowFinished=true;
			}
			} else {   	
				// other files are streamed through the local web server
				long fileSize = item.ObjSize;
				String encodedPath = URLEncoder.encode(item.ObjPath);
				Uri.parse("http://127.0.0.1:"+port+"/?path="+encodedPath+"&fileSize="+fileSize);
				
				url="http://127.0.0.1:"+port+"/?path="+encodedPath+"&fileSize="+fileSize; 
				getMRendView().setBackgroundColor(0x00000000);  
				try {
					Reset();
					// Settings.playerType is static and shared, so this per-file choice is set
					// just before setVideoPath.
					if (Settings.isCanPlayWithExoPlayer(itemName)) 
						Settings.playerType=3;							
					else		
						Settings.playerType=2;						
					setVideoPath(url);
					if(QuietModeValue.equalsIgnoreCase("no")) {		
							setVolume(false);
					}
					requestFocus();
					start();	
					// The message whose what is 2 is sent only when start() returns without
					// throwing. Any Throwable skips it and marks the item finished.
					Message msg = new Message(); 
					msg.what = 2; 
					if (mPlayBase!=null) mPlayBase.uiHandler.sendMessage(msg);
				} catch   (Throwable e)   {
					e.printStackTrace();
					isNowFinished=true;
				}
			}  
			// Reached after either branch dispatches, so the image branch reports Playing while
			// its decode thread may still be running.
			Status=PlayStatus.Playing; 
	} catch   (IllegalArgumentException e)   {
		    e.printStackTrace();
		    isNowFinished=true;
	} catch   (SecurityException e)   {
		    e.printStackTrace();
		     isNowFinished=true; 
	} catch   (IllegalStateException e)    {
		   e.printStackTrace();
				 isNowFinished=true; 
	} catch   (Exception e)   {
		   e.printStackTrace();
	}
	}
	
	/**
	 * Only resets Status to NotStart and leaves the view's playback as it is.
	 */
	public void Release() {
		Status=PlayStatus.NotStart;
	}
	
	public void Pause() {
		super.pause();
		Status=PlayStatus.Paused;
}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		 currMode_image=-1;
	}	
	
	/**
	 * Status is set before stopPlayback, so it reads Stopped even if stopPlayback throws.
	 */
	public void Stop() {		
		Status=PlayStatus.Stopped;
		super.stopPlayback();
	}
	
	public void Reset() 
	{ 
		super.reset();
		Status=PlayStatus.Stopped;	
	}
	
	public void SetSize(int size) {
		getHeight();
		setVideoLayout(  size );
  	}		
	
	public void surfaceChanged(SurfaceHolder mHolder, int format, int width, int height) {
	  Log.v("Surface Change:::","surfaceChanged called"); 
	}

	@Override
	public int GetCurrentPosition() {
		try
		{
			return getCurrentPosition();
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	@Override
	public PlayStatus GetStatus() {
		try
		{
			if(super.isPlaying())
				return PlayStatus.Playing;
			else
				return 	Status;
		}
		catch(Exception e)
		{
			return 	Status;
		}
	}

	@Override
	public void saveAPic() {
	} 

	 /**
	  * Only the first call across all instances sets lp, using this view's own LayoutParams, which
	  * must already exist. Later calls change nothing.
	  */
	 public void initSize(int width1,int height1)
	{
		 // the shared layout params are only set up once
		 if (lp==null) {
			 lp=getLayoutParams();
			 lp.width=width1;
			 lp.height=height1;	
			 setLayoutParams(lp);
		 }
	}
	@Override
	public void Play(ObjItem file, long position) {
		
	}
	
	@Override
	public MediaPlayer getPlayer() {
		return null;
	}
}
