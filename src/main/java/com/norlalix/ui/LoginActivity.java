/*
 * Collects a username and password, checks that both are non-empty and that a network is
 * available, then runs the login request on a worker thread through LoginAsync. The task parses
 * the reply into a User. On the success code it shows the server message, stores the username and
 * a logged-in flag in private preferences, and finishes with NAME_RETURN plus a "name" extra. Back
 * or an empty name finishes with NAME_NULL instead. Toasts and finishing are posted through
 * mainHandler, so background code never touches views directly.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norlalix.entity.User;
import com.norlalix.util.ConstValues;
import com.norlalix.util.SMHappyClientTools;

import java.io.InputStream;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	
	/**
	 * Result code for a successful login; the result intent then carries the trimmed username
	 * under "name".
	 */
	public static final int NAME_RETURN = 1;
	/**
	 * Result code for leaving without a name: either the Back key, or returnName running while
	 * userName is empty.
	 */
	public static final int NAME_NULL = 10;
	
	private Context context;
	/**
	 * Bound to the main looper in initView, so runnables posted from LoginAsync's worker thread
	 * run on the UI thread.
	 */
	private Handler mainHandler;
	private SharedPreferences userSharedPreference;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	private Button loginBtn, registerBtn;
	private EditText userNameTextEdit, userPasswordTextEdit;
	private User user;// 用户实体
	/**
	 * Set by login() from the trimmed field text, then read by the background task, saveUser and
	 * returnName.
	 */
	private String userName;// 用户名
	private String userPassword;// 密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The content is set after the window changes because requestWindowFeature must be called
		// before any content is added.
		setContentView(R.layout.login);
		// initView must run before setListener, which uses the buttons that initView looks up.
		initView();
		setListener();
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		context = this;
		userSharedPreference = getSharedPreferences("userPreferences", Activity.MODE_PRIVATE);
		mainHandler = new Handler(getMainLooper());
		loginBtn = (Button) findViewById(R.id.login_btn);// 登录
		registerBtn = (Button) findViewById(R.id.register_btn);// 注册
		// The name field is prefilled from the "username" preference that saveUser writes, or left
		// empty before the first successful login.
		userNameTextEdit = (EditText) findViewById(R.id.userNameTextEdit);
		//取得上次登录的用户
		userNameTextEdit.setText(userSharedPreference.getString("username", ""));
		userPasswordTextEdit = (EditText) findViewById(R.id.userPasswordTextEdit);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:// 登录
			login();
			break;
		case R.id.register_btn:// 注册
			Intent registerIntent = new Intent(context, RegisterActivity.class);
			startActivity(registerIntent);
			// Opening registration closes this screen without setting a result.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Trimming makes input of only spaces count as empty in checkUser.
		userName = userNameTextEdit.getText().toString().trim();
		userPassword = userPasswordTextEdit.getText().toString().trim();

		// 验证用户登录信息正确性
		if (checkUser()) {
			// 判断网络
			if (SMHappyClientTools.hasNetwork(context)) {
				// 启动线程
				new LoginAsync().execute();
			} else {
				showToast(mainHandler, getResources().getString(R.string.network_null));
			}
		}
	}

	/**
	 * 验证登录界面用户名与密码输入框非空
	 * 
	 * @return
	 */
	private boolean checkUser() {
		boolean check = false;
		// Example: the name "  " trims to "", so the username toast shows and no request is sent.
		// The password is checked only once the name passes.
		if ("".equals(userName)) {
			showToast(mainHandler, getResources().getString(R.string.username_null));
		} else if ("".equals(userPassword)) {
			showToast(mainHandler, getResources().getString(R.string.userpassword_null));
		} else {
			check = true;
		}
		return check;
	}
	
	/**
	 * 返回用户名称账号
	 * @param handler
	 */
	public void returnName(Handler handler){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LoginActivity.this,CommentActivity.class);
				// On the login success path userName has already passed checkUser, so this branch
				// normally gives NAME_RETURN.
				if("".equals(userName)){
					setResult(LoginActivity.NAME_NULL,intent);
				}else{
					intent.putExtra("name", userName);
					setResult(LoginActivity.NAME_RETURN,intent);
				}
				finish();
			}
		});
	}
	
	/**
	 * 保存用户
	 */
	private void saveUser(){
		//保存配置文件
		editor = userSharedPreference.edit();
		editor.putString("username", userName);
		editor.putBoolean("log", true);
		// commit writes synchronously, which is acceptable here because saveUser is called from
		// doInBackground, off the UI thread.
		editor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets NAME_NULL and finishes, and the key event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(LoginActivity.this, CommentActivity.class);
			setResult(LoginActivity.NAME_NULL, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 使用handler显示Toast
	 * 
	 * @param handler
	 * @param content
	 */
	public void showToast(Handler handler, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's looper, so showToast can be called from any thread.
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 继承异步类,登录处理
	 * 
	 */
	class LoginAsync extends AsyncTask<Object, Integer, User> {

		@Override
		protected void onPreExecute() {
			try {
				// The dialog is built on the UI thread before the work starts, and onPostExecute
				// dismisses it.
				progressDialog = new ProgressDialog(LoginActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.logining));
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected User doInBackground(Object... params) {
			// 执行登录
			InputStream result = SMHappyClientTools.login(userName, userPassword);
			User user = SMHappyClientTools.getReturnUserInformation(result);
			LoginActivity.this.user = user;
			if (user != null) {
				// 提取返回码
				String code = user.getReturnCode();
				// 提取返回信息
				String message = user.getReturnMessage();
				// Only this code saves the user and closes the screen. A code other than the three
				// checked here gets no toast, and the parsed user is returned.
				if (ConstValues.SUCCESS_CODE.equals(code)) {// 登录成功
					showToast(mainHandler, message);
					//保存用户
					saveUser();
					returnName(mainHandler);
				} else if (ConstValues.USER_NOTEXIST_CODE.equals(code)) {
					showToast(mainHandler, message);
					// Returning null still reaches onPostExecute, which only dismisses the dialog,
					// so the user stays on this screen and can try again.
					return null;
				} else if (ConstValues.PWD_FAIL_CODE.equals(code)) {
					showToast(mainHandler, message);
					return null;
				}
			}

			return user;
		}

		@Override
		protected void onPostExecute(User result) {
			// progressDialog stays null if creating it in onPreExecute threw before the first
			// assignment.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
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
}
