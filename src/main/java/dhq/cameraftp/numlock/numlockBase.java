/*
 * Four-digit PIN screen that either sets a new PIN or checks the saved one, chosen by the intent
 * extra type. BlurLockView keys go through setText and deleteText into four PasswordTextView
 * slots, while the llState0 to llState4 layouts show how many digits are filled. A listener on the
 * fourth slot joins all four into input and acts on the current mode. Setting keeps the first
 * entry in fBuffer, switches to mode 2 and saves the second entry under the code key in
 * SystemSettings only if it matches. In verify mode, five wrong entries wipe the saved PIN and
 * stored password and open the login screen.
 */
package dhq.cameraftp.numlock;

import android.app.Activity;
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
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.numlock.BlurLockView;
import dhq.common.util.numlock.PasswordTextView;

public class numlockBase extends Activity 
{
	/**
	 * These slots fill left to right in setText and empty right to left in deleteText; their text
	 * joined in order is the entered PIN.
	 */
	private PasswordTextView et_pwd1, et_pwd2, et_pwd3, et_pwd4;
	private TextView tv_info;
	private BlurLockView nk;
	/**
	 * Mode changes at runtime: the listener moves 0 to 2 after the first entry, and cleanTest
	 * moves it back to 0.
	 */
	private int type;
	// 保存用户用户密码
	private StringBuffer fBuffer = new StringBuffer();
	private String input;
	
	/**
	 * setText, deleteText and clearText keep exactly one of these visible; llStateN being shown
	 * means N digits are filled.
	 */
	private LinearLayout llState0 = null, llState1 = null, llState2 = null, llState3 = null, llState4 = null;
	
	//记录错误次数
	private int errorTimes = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这个设定必须在setContentView之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The full-screen flag hides the status bar above the keypad.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		// Layout and view ids are looked up by name through LocalResource instead of generated R
		// constants.
		setContentView(LocalResource.getInstance().GetLayoutID("numlock"));
		// When the extra is missing the default is 1, so such an intent opens in verify mode.
		type = getIntent().getIntExtra("type", 1);	//if type == 0  设置密码，  1 登陆， 2 再次确认密码
		
		//初始化错误次数，防止之前退出上次没有登陆成功
		errorTimes = 5;
		
