/*
 * A four-digit PIN screen. It creates a PIN, where the user enters it twice and the two entries
 * are compared, or it checks an entered PIN against the value stored in SystemSettings under the
 * current device id. Keypad events from BlurLockView go through setText, deleteText and the clear
 * methods into four PasswordTextView slots, with one state background per digit count. The check
 * itself is hooked to changes of the fourth slot. The mode in type, the first entry in fBuffer and
 * the remaining attempts in errorTimes are shared by these steps, so type must be read before the
 * widgets and listeners are set up.
 */
package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.numlock.BlurLockView;
import dhq.common.util.numlock.PasswordTextView;

public class numlock extends AutoLogonProcess
{
	private BlurLockView nk;
	private TextView tv_info;
	private PasswordTextView et_pwd1;
	private PasswordTextView et_pwd2;
	private PasswordTextView et_pwd3;
	private PasswordTextView et_pwd4;
	/**
	 * Mode is 0 for the first entry of a new PIN, 1 to verify, and 2 to confirm the second entry.
	 * It moves from 0 to 2 after the first entry and goes back to 0 on Reset.
	 */
	private int type;
	/**
	 * Holds the first PIN entry while in mode 2. cleanTest empties it.
	 */
	private StringBuffer fBuffer = new StringBuffer();
	private String input;
	/**
	 * llState0 is shown with no digits entered and llStateN with N digits. setText, deleteText and
	 * clearText keep exactly one of them visible.
	 */
	private	LinearLayout llState0 = null;
	private	LinearLayout llState1 = null;
	private	LinearLayout llState2 = null;
	private	LinearLayout llState3 = null;
	private	LinearLayout llState4 = null;//五个状态的背景
	/**
	 * Failed verifications left before the Login screen is opened. It counts down from 5 and never
	 * goes below 0.
	 */
	private int errorTimes = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LocalResource.getInstance().GetLayoutID("numlock"));
		// 从设置界面传入的参数类型，0：为创建密码，1：为登录,当为2时，是验证第二次输入的密码是否一致
		type = getIntent().getIntExtra("type", 1);
		// initWidget reads type, and initListener uses the widgets it finds, so this order is
		// required.
		initWidget();
		initListener();

	}

	private void initListener()
	{
		nk.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {

			@Override
			public void input(String text)
			{
				// The keypad sends "Reset" and "Clear" as command words, matched ignoring case,
				// and any other text as one entered character. Reset in create or confirm mode
				// restarts creation and drops the first entry. In verify mode it only empties the
				// slots.
				if(text.equalsIgnoreCase("Reset"))
				{
					if(type == 0 || type == 2)
					{
						cleanTest();
					}
					else if(type == 1)
					{
						clearText();
					}
					
				}
				else if(text.equalsIgnoreCase("Clear"))
				{
					deleteText();
				}
				else
				{
					setText(text);
				}
				
			}
			
			// The check is done in the fourth slot's listener instead, so these callbacks do
			// nothing.
			@Override
			public void incorrect(String text) {

			}

			@Override
			public void correct(String text) {
				
			}
		});
		et_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener()
		{
			@Override
			public void textChanged(String text)
			{
				SecureParamsBase.appIsInBackGroundUnderScreenOff = false;
				// The PIN is the four slots joined in order, e.g. "1","2","3","4" gives "1234".
				input = et_pwd1.getTextContent() + et_pwd2.getTextContent() + et_pwd3.getTextContent() + et_pwd4.getTextContent();
				// The first entry is kept and the mode switches to 2. The same four slots are then
				// emptied to take the confirmation.
				if (type == 0) {
					tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_again"));
					tv_info.setTextColor(Color.rgb(255, 255, 255));
					type = 2;
					fBuffer.append(input);
					clearText();
				} else if (type == 1) {
					SharedPreferences pref = getSharedPreferences("CameraFTPViewer", 0);
					// The device id defaults to 0 when "recentcustomid" was never saved.
					long currentMobileDeviceID = pref.getLong("recentcustomid", 0);
					SystemSettings ss = new SystemSettings(numlock.this); 
					String pwdstorage = ss.GetValue("code", currentMobileDeviceID);
					// GetValue returns null if no PIN is stored for the device id, which counts
					// as a mismatch.
					if (input.equals(pwdstorage)) {
						tv_info.setText(LocalResource.getInstance().GetString("please_input_login_success"));
						tv_info.setTextColor(Color.rgb(255, 255, 255));
						// After a correct PIN, the "fromto" extra picks the next step. "MainTab"
						// opens that screen and closes this one. "autologon" runs the inherited
						// splashRunnable on a new thread and leaves this screen open. Anything
						// else, or no extra, just closes the screen.
						String fromto = getIntent().getStringExtra("fromto");
						if (fromto != null) {
							if (fromto.equalsIgnoreCase("MainTab")) {
								Intent intent = MobileActivityBase.GetDestActiIntent(fromto);
								startActivity(intent);
								finish();
							} else if (fromto.equalsIgnoreCase("autologon")) {
								new Thread(splashRunnable).start();
							} else {

								finish();
							}
						} else {
							finish();
						}

					} else {
						
						// Each wrong PIN lowers the count and shows it in the failure message.
						// Starting from 5, the fifth failure reaches 0 and opens Login marked as
						// coming from the locker. Any further failure opens Login again.
						if(errorTimes > 0)
							errorTimes --;
						tv_info.setText(String.format(numlock.this.getResources().getString(LocalResource.getInstance().GetStringID("please_input_login_failed")), errorTimes));
						tv_info.setTextColor(Color.rgb(255, 0, 0));
						clearText();
						if(errorTimes <= 0)
						{
							Intent intent = MobileActivityBase.GetDestActiIntent("Login");
							SecureParamsBase.LoginShowPartly = true;
							intent.putExtra("from", "locker");
							startActivity(intent);
						}
					}
				} else if (type == 2) {
					// A mismatch stays in mode 2 and keeps fBuffer, so only the confirmation is
					// retried. Reset is needed to pick a new first PIN.
					if (input.equals(fBuffer.toString())) {
						tv_info.setText(LocalResource.getInstance().GetString("setting_pwd_success"));
						tv_info.setTextColor(Color.rgb(255, 255, 255));
						SystemSettings ss = new SystemSettings(numlock.this); 
						ss.SetValueByKey("code", input);
						ss.Close() ;
						finish();
					} else {
						tv_info.setText(LocalResource.getInstance().GetString("not_equals"));
						tv_info.setTextColor(Color.rgb(255, 0, 0));
						clearText();
					}
				}
			}

		});
	}

	/**
	 * Widgets are found by resource name through LocalResource, and the screen starts at state 0.
	 * The stored PIN and type then decide the prompt and which one of the three quit buttons is
	 * visible.
	 */
	private void initWidget() {
		nk = (BlurLockView) findViewById(LocalResource.getInstance().GetIDID(
				"nk"));
		llState0 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton0"));
		llState1 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton1"));
		llState2 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton2"));
		llState3 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton3"));
		llState4 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton4"));

		et_pwd1 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd1"));
		et_pwd2 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd2"));
		et_pwd3 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd3"));
		et_pwd4 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd4"));
		tv_info = (TextView) findViewById(LocalResource.getInstance().GetIDID("tv_info"));

		llState0.setVisibility(View.VISIBLE);
		llState1.setVisibility(View.GONE);
		llState2.setVisibility(View.GONE);
		llState3.setVisibility(View.GONE);
		llState4.setVisibility(View.GONE);
		
		Button quitLogonButton = (Button) findViewById(LocalResource.getInstance().GetIDID("logon_btn"));
		Button quitResetButton = (Button) findViewById(LocalResource.getInstance().GetIDID("quit_reset_btn"));
		Button quitAllButton = (Button) findViewById(LocalResource.getInstance().GetIDID("quit_all_btn"));
		
		SharedPreferences pref = getSharedPreferences("CameraFTPViewer", 0);
		long currentMobileDeviceID = pref.getLong("recentcustomid", 0);
		SystemSettings ss = new SystemSettings(numlock.this);
		String allcode = ss.GetValue("code",currentMobileDeviceID);
		// This branch is taken when no PIN is stored (in any mode) or when an empty PIN is stored
		// while creating. Otherwise mode 1 shows the login prompt, and mode 0 with an existing PIN
		// shows the creation prompt with the reset button. A start in mode 2 matches no branch.
		if (allcode == null || (allcode.equals("") && type == 0)) {
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
			tv_info.setTextColor(Color.rgb(255, 255, 255));
			
			quitLogonButton.setVisibility(View.GONE);
			quitResetButton.setVisibility(View.GONE);
			quitAllButton.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			tv_info.setText(LocalResource.getInstance().GetString("please_input_login"));
			tv_info.setTextColor(Color.rgb(255, 255, 255));
			quitAllButton.setVisibility(View.GONE);
			quitResetButton.setVisibility(View.GONE);
			quitLogonButton.setVisibility(View.VISIBLE);
		} else if (type == 0) {
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
			tv_info.setTextColor(Color.rgb(255, 255, 255));
			quitLogonButton.setVisibility(View.GONE);
			quitAllButton.setVisibility(View.GONE);
			quitResetButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the character into the first empty slot, from 1 to 4, and moves the background on by
	 * one state. When all four slots are full, the character is dropped.
	 */
	private void setText(String text) {
		if(TextUtils.isEmpty(et_pwd1.getTextContent())){
			et_pwd1.setTextContent(text);
			llState0.setVisibility(View.GONE);
			llState1.setVisibility(View.VISIBLE);
		}else if(TextUtils.isEmpty(et_pwd2.getTextContent())){
			et_pwd2.setTextContent(text);
			llState1.setVisibility(View.GONE);
			llState2.setVisibility(View.VISIBLE);
		}else if(TextUtils.isEmpty(et_pwd3.getTextContent())){
			et_pwd3.setTextContent(text);
			llState2.setVisibility(View.GONE);
			llState3.setVisibility(View.VISIBLE);
		}else if(TextUtils.isEmpty(et_pwd4.getTextContent())){
			et_pwd4.setTextContent(text);
			llState3.setVisibility(View.GONE);
			llState4.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empties the slots and returns to state 0, leaving type and fBuffer unchanged.
	 */
	private void clearText() {
		et_pwd1.setTextContent("");
		et_pwd2.setTextContent("");
		et_pwd3.setTextContent("");
		et_pwd4.setTextContent("");
		llState0.setVisibility(View.VISIBLE);
		llState1.setVisibility(View.GONE);
		llState2.setVisibility(View.GONE);
		llState3.setVisibility(View.GONE);
		llState4.setVisibility(View.GONE);
	}

	/**
	 * Fully restarts PIN creation: mode 0, first entry discarded and the creation prompt shown
	 * again.
	 */
	private void cleanTest(){
		clearText();
		type = 0;
		fBuffer.setLength(0);
		tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
		tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
		tv_info.setTextColor(Color.rgb(255, 255, 255));
	}

	/**
	 * Empties the last filled slot, scanning from 4 down to 1, and steps the background back one
	 * state. It does nothing when all slots are empty.
	 */
	private void deleteText(){
		if(!TextUtils.isEmpty(et_pwd4.getTextContent())){
			et_pwd4.setTextContent("");
			llState4.setVisibility(View.GONE);
			llState3.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(et_pwd3.getTextContent())){
			et_pwd3.setTextContent("");
			llState3.setVisibility(View.GONE);
			llState2.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(et_pwd2.getTextContent())){
			et_pwd2.setTextContent("");
			llState2.setVisibility(View.GONE);
			llState1.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(et_pwd1.getTextContent())){
			et_pwd1.setTextContent("");
			llState1.setVisibility(View.GONE);
			llState0.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 如果点击的是返回键，就不做任何动作
			// The key is not passed to the base class, so the back press does not close this
			// screen.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
	}
	/**
	 * Click handler for the three quit buttons, told apart by resource ids looked up by name.
	 */
	public void byQuit(View v)
	{
		if(v.getId() == LocalResource.getInstance().GetIDID("logon_btn"))
		{
			// Same Login navigation as after the last failed attempt.
			Intent intent = MobileActivityBase.GetDestActiIntent("Login");
			SecureParamsBase.LoginShowPartly = true;
			intent.putExtra("from", "locker");
			startActivity(intent);
		}
		else if(v.getId() == LocalResource.getInstance().GetIDID("quit_reset_btn"))
		{
			this.finish();
		}
		else if(v.getId() == LocalResource.getInstance().GetIDID("quit_all_btn"))
		{
			// Turns the PIN screen off and clears the stored code. It then opens the screen named
			// by "fromto", passing "MainTab" on to it.
			SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "no");
			SystemSettings.SetValueByKey("code", "");
			String fromto = getIntent().getStringExtra("fromto");
			Intent intent = MobileActivityBase.GetDestActiIntent(fromto);
			intent.putExtra("fromto", "MainTab");
			startActivity(intent);
		}
	}
}
