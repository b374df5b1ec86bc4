/*
 * A full-screen Android screen that fetches a picture from the URL passed in its launching Intent
 * and shows it with zoom buttons and a share/save popup menu. onCreate picks a layout from the ad
 * flag in Session and a stored click time, wires the touch and zoom listeners, and then calls
 * loadPicture. loadPicture starts an AsyncTask: non-gif items are decoded off the UI thread into
 * pictureBitmap and shown in the ImageView, while gif items are shown in a WebView page. The menu
 * key builds a PopupWindow whose buttons open share screens or download the file on a worker
 * thread, and that thread posts its result toasts back through mainHandler.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.admogo.AdMogoLayout;
import com.admogo.AdMogoListener;
import com.norlalix.session.Session;
import com.norlalix.share.SplashActivity;
import com.norlalix.tencent.share.TencentSplashActivity;
import com.norlalix.util.SMHappyClientTools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class OriginPictureActivity extends Activity implements AdMogoListener{

    private ZoomControls zoomControls;
    private ImageView pictureImageView;
    /**
     * The zoom factor relative to the decoded bitmap. Each zoom-in multiplies it by 1.25 and each
     * zoom-out by 0.8, so one step in and one step out return it to about 1.0.
     */
    private float scaleWidth = 1, scaleHeight = 1;
    private String imagePath;
    private String pictureId;
    private Context context;
    private ProgressDialog progressDialog;
    private Bitmap pictureBitmap;
    /**
     * Serializes the two zoom click handlers while they read the scale fields and rescale the
     * bitmap.
     */
    private Object zoomLock = new Object();
    private String type;
    private WebView imageWebView;
    /**
     * The pixel size of the decoded bitmap, set in loadImageFromNetwork. The zoom handlers pass it
     * as the crop extent so the whole source is always scaled.
     */
    private int originWidth, originHeight;
    
    private SharedPreferences userSharedPreference;
	private SharedPreferences.Editor editor;
	/**
	 * Read from the "width" preference and defaulting to 0, so a missing value selects the smaller
	 * popup height in showMenu.
	 */
	private int screenWidth = 0;
	private LinearLayout sharePictureLayout;
	private LayoutInflater inflater;
    /**
     * Static, so it is shared across instances of this screen; showMenu replaces it on every menu
     * press.
     */
    public static PopupWindow popupWindow;
    private int popupHeight;
	private ImageView sinaImageView;
	private ImageView tencentImageView;
    private ImageView saveImageView;
    
    private TextView sinaTextView;
	private TextView tencentTextView;
    private TextView saveTextView;
    
	private Handler mainHandler;
	private AdMogoLayout adMogoLayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSharedPreference = getSharedPreferences("userPreferences", MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //获取广告过期标识
        if(Session.adsHidden){
    		// In this branch adMogoLayout is never looked up and stays null.
    		setContentView(R.layout.origin_pictrue_abs);
		}else{
			setContentView(R.layout.origin_picture);
			adMogoLayout = (AdMogoLayout) this.findViewById(R.id.admogo_layout);
			adMogoLayout.setAdMogoListener(this);
    		// Shows the ad again once at least an hour (3,600,000 ms) has passed since the click
    		// time saved by onClickAd. With no saved time the default of 0 makes the interval
    		// huge, so the ad is shown.
    		long newTime = System.currentTimeMillis();
    		long old = userSharedPreference.getLong("oldTime", 0);
    		long intervalTime = newTime - old;
    		if(intervalTime >= 60 * 60 * 1000){
	    	   adMogoLayout.setVisibility(View.VISIBLE);
	    	   Session.adsHidden = false;
    		}else{
		  		adMogoLayout.setVisibility(View.INVISIBLE);
	        }
		}
        // initView must run before the listeners below because it finds pictureImageView and
        // zoomControls. setMenu must run before any menu key press because showMenu uses the
        // inflater.
        initView();
        setMenu();
        pictureImageView.setOnTouchListener(//监听ImageView的touch事件
        		new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Reacts only while the controls are hidden: it shows them and schedules a
						// hide 3000 ms later.
						if(!zoomControls.isShown()){
							final Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								// This Handler is built when the TimerTask is constructed inside
								// onTouch, so it is bound to the UI thread. The timer thread's
								// message is therefore handled where the view may be changed.
								Handler handler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										switch(msg.what){
										case 1: 
											if(zoomControls.isShown()){
												showView(false);
												if(timer != null){
													timer.cancel();
												}
											}
											break;
										}
										super.handleMessage(msg);
									}
								};
								
								@Override
								public void run() {
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							};
							showView(true);
							timer.schedule(task, 3000);//3秒后隐藏zoomControls
						}
						// Returning false leaves the touch event unconsumed.
						return false;
					}
				}
		);
        zoomControls.setOnZoomInClickListener(//监听放大按钮
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						synchronized (zoomLock) {
							if(pictureBitmap == null){
								return;
							}
							zoomControls.setIsZoomOutEnabled(true);
							// Starting from 1.0, the scale goes 1.25, 1.5625 and then 1.953. The
							// third step passes 1.9 and disables zoom-in, allowing at most three
							// steps up.
							scaleWidth = (float) (scaleWidth * 1.25);
							scaleHeight = (float) (scaleHeight * 1.25);
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);//图片按比例放大

							// Always scales the original bitmap rather than the previous result,
							// so repeated steps do not compound resampling loss.
							Bitmap resizeBmp = Bitmap.createBitmap(pictureBitmap, 0,
									0, originWidth, originHeight, matrix, true);
							pictureImageView.setImageBitmap(resizeBmp);
							if(scaleWidth > 1.9){
								zoomControls.setIsZoomInEnabled(false);
							}
						}
					}
		      }
        );
        
        zoomControls.setOnZoomOutClickListener(//监听缩小按钮
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						synchronized (zoomLock) {
							if(pictureBitmap == null){
								return;
							}
							zoomControls.setIsZoomInEnabled(true);
							scaleWidth = (float) (scaleWidth * 0.8);//图片按比例缩小
							scaleHeight = (float) (scaleHeight * 0.8);
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							Bitmap handledBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0,
									originWidth, originHeight, matrix, true);
							pictureImageView.setImageBitmap(handledBitmap);
							// Disables zoom-out once the result is no larger than the original in
							// both dimensions. For example, going from 1.25 back to 1.0 gives the
							// original size.
							if(originWidth >= handledBitmap.getWidth() && originHeight >= handledBitmap.getHeight()){
								zoomControls.setIsZoomOutEnabled(false);
							}
						}
					}
		      }
        );
        loadPicture();
    }
	
	private void initView(){
		context = this;
		pictureImageView = (ImageView) findViewById(R.id.originPicture);
		zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		zoomControls.hide();
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(false);
		imageWebView = (WebView) findViewById(R.id.originPictureWebView);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("picturePath");
		pictureId = intent.getStringExtra("pictureID");
		type = intent.getStringExtra("type");
		imageWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//监听menu按钮事件
		boolean handled;
		// showMenu creates fresh views on every press, so setListener4menu must follow it to bind
		// the new views. On the first press those fields are still null before showMenu runs.
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			showMenu();
			setListener4menu();
			handled = true;
		}else if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isPopupWindowShowing()){
			popupWindow.dismiss();
			handled = true;
		}else{
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	private boolean isPopupWindowShowing(){
		if(popupWindow != null && popupWindow.isShowing()){
			return true;
		}
		return false;
	}
	
	/**
	 * Binds the six popup views. The share views close the popup and open a share screen, and the
	 * save views call save2Album, which closes the popup itself.
	 */
	private void setListener4menu(){
		sinaImageView.setOnClickListener(//分享到sina图片监听事件
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						context.startActivity(new Intent(context, SplashActivity.class));
					}
				}
		);
		sinaTextView.setOnClickListener(//分享到sina文字监听事件
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						context.startActivity(new Intent(context, SplashActivity.class));
					}
				}
		);
		tencentImageView.setOnClickListener(//分享到tencent图片监听事件
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						context.startActivity(new Intent(context, TencentSplashActivity.class));
					}
				}
		);
		tencentTextView.setOnClickListener(//分享到tencent文字监听事件
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						context.startActivity(new Intent(context, TencentSplashActivity.class));
					}
				}
		);
		saveImageView.setOnClickListener(//保存图片监听事件
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						save2Album(imagePath, pictureId, type);
					}
				}
		);
		saveTextView.setOnClickListener(//保存图片监听事件
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						save2Album(imagePath, pictureId, type);
					}
				}
		);
	}
	
	private void setMenu(){
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    mainHandler = new Handler(getMainLooper());
		screenWidth=userSharedPreference.getInt("width", 0);
	}
	
	public void showMenu() {
		// A popup from an earlier menu press is closed before the new one opens.
		if(isPopupWindowShowing()){
			popupWindow.dismiss();
		}
		sharePictureLayout = (LinearLayout)inflater.inflate(R.layout.share_picture, null); 
	    // Screens narrower than 400 get a 60-pixel popup; others get 95.
	    if(screenWidth < 400){
	    	popupHeight = 60;
		}else{
			popupHeight = 95;
		}
	    popupWindow = new PopupWindow(sharePictureLayout, LayoutParams.FILL_PARENT, popupHeight);
	    popupWindow.showAtLocation(sharePictureLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.showAsDropDown(sharePictureLayout);
        sinaImageView = (ImageView) sharePictureLayout.findViewById(R.id.sinaImageView);
        sinaTextView = (TextView) sharePictureLayout.findViewById(R.id.sinaTextView);
        tencentImageView = (ImageView) sharePictureLayout.findViewById(R.id.tencentImageView);
        tencentTextView = (TextView) sharePictureLayout.findViewById(R.id.tencentTextView);
    	saveImageView = (ImageView) sharePictureLayout.findViewById(R.id.saveImageView);
    	saveTextView = (TextView) sharePictureLayout.findViewById(R.id.saveTextView);
	}

	public void showView(boolean show){//控制zoomControls的显示和隐藏
		if(show){
			zoomControls.show();
		}
		else{
			zoomControls.hide();
		}
	}
	
	private void loadPicture(){//加载图片
		// A missing path shows the error toast and starts no task.
		if(imagePath != null){
			new PictureAsync().execute();
		}else{			
			Toast.makeText(context, getResources().getString(R.string.loadPic_wrong), Toast.LENGTH_SHORT).show();
		}
	}
	
	class PictureAsync extends AsyncTask<Object, Integer, Bitmap>{

		@Override
		protected void onPreExecute() {
			// Exceptions are swallowed so the load still runs without a progress dialog.
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getResources().getString(R.string.loadPicture));
				progressDialog.show();
			} catch (Exception e) {

			}
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap loadPictureBitmap;
			// For gif items the null result is intentional, so that onPostExecute takes the
			// WebView branch.
			if(("gif").equals(type)){
				loadPictureBitmap = null;
			}else{
				loadPictureBitmap = loadImageFromNetwork(imagePath);
			}
			return loadPictureBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Three outcomes: a decoded bitmap goes to the ImageView, a gif item gets an HTML page
			// with the HTML-escaped path as its img source, and a failed decode shows the error
			// toast.
			if(result != null){
				pictureImageView.setImageBitmap(result);
			}else if(result == null && ("gif").equals(type)){
				imageWebView.setVisibility(View.VISIBLE);
				String pictureFormat = "<html><head><meta name=\"viewport\" content=\"minimum-scale=1.0\"/>"
					+ "<style type=\"text/css\">html, img {border: none;background:#000000;}</style><head>"
					+ "<body style=\"\"><table align=\"center\"><tr><td align=\"center\"><img src=\""+TextUtils.htmlEncode(imagePath)+"\" /></td></tr></table></body></html>";
				// loadData would read the page as a data URL, where the "#" of the colour starts a
				// fragment and cuts the page; loadDataWithBaseURL takes it as it is.
				imageWebView.loadDataWithBaseURL(null, pictureFormat, "text/html", "UTF-8", null);
			}else{
				Toast.makeText(context, getResources().getString(R.string.loadPic_wrong), Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed in every outcome.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		};
	}
	
	private void save2Album(final String imagePath, final String id,final String type){//保存图片方法
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}		
		// The download runs on its own thread because it does network and file I/O. Toasts go
		// through mainHandler because they must be shown on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = SMHappyClientTools.getSDPath();
				if(path != null){
					try {
						// The target file is the SD path followed by "share_", the id and the
						// type. For example, id "42" with type "jpg" gives "share_42.jpg" under
						// that path.
						SMHappyClientTools.downloadImage(imagePath, path+"share_"+id+"."+type);//下载图片
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					// Success is judged only by whether the file exists after the download
					// attempt.
					File file = new File(path+"share_"+id+"."+type);
					if(file.exists()){
						showToast(mainHandler, context.getResources().getString(R.string.save_success));
					}else{
						showToast(mainHandler, context.getResources().getString(R.string.save_failure));
					}
				}else{
					showToast(mainHandler, context.getResources().getString(R.string.sdcard_wrong));
				}
			}
		}).start();
		
	}
	
	/**
	 * Posts the toast to the given handler's thread. Callers pass mainHandler, which is bound to
	 * the main looper in setMenu.
	 */
	private void showToast(Handler handler, final String content){    
	       handler.post(new Runnable() {    

	           @Override    
	           public void run() {    
	               Toast.makeText(context, content,    
	                       Toast.LENGTH_SHORT).show();    
	           }    
	       });    
	}
	
	/**
	 * Runs on the AsyncTask's background thread and stores the bitmap and its size in fields that
	 * the zoom handlers read. Any exception, including one from a null decode result at getWidth,
	 * is swallowed, so the returned value may be null.
	 */
	private Bitmap loadImageFromNetwork(String imageUrl) {
		try {
			URL url = new URL(imageUrl);
			InputStream is = url.openStream();
			try {
				pictureBitmap = BitmapFactory.decodeStream(is);
			} finally {
				// The stream is closed even if decoding throws.
				is.close();
			}
			originWidth = pictureBitmap.getWidth();
			originHeight = pictureBitmap.getHeight();
		} catch (Exception e) {
			
		}
		return pictureBitmap;
		
	}
	
	@Override
	protected void onDestroy() {
		// Closes the popup so it does not outlive the screen's window.
		if(isPopupWindowShowing()){
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClickAd() {
		Log.v("=onClickAd=","Click the buttom ad.");
		// Saves the click time that onCreate compares against to hide the ad for an hour. commit
		// writes it before returning.
		long oldTime = System.currentTimeMillis();
		editor = userSharedPreference.edit();
		editor.putBoolean("AbsFlag", true);
		editor.putLong("oldTime", oldTime);
		Session.adsHidden =true;
		editor.commit();
	}

	@Override
	public void onCloseMogoDialog() {
		
	}

	@Override
	public void onFailedReceiveAd() {
		
	}

	@Override
	public void onReceiveAd() {
		Log.v("=onReceiveAd=","Receive the buttom ad.");
	}
	
}
