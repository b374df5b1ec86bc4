/*
 * Shows a full-screen splash that steps through three welcome frames. It then opens MainActivity
 * when a network is connected, or shows a no-network toast, and closes itself either way. onCreate
 * sets up the window and views, resets the AbsFlag preference, and starts AnimationAsync. Its
 * background step saves the screen size to the user preferences, publishes one frame index every
 * 400 ms, and then checks connectivity. The toast goes through mainHandler because that decision
 * is made off the UI thread.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlalix.util.ConstValues;
import com.norlalix.util.SMHappyClientTools;

public class WelcomeSMHappyActivity extends Activity {

	private Handler mainHandler;
	private Context context;
	private SharedPreferences userSharedPreference;
	private ImageView progressImageView;
	/**
	 * Frames in display order; AnimationAsync publishes indices 0 to length-1, so each drawable
	 * added here makes the splash 400 ms longer.
	 */
	private int[] images = { R.drawable.welcome1, R.drawable.welcome2,
			R.drawable.welcome3 };
	private Editor editor;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		// 启动初始化视图界面
		initView();
		// 启动AsyncTask异步线程
		new AnimationAsync().execute();
	}

	// 初始化视图界面
	private void initView() {
		// 实例化Context对象
		context = this;
		// 实例化SharedPreferences对象，存储用户配置信息
		userSharedPreference = getSharedPreferences(ConstValues.USER_PREFERENCES, Context.MODE_PRIVATE);
		// AbsFlag is written as false on every launch, and commit writes it synchronously before
		// the splash task starts.
		Editor absFlagEditor = userSharedPreference.edit();
		// 用户配置文件中增加absFlag信息，保存
		absFlagEditor.putBoolean(ConstValues.ABSFLAG, false);
		// 保存数据
		absFlagEditor.commit();
		// 实例化主线程Handler对象
		mainHandler = new Handler(getMainLooper());
		// 实例化欢迎ImageView动画控件
		progressImageView = (ImageView) findViewById(R.id.progressImageView);
	}

	// 提示信息
	public void showToast(Handler handler, final String content) {
		// Posting to the handler runs the Toast on that handler's looper; with mainHandler that is
		// the main looper, even when the caller is the background task.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// AsyncTask异步类
	class AnimationAsync extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... params) {
			// 获取设备分辨率
			getDeviceMode();
			// 保存存储用户配置信息
			saveData();
			// 依次显示欢迎动画帧
			for (int index = 0; index < images.length; index++) {
				// Each index reaches onProgressUpdate on the UI thread; with three frames and a
				// 400 ms sleep after each, the loop takes about 1.2 s.
				publishProgress(index);
				try {
					// 休眠400毫秒
					Thread.sleep(400);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 判断当前是否存在网络
			if (SMHappyClientTools.hasNetwork(context)) {
				// 启动MainActivity
				startActivity(new Intent(context, MainActivity.class));
				// 结束当前Activity
				finish();
			} else {
				// 提示无网状态
				showToast(mainHandler, getResources().getString(R.string.network_null));
				// 结束当前Activity
				finish();
			}
			return null;
		}

		/**
		 * values[0] is the frame index published by doInBackground and is used directly as an
		 * index into images.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// 显示当前动画帧
			progressImageView.setImageResource(images[values[0]]);
			// 刷新UI
			progressImageView.postInvalidate();
			super.onProgressUpdate(values);
		}
	}

	// 获取设备分辨率
	private void getDeviceMode() {
		// 定义DisplayMetrics对象
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		screenWidth = dm.widthPixels;
		// 窗口高度
		screenHeight = dm.heightPixels;
	}
	
	// 保存用户配置信息
	private void saveData(){
		// Width and height come from getDeviceMode, which doInBackground calls just before this,
		// so those two calls must stay in that order.
		editor = userSharedPreference.edit();
		// 保存宽 Key
		editor.putInt(ConstValues.WIDTH, screenWidth);
		// 保存高 Key
		editor.putInt(ConstValues.HEIGHT, screenHeight);
		// 保存数据
		editor.commit();
	}
}
