/*
 * Shows the list display options and writes the chosen option to SystemSettings. Three stored keys
 * drive three groups: sortByUpload picks one of three sort orders, displayIfIsOnecolumn picks one
 * or two columns, and ifShowAll picks between showing all items and showing only available ones.
 * onCreate and onResume read the keys and call showState, which makes exactly one marker image
 * visible in each group. Each row handler either just finishes when its option is already stored,
 * or saves the option, starts the "MainTab" intent with a fromModelmore extra naming the changed
 * group, and then finishes. When CommonParams.pathMode starts with three backslashes, only the
 * column group stays usable.
 */
package dhq.cameraftp.viewer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.cameraftp.data.CommonParams;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;

public class ShowModelMoreBase extends SecureParamsBase {
	/**
	 * onCreate replaces these initial values with what SystemSettings returns; showState and the
	 * row handlers treat a null result as unset.
	 */
	String sortByModel = String.valueOf(EnumObjItemComparator.ByModifyTime);
	String displayIfIsOnecolumn = "true";
	String displayNodata = "true";
	/**
	 * An iv, tv and ll with the same digit form one option row. Rows 1-3 sort by upload time, name
	 * and creation time, rows 4-5 choose one or two columns, and rows 6-7 choose show all or show
	 * available.
	 */
	ImageView iv1 = null;
	ImageView iv2 = null;
	ImageView iv3 = null;
	ImageView iv4 = null;
	ImageView iv5 = null;
	ImageView iv6 = null;
	ImageView iv7 = null;
	
	TextView tv1 = null;
	TextView tv2 = null;
	TextView tv3 = null;
	TextView tv4 = null;
	TextView tv5 = null;
	TextView tv6 = null;
	TextView tv7 = null;
	
