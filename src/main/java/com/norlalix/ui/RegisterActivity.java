/*
 * Collects a user name, a password and its confirmation, validates them on the UI thread and, when
 * SMHappyClientTools.hasNetwork reports true, sends the registration from a background task.
 * register reads and trims the fields, checkUser gates the request, and RegisterAsync calls the
 * server and acts on the returned code. On the success code the name and a true "log" flag are
 * written to the "userPreferences" file, RESULT_OK is set and the activity finishes. Toasts go
 * through a Handler on the main looper, so the background task can show them too.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norlalix.entity.User;
import com.norlalix.util.ConstValues;
import com.norlalix.util.SMHappyClientTools;

/**
 * 用户注册类型
 */
public class RegisterActivity extends Activity implements OnClickListener{
	
	private static final String TAG = "RegisterActivity";
	private EditText userNameTextEdit;
	private EditText userPasswordTextEdit;
	private EditText confirmPwdTextEdit;
	private String userName;
	private String userPwd;
	private String confirmPwd;
	private Button registerBtn;
	private Button cancelBtn;

	private User user;
	private Context context;
	private SharedPreferences userSharedPreference;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	private Handler mainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.register);
		initView();
		setListener();
	}
	private void initView() {
		// Kept so toasts and the result Intent can be built later, including from the background
		// task.
		context=this;
		userSharedPreference = getSharedPreferences(
				"userPreferences", MODE_PRIVATE);
		// Toast needs a Looper thread, so showToast posts to this main-looper handler rather than
		// showing the toast directly from doInBackground.
		mainHandler=new Handler(getMainLooper()); 		
		registerBtn=(Button)findViewById(R.id.register_btn);
		cancelBtn=(Button)findViewById(R.id.cancel_btn);
		userNameTextEdit=(EditText)findViewById(R.id.userNameTextEdit);
		userPasswordTextEdit=(EditText)findViewById(R.id.userPasswordTextEdit);
		confirmPwdTextEdit=(EditText)findViewById(R.id.confirmPwdTextEdit);
	}
	private void setListener(){
		registerBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			register();
			break;

		case R.id.cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}
	private void register(){
		// Because of the trim, a field holding only spaces counts as empty in checkUser.
		userName = userNameTextEdit.getText().toString().trim();
		userPwd = userPasswordTextEdit.getText().toString().trim();
		confirmPwd= confirmPwdTextEdit.getText().toString().trim();
		if (checkUser()) {
			if (SMHappyClientTools.hasNetwork(context)) {
				new RegisterAsync().execute();
			} else {
				showToast(mainHandler,getResources()
						.getString(R.string.network_null));
			}

		}
	}
	// 检测用户信息是否为空，以及两次密码是否一致
	private boolean checkUser() {
		boolean check = false;
		// Checks run in this order and only the first failure is toasted; for example, an empty
		// name together with mismatched passwords shows only the user-name message.
		if ("".equals(userName)) {
			showToast(mainHandler,getResources()
					.getString(R.string.username_null));
		} else if ("".equals(userPwd)) {
			showToast(mainHandler,getResources()
					.getString(R.string.userpassword_null));
		}else if ("".equals(confirmPwd)) {
			showToast(mainHandler,getResources()
					.getString(R.string.confirmPwd_null));
		}else if(!userPwd.equals(confirmPwd)){
			showToast(mainHandler,getResources()
					.getString(R.string.pwd_notMatch));
		}else {
			check = true;
		}
		return check;
	}	 

	private void saveUser() {
		// commit writes synchronously; it is called from doInBackground, so it does not block the
		// UI thread.
		editor = userSharedPreference.edit();
		editor.putString("username",userName);
		editor.putBoolean("log",true);
		editor.commit();
	}
	
	public void showToast(Handler handler, final String content){
		// Whatever thread calls this, the toast runs on the handler's thread.
		handler.post(new Runnable(){ 
	        public void run(){ 
	            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();     
	        } 
	    }); 
		
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void onResume() {
		super.onResume();
	
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 异步注册用户
	 *
	 */
	class RegisterAsync extends AsyncTask<Object, Integer, User> {

		@Override
		protected void onPreExecute() {
			try {
				// Stored in the activity field so onPostExecute can dismiss it.
				progressDialog = new ProgressDialog(RegisterActivity.this);			       
				progressDialog.setMessage(getResources().
						getString(R.string.registering));	    
				progressDialog.show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}
		@Override
		protected User doInBackground(Object... params) {
			 // Runs off the UI thread; the result is also kept in the activity's user field.
			 user=SMHappyClientTools
					.getReturnUserInformation(SMHappyClientTools.register(userName,userPwd));
			 if (user!=null) {
				String returnCode=user.getReturnCode();			
				String returnMessage=user.getReturnMessage();
				// On success the toast, preference save, result Intent and finish() are all issued
				// from the background thread.
				if (ConstValues.SUCCESS_CODE.equals(returnCode)) {
					showToast(mainHandler,returnMessage);
					saveUser();//保存用户信息到应用配置文件
					Intent mainIntent=new Intent(context,MainActivity.class);
					setResult(Activity.RESULT_OK,mainIntent);
					finish();
					
				}else if (ConstValues.REGISTER_FAIL_CODE.equals(returnCode)) {
					showToast(mainHandler,returnMessage);
					return null;					
				}
			}
			
			return user;
		}

		@Override
		protected void onPostExecute(User result) {

			// progressDialog stays null only if the ProgressDialog constructor threw in
			// onPreExecute.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