		// initWidget must come first, because initListener registers on nk and et_pwd4, which stay
		// null until findViewById assigns them.
		initWidget();
		initListener();

	}

	private void initWidget() {
		nk = (BlurLockView) findViewById(LocalResource.getInstance().GetIDID("nk"));
		llState0 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("statebutton0"));
		llState1 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("statebutton1"));
		llState2 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("statebutton2"));
		llState3 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("statebutton3"));
		llState4 = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("statebutton4"));
		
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
		
		Button btnQuit_logon = (Button)findViewById(LocalResource.getInstance().GetIDID("logon_btn"));
		Button btnQuit_reset = (Button)findViewById(LocalResource.getInstance().GetIDID("quit_reset_btn"));
		Button btnQuit_all = (Button)findViewById(LocalResource.getInstance().GetIDID("quit_all_btn"));
		
		SystemSettings clsSS = new SystemSettings(this);
		// Reads the saved PIN; null or empty means no PIN is stored.
		String mCode = SystemSettings.GetValueByKey("code");
		clsSS.Close();
		
		// Example: code "" with type 1 enters here and shows only the logon button; code "" with
		// type 0, or a null code, falls to the else and shows quit_all; a stored code with type 2
		// matches neither inner branch, so no button visibility is set.
		if((mCode != null && (!mCode.equals("") || type != 0)))
		{
			if(type == 1)
			{
				tv_info.setText(LocalResource.getInstance().GetString("please_input_login"));
				tv_info.setTextColor(Color.rgb(255, 255, 255));
				btnQuit_logon.setVisibility(View.VISIBLE);
				btnQuit_all.setVisibility(View.GONE);
				btnQuit_reset.setVisibility(View.GONE);
			}
			else if(type == 0)
			{
				tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
				tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
				tv_info.setTextColor(Color.rgb(255, 255, 255));
				btnQuit_logon.setVisibility(View.GONE);
				btnQuit_all.setVisibility(View.GONE);
				btnQuit_reset.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
			tv_info.setTextColor(Color.rgb(255, 255, 255));
			btnQuit_logon.setVisibility(View.GONE);
			btnQuit_reset.setVisibility(View.GONE);
			btnQuit_all.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		
		// Each key press comes through here as a string: the word keys Reset and Clear are handled
		// specially, and any other text goes into the next empty slot.
		nk.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
			
			@Override
			public void incorrect(String inputPassword) {

			}
			
			@Override
			public void input(String text) {
				// In set or confirm mode, Reset restarts setup with cleanTest and drops the first
				// entry; in verify mode it only empties the slots.
				if (text.equalsIgnoreCase("Reset")) {
					if (type == 0 || type == 2) {
						cleanTest();
					} else if (type == 1) {
						clearText();
					}
				} else if (text.equalsIgnoreCase("Clear")) {
					// Clear removes the most recently entered digit.
					deleteText();
				} else {
					setText(text);
				}
			}
			
			@Override
			public void correct(String inputPassword) {
			}
		});
		//当输入完成后
		et_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
			
			@Override
			public void textChanged(String text) {
				//字符拼接
				input =	et_pwd1.getTextContent() +
						et_pwd2.getTextContent() + 
						et_pwd3.getTextContent() +
						et_pwd4.getTextContent();
				
				//第一次输入密码 
				if (type == 0 ) {
					// After the first entry, the value is stored in fBuffer, the mode becomes 2
					// and the slots empty, so this same listener compares the next four digits
					// against it.
					tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_again"));
					tv_info.setTextColor(Color.rgb(255, 255, 255));
					type = 2;
					fBuffer.append(input);
					clearText();
				//输入以前密码
				} else if (type == 1) {
					// Re-reads the saved PIN on every attempt and compares it exactly, case and
					// all, with the four joined digits.
					SystemSettings clsSS = new SystemSettings(getApplicationContext());
					String mCode = SystemSettings.GetValueByKey("code");
					clsSS.Close();
					if(mCode.equals(input)) {
						tv_info.setText(LocalResource.getInstance().GetString("please_input_login_success"));
						tv_info.setTextColor(Color.rgb(255, 255, 255));
						String fromto = getIntent().getStringExtra("fromto");
						// On a match, MainTab opens only when fromto equals it ignoring case; a
						// missing or different fromto just closes this screen.
						if(fromto != null && fromto.equalsIgnoreCase("MainTab"))
						{
							Intent itn = MobileActivityBase.GetDestActiIntent(fromto);
							startActivity(itn);
						}
						else
						{
							finish();
						}
					}
					else
					{
						// Counts down but never below 0. From 5, wrong tries leave 4, 3, 2, 1 and
						// then 0 on the fifth, which triggers the lockout below; the remaining
						// count is formatted into the failure text.
						if ( errorTimes > 0) {
							errorTimes--;
						}
						tv_info.setText( String.format(getResources().getString(LocalResource.getInstance().GetStringID("please_input_login_failed")), errorTimes));
						tv_info.setTextColor(Color.rgb(255, 0, 0));
						clearText();
						
						//如果错误数达到，则强制总退出
						if(errorTimes <= 0)
						{
							// Lockout clears the PIN-opened flag, the saved PIN and the in-memory
							// customer before opening login.
							SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "no");
							
							SystemSettings.SetValueByKey("code", "");
							ApplicationBase.getInstance().Customer = null;
							// Mode 0 is MODE_PRIVATE, and commit writes the emptied PASSWORD
							// synchronously before login starts.
							SharedPreferences settings = getSharedPreferences( CommonParams.appName_spKey, 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("PASSWORD", "");
							editor.commit();
							Intent itn = MobileActivityBase.GetDestActiIntent("Login");
							startActivity(itn);
						}
					}
				//第二次再次确定密码
				}else if (type == 2) {
					// The confirmation must equal the first entry exactly. On success the PIN is
					// saved under code and the screen finishes; on a mismatch only the slots clear
					// and the mode stays 2.
					if (input.equals(fBuffer.toString())) {
						tv_info.setText(LocalResource.getInstance().GetString("setting_pwd_success"));
						tv_info.setTextColor(Color.rgb(255, 255, 255));
						SystemSettings clsSS = new SystemSettings(numlockBase.this);
						SystemSettings.SetValueByKey("code", input);
						clsSS.Close();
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

	//设置文本内容，输入密码
	private void setText(String text) {
		// Fills the first empty slot and moves the state layout forward by one; once all four
		// slots are full, further digits are ignored.
		if (TextUtils.isEmpty(et_pwd1.getTextContent())) {
			et_pwd1.setTextContent(text);
			
			llState0.setVisibility(View.GONE);
			llState1.setVisibility(View.VISIBLE);
		} 
		else if (TextUtils.isEmpty(et_pwd2.getTextContent())) {
			et_pwd2.setTextContent(text);
			
			llState1.setVisibility(View.GONE);
			llState2.setVisibility(View.VISIBLE);
		} 
		else if (TextUtils.isEmpty(et_pwd3.getTextContent())) {
			et_pwd3.setTextContent(text);
			
			llState2.setVisibility(View.GONE);
			llState3.setVisibility(View.VISIBLE);
		} 
		else if (TextUtils.isEmpty(et_pwd4.getTextContent())) {
			et_pwd4.setTextContent(text);
			
			llState3.setVisibility(View.GONE);
			llState4.setVisibility(View.VISIBLE);
		}
	}

	//清空密码框去设置新密码
	private void clearText() {
		// Empties every slot and shows llState0, leaving type and fBuffer as they are, unlike
		// cleanTest.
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

	private void cleanTest() {
		// Fully restarts setup: clears the slots, returns to mode 0 and discards the stored first
		// entry.
		clearText();
		type = 0;
		fBuffer.setLength(0);
		tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
		tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
		tv_info.setTextColor(Color.rgb(255, 255, 255));
	}

	//删除密码
	private void deleteText() {
		// Empties the last filled slot, checking from the fourth back to the first, and moves the
		// layout back by one; does nothing when all slots are empty.
		if (!TextUtils.isEmpty(et_pwd4.getTextContent()))  {
			et_pwd4.setTextContent("");
			
			llState4.setVisibility(View.GONE);
			llState3.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(et_pwd3.getTextContent())) {
			et_pwd3.setTextContent("");
			
			llState3.setVisibility(View.GONE);
			llState2.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(et_pwd2.getTextContent()))  {
			et_pwd2.setTextContent("");
			
			llState2.setVisibility(View.GONE);
			llState1.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(et_pwd1.getTextContent()))  {
			et_pwd1.setTextContent("");
			
			llState1.setVisibility(View.GONE);
			llState0.setVisibility(View.VISIBLE);
		}	
	}

	//拦截返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//不做任何操作，即点击返回键无效
			return false;
		}
		// Only keys other than back reach the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Click handler for the three buttons, told apart by ids looked up by name; its public void
	 * signature with one View parameter is the form the android:onClick layout attribute requires.
	 */
	public void byQuit(View v)
	{
		// logon_btn signs out fully, clearing the PIN, the PIN-opened flag, the customer and the
		// stored PASSWORD before opening login, the same reset as the lockout.
		if(v.getId() == LocalResource.getInstance().GetIDID("logon_btn"))
		{
			//did logon
			SystemSettings.SetValueByKey("code", "");
			//set pin is not opened
			SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "no");
			ApplicationBase.getInstance().Customer = null;
			SharedPreferences settings = getSharedPreferences( CommonParams.appName_spKey, 0);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString("PASSWORD", "");
			editor.commit();	
			
			Intent itn = MobileActivityBase.GetDestActiIntent("Login");
			startActivity(itn);
		} 
		else if(v.getId() == LocalResource.getInstance().GetIDID("quit_reset_btn"))
		{
			// quit_reset_btn leaves setup without saving anything.
			finish();
		}
		else 	if(v.getId() == LocalResource.getInstance().GetIDID("quit_all_btn"))
		{
			// quit_all_btn clears the PIN and its flag but leaves Customer and PASSWORD alone,
			// opening the screen named by the incoming fromto with fromto set to MainTab.
			SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "no");
			SystemSettings.SetValueByKey("code", "");
			Intent itn = MobileActivityBase.GetDestActiIntent(getIntent().getStringExtra("fromto"));
			itn.putExtra("fromto", "MainTab");
			startActivity(itn);
		}		
	}
	
	
}