	LinearLayout ll1 = null;
	LinearLayout ll2 = null;
	LinearLayout ll3 = null;
	LinearLayout ll4 = null;
	LinearLayout ll5 = null;
	LinearLayout ll6 = null;
	LinearLayout ll7 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(LocalResource.getInstance().GetLayoutID("mactionbar"));
		// The settings object is closed right after these three reads, and each later write opens
		// its own.
		SystemSettings ss = new SystemSettings(this);
		sortByModel = ss.GetValue(this,"sortByUpload");
		displayIfIsOnecolumn = ss.GetValue(this,"displayIfIsOnecolumn");
		displayNodata = ss.GetValue(this,"ifShowAll");
		ss.Close();		
		iv1 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("sort1"));
		iv2 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("sort2"));
		iv3 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("sort3"));
		iv4 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("onecolumn"));
		iv5 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("twocolumn"));
		iv6 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("shownodata"));
		iv7 = (ImageView)findViewById(LocalResource.getInstance().GetIDID("showonlydata"));
		tv1 = (TextView)findViewById(LocalResource.getInstance().GetIDID("sortbyupload"));
		tv2 = (TextView)findViewById(LocalResource.getInstance().GetIDID("sortbyname"));
		tv3 = (TextView)findViewById(LocalResource.getInstance().GetIDID("soetbycreationtime"));
		tv4 = (TextView)findViewById(LocalResource.getInstance().GetIDID("sortbyonecolum"));
		tv5 = (TextView)findViewById(LocalResource.getInstance().GetIDID("sortbytwocolum"));
		tv6 = (TextView)findViewById(LocalResource.getInstance().GetIDID("showall"));
		tv7 = (TextView)findViewById(LocalResource.getInstance().GetIDID("showavailable"));
		ll1 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("sortbyuploadll"));
		ll2 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("sortbynamell"));
		ll3 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("soetbycreationtimell"));
		ll4 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("sortbyonecolumll"));
		ll5 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("sortbytwocolumll"));
		ll6 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("showallll"));
		ll7 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("showavailablell"));
		// This must run before the block below, because showState makes iv1-iv3 and iv6-iv7
		// visible again and would undo the hiding.
		showState();
		
		// The Java literal is three backslash characters. In this path mode the sort and show-all
		// rows lose their markers, stop taking clicks and turn gray, while column rows 4 and 5
		// stay active.
		if (CommonParams.pathMode.startsWith("\\\\\\")) {
			iv1.setVisibility(View.INVISIBLE);
			iv2.setVisibility(View.INVISIBLE);
			iv3.setVisibility(View.INVISIBLE);
			iv6.setVisibility(View.INVISIBLE);
			iv7.setVisibility(View.INVISIBLE);
			tv1.setClickable(false);
			tv2.setClickable(false);
			tv3.setClickable(false);
			tv6.setClickable(false);
			tv7.setClickable(false);
			ll1.setClickable(false);
			ll2.setClickable(false);
			ll3.setClickable(false);
			ll6.setClickable(false);
			ll7.setClickable(false);
			
			tv1.setTextColor(Color.GRAY);
			tv2.setTextColor(Color.GRAY);
			tv3.setTextColor(Color.GRAY);
			tv6.setTextColor(Color.GRAY);
			tv7.setTextColor(Color.GRAY);
			
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	// Repeats the onCreate reads so that values changed while another screen was in front are
	// shown on return; on first launch the settings are therefore read twice.
	SystemSettings ss = new SystemSettings(this);
	sortByModel = ss.GetValue(this,"sortByUpload");
	displayIfIsOnecolumn = ss.GetValue(this,"displayIfIsOnecolumn");
	displayNodata = ss.GetValue(this,"ifShowAll");
	ss.Close();
	showState();
	
	// Same disabling as in onCreate, again placed after showState so that it overrides the markers
	// showState just set.
	if (CommonParams.pathMode.startsWith("\\\\\\")) {
		iv1.setVisibility(View.INVISIBLE);
		iv2.setVisibility(View.INVISIBLE);
		iv3.setVisibility(View.INVISIBLE);
		iv6.setVisibility(View.INVISIBLE);
		iv7.setVisibility(View.INVISIBLE);
		tv1.setClickable(false);
		tv2.setClickable(false);
		tv3.setClickable(false);
		tv6.setClickable(false);
		tv7.setClickable(false);
		ll1.setClickable(false);
		ll2.setClickable(false);
		ll3.setClickable(false);
		ll6.setClickable(false);
		ll7.setClickable(false);
		
		tv1.setTextColor(Color.GRAY);
		tv2.setTextColor(Color.GRAY);
		tv3.setTextColor(Color.GRAY);
		tv6.setTextColor(Color.GRAY);
		tv7.setTextColor(Color.GRAY);
		
	}
    }

	public void showState(){
		// Every group follows the same rule: a null, empty or unrecognized value marks the first
		// option, so exactly one marker per group is visible. Matching is case-insensitive,
		// against the string form of the comparator constants.
		if(sortByModel != null && !"".equalsIgnoreCase(sortByModel) ){
		if(sortByModel.equalsIgnoreCase(String.valueOf(EnumObjItemComparator.ByModifyTime))){
				iv1.setVisibility(View.VISIBLE);
			    iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.INVISIBLE);
			}else if(sortByModel.equalsIgnoreCase(String.valueOf(EnumObjItemComparator.ByName))){
				iv1.setVisibility(View.INVISIBLE);
			    iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.INVISIBLE);
			}else if(sortByModel.equalsIgnoreCase(String.valueOf(EnumObjItemComparator.ByCreateTime))){
				iv1.setVisibility(View.INVISIBLE);
			    iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.VISIBLE);
			}else{
				iv1.setVisibility(View.VISIBLE);
			    iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.INVISIBLE);
			}
		}else{
			iv1.setVisibility(View.VISIBLE);
		    iv2.setVisibility(View.INVISIBLE);
			iv3.setVisibility(View.INVISIBLE);
		}
		
		// Only "true" or "false", in any letter case, is recognized; anything else shows the
		// one-column marker, and the same holds for the show-all group below.
		if(displayIfIsOnecolumn != null && !"".equalsIgnoreCase(displayIfIsOnecolumn) ){
			if(displayIfIsOnecolumn.equalsIgnoreCase("true")){
				iv4.setVisibility(View.VISIBLE);
				iv5.setVisibility(View.INVISIBLE);
			
			}else if(displayIfIsOnecolumn.equalsIgnoreCase("false")){
				iv4.setVisibility(View.INVISIBLE);
				iv5.setVisibility(View.VISIBLE);
			}else{
				iv4.setVisibility(View.VISIBLE);
				iv5.setVisibility(View.INVISIBLE);
			}
		}else{
			iv4.setVisibility(View.VISIBLE);
			iv5.setVisibility(View.INVISIBLE);
		}
		
		if(displayNodata != null && !"".equalsIgnoreCase(displayNodata) ){	
			if(displayNodata.equalsIgnoreCase("true")){
				iv6.setVisibility(View.VISIBLE);
				iv7.setVisibility(View.INVISIBLE);
			}else if(displayNodata.equalsIgnoreCase("false")){
				iv6.setVisibility(View.INVISIBLE);
				iv7.setVisibility(View.VISIBLE);
			}else{
				iv6.setVisibility(View.VISIBLE);
				iv7.setVisibility(View.INVISIBLE);
			}
		}else{
			iv6.setVisibility(View.VISIBLE);
			iv7.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onBackClick(View view){
		// Starts the "MainTab" intent with fromModelmore set to "cancel"; no setting is written.
		Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
		intent.putExtra("fromModelmore", "cancel");
		startActivity(intent);
        finish();
	}

	public void onLLClick1(View view){
		
		// A null value counts as not selected here, even though showState marks row 1 for it. With
		// nothing stored, a tap on this row saves ByModifyTime and starts "MainTab". Rows 2-7
		// follow the same pattern with their own key and value.
		if(sortByModel!= null && sortByModel.equalsIgnoreCase(String.valueOf(EnumObjItemComparator.ByModifyTime))){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			// All three sort rows write to the key sortByUpload. The stored value is the
			// comparator constant's string form, which is what showState compares against.
			ss.SetValueByKey("sortByUpload",	String.valueOf(EnumObjItemComparator.ByModifyTime));
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			// The extra names the group that changed: "sortmodel" for rows 1-3, "changemodel" for
			// rows 4-5 and "showAll" for rows 6-7.
			intent.putExtra("fromModelmore", "sortmodel");
			startActivity(intent);
			finish();
		}
	}
	
	public void onLLClick2(View view){
		
		if(sortByModel!= null && sortByModel.equalsIgnoreCase(String.valueOf(EnumObjItemComparator.ByName))){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			ss.SetValueByKey("sortByUpload",	String.valueOf(EnumObjItemComparator.ByName));
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			intent.putExtra("fromModelmore", "sortmodel");
			startActivity(intent);
			finish();
		}
	}
	
	public void onLLClick3(View view){
		
		if(sortByModel!= null && sortByModel.equalsIgnoreCase(String.valueOf(EnumObjItemComparator.ByCreateTime))){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			ss.SetValueByKey("sortByUpload",	String.valueOf(EnumObjItemComparator.ByCreateTime));
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			intent.putExtra("fromModelmore", "sortmodel");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * The column rows store the literal "true" or "false" under displayIfIsOnecolumn, which is the
	 * same text that showState matches.
	 */
	public void onLLClick4(View view){
		
		if(displayIfIsOnecolumn!= null && displayIfIsOnecolumn.equalsIgnoreCase("true")){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			ss.SetValueByKey("displayIfIsOnecolumn",	"true");
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			intent.putExtra("fromModelmore", "changemodel");
			startActivity(intent);
			finish();
		}
	}
	public void onLLClick5(View view){
		
		if(displayIfIsOnecolumn!= null && displayIfIsOnecolumn.equalsIgnoreCase("false")){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			ss.SetValueByKey("displayIfIsOnecolumn",	"false");
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			intent.putExtra("fromModelmore", "changemodel");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * In ifShowAll, "true" marks row 6 (show all) and "false" marks row 7 (show available only).
	 */
	public void onLLClick6(View view){
		
		if(displayNodata!= null && displayNodata.equalsIgnoreCase("true")){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			ss.SetValueByKey("ifShowAll",	"true");
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			intent.putExtra("fromModelmore", "showAll");
			startActivity(intent);
			finish();
		}
	}
	public void onLLClick7(View view){
		
		if(displayNodata!= null && displayNodata.equalsIgnoreCase("false")){
			finish();
		}else{
			SystemSettings ss = new SystemSettings(this);
			ss.SetValueByKey("ifShowAll",	"false");
			ss.Close();
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			intent.putExtra("fromModelmore", "showAll");
			startActivity(intent);
			finish();
		}
	}

	public void onOkClick(View view){
		
	}
	public void onfalseClick(View view){
		
	}
	
}
