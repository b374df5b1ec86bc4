/*
 * Hosts the main screen: a four-tab TabHost whose tab contents are activities run through a
 * LocalActivityManager, with icon swaps, slide animations and horizontal flings to switch tabs.
 * The lifecycle callbacks forward to that manager and keep Session.isRunning in step, which the ad
 * logic reads. Key events drive a bottom popup menu for register, login or logout and quit, and
 * the back key first closes any open popup. A banner ad is hidden for an hour after it is clicked,
 * using a click time kept in shared preferences. Two OAuth flows end here: onNewIntent stores an
 * account in a database, while onActivityResult stores a token pair in preferences.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.admogo.AdMogoLayout;
import com.admogo.AdMogoListener;
import com.admogo.AdMogoManager;
import com.norlalix.adapter.PictureAdapter;
import com.norlalix.adapter.VideoAdapter;
import com.norlalix.entity.AccessInfo;
import com.norlalix.session.Session;
import com.norlalix.share.WebViewActivity;
import com.norlalix.share.common.StringUtils;
import com.norlalix.share.db.AccessInfoHelper;
import com.norlalix.tencent.share.Weibo;

import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class MainActivity extends Activity implements TabHost.OnTabChangeListener,View.OnTouchListener,GestureDetector.OnGestureListener,AdMogoListener {
	 private GestureDetector mGestureDetector;
	 private ViewFlipper mFlipper;
	 /**
	  * Thresholds for onFling: horizontal travel must exceed 100 pixels and horizontal speed must
	  * exceed 50 pixels per second.
	  */
	 private static final int FLING_MIN_DISTANCE = 100;
	 private static final int FLING_MIN_VELOCITY = 50;
	 /**
	  * Stays false until the video, joke or about tab is chosen; while false, selecting the
	  * picture tab skips the icon swap, since addTab already gave that tab its pressed icon.
	  */
	 private boolean defaultFlag = false;
	 /**
	  * Image inside the indicator view most recently inflated by loadTabWidget; addTab sets it
	  * before each tab is added.
	  */
	 private ImageView tabImageView;
	 private TabHost tabHost;	
	 /**
	  * Static, so it outlives this instance; dismissPopupWindow and showMenu check it for null and
	  * whether it is showing.
	  */
	 public static  PopupWindow menuPopupWindow;
	 private LayoutInflater inflater;
	 private Context context;
	 /**
	  * Tag of the selected tab; loadPictureNormal uses it as a drawable name for the old tab's
	  * plain icon, so it may only change after that call.
	  */
	 private String currentTabTag ;
	 /**
	  * Index of the tab whose icon is currently in the pressed state.
	  */
	 private int tabIndex;
	 /**
	  * Tab index that onFling steps from; animateChangeTab resets it to the tab actually shown.
	  */
	 private int flingTabIndex=0;
	 private TabWidget tabWidget = null;
	 private LocalActivityManager localActivityManager;
	 private View tabWidgetView;
	 /**
	  * Counted up by addTab, four after setup; the fling and animation wraparound depend on it.
	  */
	 private int tabSize = 0 ;
	 /**
	  * Index of the last tab animated to; -1 before the first call, so any index counts as a move
	  * forward.
	  */
	 private  int oldTabId = -1 ;
	 private SharedPreferences userSharedPreference; 
	 private SharedPreferences.Editor editor; 
	 private ImageView registerImageView,loginImageView,quitImageView;
	 private TextView registerTextView,loginTextView,quitTextView;
	 private LinearLayout menuLinearLayout;
	 private AdMogoLayout adMogoLayout;
	 /**
	  * Read from preference key "width", 0 if absent; showMenu picks the popup height from it.
	  */
	 private int screenWidth = 0;
	 private int popupHeight ;
	 protected Menu myMenu;

    private OAuthProvider httpOauthprovider;

    private CommonsHttpOAuthConsumer httpOauthConsumer;

    /**
     * Kept in fields because the background task in getAccessToken reads the request pair and its
     * onPostExecute writes the access pair, which saveData then persists.
     */
    private String requestToken ;
    private String requestTokenSecret;
    private String verifier ;
    private String accessToken ;
    private String accessTokenSecret ;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
       // Android requires the window feature to be requested before setContentView.
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// The consumer holds the app key pair and later the request and access tokens; the
		// provider holds the three OAuth endpoints used by onNewIntent.
		this.httpOauthConsumer = new CommonsHttpOAuthConsumer(this.getResources().getString(R.string.app_sina_consumer_key), this.getResources().getString(R.string.app_sina_consumer_secret));
        this.httpOauthprovider = new DefaultOAuthProvider("http://api.t.sina.com.cn/oauth/request_token", "http://api.t.sina.com.cn/oauth/access_token", "http://api.t.sina.com.cn/oauth/authorize");
		// Tab contents are activities, so the manager must exist and receive dispatchCreate before
		// initView passes it to tabHost.setup; the lifecycle methods below forward to it.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);

		// initView must run first: it inflates the first indicator view that addTab fills in.
		initView();		
		addTab();			
		tabHost.setCurrentTab(0);					
	}	
	
    private  void initView() {
	    context = this;	 
	    // Set here so the ad check below sees the activity as running.
	    Session.isRunning = true ;
	    userSharedPreference = this.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
	    screenWidth = userSharedPreference.getInt("width", 0) ;
	    
	    currentTabTag= getResources().getString(R.string.picture);
	    tabIndex = 0;
		tabHost = (TabHost) findViewById(R.id.tabhost);	
		tabHost.setup(localActivityManager);
		tabHost.setOnTabChangedListener(this);	
		tabWidget = tabHost.getTabWidget();	
	    adMogoLayout = (AdMogoLayout)findViewById(R.id.admogo_layout);
		adMogoLayout.setAdMogoListener(this);	
		// Ads stay hidden for an hour after onClickAd stored a click time. With no stored time the
		// default 0 makes the difference huge, so the ad shows on first launch; a click 20 minutes
		// ago gives 1,200,000 ms, below 3,600,000, so the ad stays hidden.
		long newTime = System.currentTimeMillis();
		long old  = userSharedPreference.getLong("oldTime", 0);
		//退广告
		if(newTime - old >= 60 * 60 *1000){
		    if(Session.isRunning){
		    	adMogoLayout.setVisibility(View.VISIBLE);//退广告
		    	Session.adsHidden = false;
		    }
		}else{
			adMogoLayout.setVisibility(View.INVISIBLE);//退广告
	    }
		loadTabWidget();						
	}
	/**
	 * Clears only the "log" flag; the menu then offers login again.
	 */
	private void logout() {
		editor= userSharedPreference.edit();
		editor.putBoolean("log", false);
		editor.commit();
	}

	/**
	 * Inflates a fresh indicator view on each call, since an Android view can have only one
	 * parent; tabImageView then points into the newest one.
	 */
	private void loadTabWidget() {	
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		tabWidgetView = inflater.inflate(R.layout.tabwidget_item, null);			
		tabImageView = (ImageView) tabWidgetView.findViewById(R.id.tabImageView);					
	}


	/**
	 * Adds picture, video, joke and about tabs in that order, so their indices 0 to 3 match the
	 * cases in onTabChanged. Each tab gets the indicator inflated just before it, and only the
	 * first starts with its pressed icon.
	 */
	private void addTab() {     
	        tabImageView.setImageResource(R.drawable.picture_pressed);		    
		    tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.picture)).setIndicator(tabWidgetView).setContent(new Intent(context, PictureActivity.class)));							
			tabSize++;
			loadTabWidget();
			tabImageView.setImageResource(R.drawable.video);		    
		    tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.video)).setIndicator(tabWidgetView).setContent(new Intent(context, VideoActivity.class)));			
			tabSize++;
			loadTabWidget();
			tabImageView.setImageResource(R.drawable.joke);		    
		    tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.joke)).setIndicator(tabWidgetView).setContent(new Intent(context, JokeActivity.class)));			
			tabSize++;
			loadTabWidget();
		    tabImageView.setImageResource(R.drawable.about);		    
		    tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.about)).setIndicator(tabWidgetView).setContent(new Intent(context, AboutActivity.class)));	
			tabSize++;
			// 添加flipper
			// 获取ViewFlipper对象  	   
		    mFlipper = (ViewFlipper)findViewById(R.id.flipper);      
		    // 获取手势探测器对象  
		    // 参数一：一个 GestureDetector.OnGestureListener 监听类   
		    mGestureDetector = new GestureDetector(this); 
		    // 为需要监听触摸事件的View添加监听器
		    mFlipper.setOnTouchListener(this);  
		    // 设置长按，触摸事件才发送  	 	  	        
		    mFlipper.setLongClickable(true); 
	}
	
	@Override
	protected void onDestroy() {
	AdMogoManager.clear(); //释放资源
		super.onDestroy();
		Session.isRunning = false;
		// Passing true also finishes the hosted tab activities.
		localActivityManager.dispatchDestroy(true);
	}
	/**
	 * Each lifecycle callback forwards to the LocalActivityManager so the tab activities follow
	 * this one, and updates Session.isRunning for the ad logic.
	 */
	public void onResume()
	{

		super.onResume();
		Session.isRunning = true;
		localActivityManager.dispatchResume();
	}


	@Override
	protected void onStop() {
		super.onStop();
		Session.isRunning = false;
		localActivityManager.dispatchStop();
		
		
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		Session.isRunning = false;
		// Passes whether this activity is finishing, so the hosted activities are paused with the
		// same flag.
		localActivityManager.dispatchPause(isFinishing());
	}

	/**
	 * Any open popup is closed first. The chosen tab gets its pressed drawable before the old tab,
	 * found through tabIndex and currentTabTag, is reset to its plain one; only then do tag and
	 * index move on. Example: picture to joke puts the joke tag plus "_pressed" on index 2, then
	 * the drawable named by the picture tag on index 0. A tag matching none of the four changes
	 * nothing.
	 */
	public void onTabChanged(String tabId) {
 		dismissPopupWindow();
		if (getResources().getString(R.string.picture).equals(tabId)) {
			if(defaultFlag == true){
				loadPicturePressed(tabId,0); 
				loadPictureNormal(tabIndex);   
				currentTabTag = getResources().getString(R.string.picture);
				tabIndex = 0;		
			}
			animateChangeTab(0);
		} else if (getResources().getString(R.string.video).equals(tabId)) {
			defaultFlag = true;
			loadPicturePressed(tabId,1);
			loadPictureNormal(tabIndex);
			currentTabTag = getResources().getString(R.string.video);
			tabIndex = 1;
			animateChangeTab(1);		
		} else if (getResources().getString(R.string.joke).equals(tabId)) {
			defaultFlag = true;
			loadPicturePressed(tabId,2);
			loadPictureNormal(tabIndex);
			currentTabTag =getResources().getString(R.string.joke);
			tabIndex = 2;
			animateChangeTab(2);
		}else if (getResources().getString(R.string.about).equals(tabId)) {
			defaultFlag = true;
			loadPicturePressed(tabId,3);
			loadPictureNormal(tabIndex);
			currentTabTag = getResources().getString(R.string.about);
			tabIndex = 3;
			animateChangeTab(3);
		}
	}	
	
	/**
	 * Looks up a drawable whose name equals currentTabTag in package com.norlalix.ui, so each tab
	 * tag string has to match a drawable name.
	 */
	private void loadPictureNormal(int tabIndex) {
		ImageView tabIcon = (ImageView) tabWidget.getChildAt(tabIndex).findViewById(R.id.tabImageView);
		tabIcon.setImageResource(getResources().getIdentifier(currentTabTag,"drawable", "com.norlalix.ui"));	
	}

	/**
	 * Same lookup with "_pressed" appended to the tab tag.
	 */
	private void loadPicturePressed(String tabId ,int tabIndex) {	
		ImageView tabIcon = (ImageView) tabWidget.getChildAt(tabIndex).findViewById(R.id.tabImageView);
		tabIcon.setImageResource(getResources().getIdentifier(tabId+"_pressed","drawable", "com.norlalix.ui"));		
	}
	
	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only key-down events are handled. Menu toggles the popup, then wires its buttons, relying on
	 * showMenu having filled the view fields. Back closes one popup, else turns a shown joke back
	 * into the list, else asks to quit, and is always consumed. Home finishes and kills the
	 * process. Any other key, menu included, reaches the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			showMenu();
			setListener4menu();
		}		
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {			
			if(dismissPopupWindow()){
				return true;
			}			
			// The joke views are static members of JokeActivity, so the check also requires its
			// instance to exist and the joke tab to be current.
			if(JokeActivity.instance != null && JokeActivity.jokeContentTextView != null && JokeActivity.jokeContentTextView.getVisibility() == View.VISIBLE && tabHost.getCurrentTabTag().equals(getResources().getString(R.string.joke))){
				JokeActivity.jokeContentTextView.setAnimation(JokeActivity.right_out);
				JokeActivity.jokeListView.setAnimation(JokeActivity.left_in);		
				JokeActivity.jokeContentTextView.setVisibility(View.GONE);
				JokeActivity.jokeListView.setVisibility(View.VISIBLE);
				return true;
			}else{
				// The key is kept from the activity, or its release would close it under the dialog.
				exit();
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			 finish();
		     android.os.Process.killProcess(android.os.Process.myPid());
		}
		else{
			return super.dispatchKeyEvent(event);
		}			
		return true;
	}
	
	/**
	 * Closes at most one popup, checked in the order picture share, video share, menu, and reports
	 * whether it closed one so a back press is spent on that alone.
	 */
	private boolean dismissPopupWindow() {
		PopupWindow picPopupWindow = PictureAdapter.popupWindow;
		PopupWindow vidPopupWindow = VideoAdapter.popupWindow;
		if (picPopupWindow != null && picPopupWindow.isShowing()) {
			picPopupWindow.dismiss();
			return true;
		}else if (vidPopupWindow != null && vidPopupWindow.isShowing()) {
			vidPopupWindow.dismiss();
			return true;
		}else if(menuPopupWindow != null && menuPopupWindow.isShowing()){
			menuPopupWindow.dismiss();
			return true;
		}else {
			return false;	
		}
		
	}
	
	
	//弹出菜单前，先关闭图片和视频的分享弹窗
	private void dismissSharePopup() {
		// Unlike dismissPopupWindow, closes both share popups and leaves the menu alone, since
		// showMenu toggles that itself.
		PopupWindow picPopupWindow = PictureAdapter.popupWindow;
		PopupWindow vidPopupWindow = VideoAdapter.popupWindow;
		if (picPopupWindow != null && picPopupWindow.isShowing()) {
			picPopupWindow.dismiss();
		}
		if (vidPopupWindow != null && vidPopupWindow.isShowing()) {
			vidPopupWindow.dismiss();
		}
		
	}
	
	
	
	
	
	
	/**
	 * Toggles: a showing menu is dismissed, otherwise a new one is inflated and shown full width
	 * at the bottom.
	 */
	protected void showMenu(){ 
		dismissSharePopup();
		if(menuPopupWindow !=null && menuPopupWindow.isShowing()){
			menuPopupWindow.dismiss();
		}else{
			menuLinearLayout = (LinearLayout) inflater.inflate(R.layout.menu, null);
			// A width below 400, including the default 0 when none was stored, gives a menu 60
			// pixels tall; otherwise it is 95.
			if(screenWidth < 400){
				popupHeight =60;
			}else{
				popupHeight = 95;
			}
			menuPopupWindow = new PopupWindow(menuLinearLayout, ViewGroup.LayoutParams.FILL_PARENT, popupHeight);
			menuPopupWindow.showAtLocation(menuLinearLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuPopupWindow.showAsDropDown(menuLinearLayout);
			registerImageView =(ImageView)menuLinearLayout.findViewById(R.id.registerImageView);
			registerTextView = (TextView)menuLinearLayout.findViewById(R.id.registerTextView);
			loginImageView =(ImageView)menuLinearLayout.findViewById(R.id.loginImageView);
			loginTextView = (TextView)menuLinearLayout.findViewById(R.id.loginTextView);
			quitImageView =(ImageView)menuLinearLayout.findViewById(R.id.quitImageView);
			quitTextView = (TextView)menuLinearLayout.findViewById(R.id.quitTextView);
			
			// When logged in, the login item is relabelled as logout; its click handler checks the
			// same flag.
			if(userSharedPreference.getBoolean("log", false)){
				loginTextView.setText(R.string.logout);
				loginImageView.setImageResource(R.drawable.logout_xml);
			}
		
		}
	}	
	/**
	 * Each item has an image and a text view with identical handlers. Runs after every menu key
	 * press, so handlers are attached again even when showMenu only dismissed the menu.
	 */
	private void setListener4menu() {
		registerImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuPopupWindow.dismiss();				
			  startActivity(new Intent(context,RegisterActivity.class));
			}
		});

		registerTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuPopupWindow.dismiss();				
				startActivity(new Intent(context,RegisterActivity.class));
			}
		});
		
		loginImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();		
				// After a logout the login screen still opens; when already logged out it simply
				// opens.
				if (userSharedPreference.getBoolean("log",false)) {
					logout();
					showToast(getResources().getString(R.string.logout_success));
				}
				startActivity(new Intent(context,LoginActivity.class));
			}
		});
		
		loginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();		
				if (userSharedPreference.getBoolean("log",false)) {
					logout();
					showToast(getResources().getString(R.string.logout_success));
				}
				startActivity(new Intent(context,LoginActivity.class));
			}
		});
		
		quitImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();		
				exit();
			}
		});
		
		quitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();		
				exit();
			}
		});
	}
	/**
	 * Confirming finishes this activity and kills the process; cancel has no listener and only
	 * closes the dialog.
	 */
	private void exit() {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_delete)
				.setTitle(getResources().getString(R.string.warn))
				.setMessage(getResources().getString(R.string.quit_msg))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						MainActivity.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(R.string.cancel, null).show();
         
	}
	
	/**
	 * Plays an out-animation and an in-animation on the tab host's current view, choosing
	 * direction by comparison with oldTabId and treating a jump between first and last tab as
	 * wrapping. With four tabs: 0 to 1 slides left out; 0 to 3 counts as moving back and slides
	 * right out; 3 to 0 counts as moving on and slides left out.
	 */
	private void animateChangeTab(int index) {
     Animation slideLeftIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation_left_in);
     Animation slideLeftOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_left_out);
     Animation slideRightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_right_in);
     Animation slideRightOut = AnimationUtils.loadAnimation(getApplicationContext(),	R.anim.animation_right_out);
     //向左
		if (index > oldTabId) {
			if ((tabSize - 1 == index)&& (oldTabId == 0)) {
				tabHost.getCurrentView().startAnimation(slideRightOut);
			} else {
				tabHost.getCurrentView().startAnimation(slideLeftOut);
			}
		} 	
      //向右
		else if (index < oldTabId) {
			if (index == 0 && (oldTabId == tabSize - 1)) {
				tabHost.getCurrentView().startAnimation(slideLeftOut);
			} else {
				tabHost.getCurrentView().startAnimation(slideRightOut);
			}
		}

		// Read before setCurrentTab below, so this is still the tab shown when the call began; it
		// picks the in-animation by the same wrap rule.
		int curTabId = tabHost.getCurrentTab();

		if (curTabId > oldTabId)
		{
			if ((tabSize - 1 == curTabId)
					&& (oldTabId == 0))
			{
				tabHost.getCurrentView().startAnimation(slideRightIn);
			} else
			{
				tabHost.getCurrentView().startAnimation(slideLeftIn);

			}
		} else if (curTabId < oldTabId)
		{
			if (curTabId == 0 && (oldTabId == tabSize - 1))
			{
				tabHost.getCurrentView().startAnimation(slideLeftIn);
			} else
			{
				tabHost.getCurrentView().startAnimation(slideRightIn);

			}

		}
		// Records the tab now shown, so the next call and the next fling start from it.
		tabHost.setCurrentTab(index);
		oldTabId = tabHost.getCurrentTab();
		flingTabIndex = oldTabId;
	}
	
	//当从屏幕上滑动的时候触发
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		//向左飞
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Moves one tab forward with wraparound: from index 3 of four tabs it reaches 4, and
			// the loop subtracts 4 to give 0.
			flingTabIndex++;
			while (flingTabIndex > (tabSize-1)) 
			{
              flingTabIndex-= tabSize;
			}
			animateChangeTab(flingTabIndex);
			return false;
		}
		//向右飞
		else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Moves one tab back: from 0 it reaches -1, and adding 4 gives 3.
			flingTabIndex--;
			while (flingTabIndex < 0)
			{
				flingTabIndex += tabSize;
				
			}
			animateChangeTab(flingTabIndex);
			return false;
		}	
		// Every path returns false, so a fling is never reported as consumed.
		return false;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//将OnTouch事件传递给手势探测器处理
		return mGestureDetector.onTouchEvent(event);	
	}
	/**
	 * The remaining gesture callbacks ignore their events; only onFling acts.
	 */
	@Override
	public boolean onDown(MotionEvent e){
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e){
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY){
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onClickAd() { //处理广告被点击事件
		Log.v("=onClickAd=", "Click the buttom ad.");	
		// Stores the click time read by initView and onReceiveAd, and sets AbsFlag so the next
		// received ad is hidden at once.
		long oldTime = System.currentTimeMillis();	
		editor = userSharedPreference.edit();
		editor.putBoolean("AbsFlag", true);
		editor.putLong("oldTime", oldTime);
		Session.adsHidden = true;
		editor.commit();
		
	}
	@Override
	public void onCloseMogoDialog() {//处理广告Dialog关闭的事件
		Log.v("=onCloseMogoDialog=", "Close ad Dialog.");
	}
	@Override
	public void onFailedReceiveAd() {//处理广告加载失败的事件
		Log.v("=onFailedReceiveAd=", "Failed to receive the buttom ad.");
	}
	@Override
	public void onReceiveAd() {//处理广告加载成功时的事件
		Log.v("=onReceiveAd=", "Receive the buttom ad.");
		if (userSharedPreference.getBoolean("AbsFlag",false)) { //本次容不容忍广告
			adMogoLayout.setVisibility(View.INVISIBLE);
			editor =userSharedPreference.edit();
			editor.putBoolean("AbsFlag",false);
			Session.adsHidden = true;
			editor.commit();
		}
		//退广告
		long newTime = System.currentTimeMillis();
		// Shows a hidden ad again once an hour has passed since the stored click, but only while
		// the activity runs. Example: clicked at minute 0, an ad arriving at minute 10 is hidden
		// through AbsFlag and stays hidden; one arriving at minute 61 becomes visible again.
		long old  = userSharedPreference.getLong("oldTime", 0);
		if(newTime - old >= 60 * 60 *1000){
			if(Session.isRunning){
				//退广告
				if(adMogoLayout.getVisibility() == View.INVISIBLE){
					adMogoLayout.setVisibility(View.VISIBLE);//退广告
					Session.adsHidden = false;
				}
			}
	}
		
		
	}
	/**
	 * Opens the helper, deletes through it and closes it; called right before a new account is
	 * stored.
	 */
	private void deleteOldAccessInfo() {
		AccessInfoHelper accessInfoHelper = new AccessInfoHelper(this);
		accessInfoHelper.open();
		accessInfoHelper.delete();
		accessInfoHelper.close();			
	}
	 /**
	  * Handles the callback URI of one OAuth flow: the verifier from its query and the request
	  * token pair kept in the Session application go to the consumer, and the exchange for an
	  * access token runs in the background.
	  */
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri != null) {
			// Local verifier, separate from the field, captured by the task below.
			final String verifier = uri.getQueryParameter("oauth_verifier");
			Session session = (Session) getApplication();
			httpOauthConsumer.setTokenWithSecret(session.getRequestToken(), session.getRequestSecret());
			// The token exchange goes over the network, so it runs off the main thread.
			new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					try {
						// OAuth 1.0a mode makes signpost send the verifier; retrieveAccessToken
						// then stores the access token pair on the consumer.
						httpOauthprovider.setOAuth10a(true);
						httpOauthprovider.retrieveAccessToken(httpOauthConsumer, verifier);
						return true;
					} catch (OAuthMessageSignerException e) {
						e.printStackTrace();
					} catch (OAuthNotAuthorizedException e) {
						e.printStackTrace();
					} catch (OAuthExpectationFailedException e) {
						e.printStackTrace();
					} catch (OAuthCommunicationException e) {
						e.printStackTrace();
					}
					// Each of the four signpost failures is printed and reported as false.
					return false;
				}

				@Override
				protected void onPostExecute(Boolean retrieved) {
					// user_id comes from the access-token response; on failure or without it,
					// nothing is stored.
					SortedSet<String> userInfoSet = httpOauthprovider.getResponseParameters().get("user_id");
					if (retrieved && userInfoSet != null && !userInfoSet.isEmpty()) {
						//保存新的授权信息之前，删除数据库中原有的旧数据
						deleteOldAccessInfo();
						// SortedSet.first gives the lowest value if the parameter was repeated.
						String userID = userInfoSet.first();
						String accessToken = httpOauthConsumer.getToken();
						String accessSecret = httpOauthConsumer.getTokenSecret();
						AccessInfo accessInfo = new AccessInfo();
						accessInfo.setUserID(userID);
						accessInfo.setAccessToken(accessToken);
						accessInfo.setAccessSecret(accessSecret);
						AccessInfoHelper accessDBHelper = new AccessInfoHelper(context);
						accessDBHelper.open();

						accessDBHelper.create(accessInfo);
						accessDBHelper.close();
						// Closes the web activity that carried the user through authorization,
						// reached through its static instance.
						WebViewActivity.webInstance.finish();
					}
				}
			}.execute();
		}
	}
	
	
	/**
	 * Persists the pair set by getAccessToken's onPostExecute and confirms with a toast.
	 */
	private void saveData() {
		
		editor = userSharedPreference.edit();
		editor.putString("tencent_token", accessToken);
		editor.putString("tencent_secret", accessTokenSecret);
		editor.commit();
		showToast(getResources().getString(R.string.bangding_success));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 1 is handled; the verifier extra goes into the
		// field that getAccessToken's task reads.
		if (requestCode == 1 && resultCode == 1) {
		verifier = data.getExtras().getString("verifier");
			if (!StringUtils.isBlank(verifier)) {
				getAccessToken();
			}
		}
		
	}
	protected void getAccessToken() {
		// Copies the request token pair from the Session application into fields before starting
		// the task, which reads them together with verifier.
		Session session = (Session) context.getApplicationContext();
		requestToken = session.getRequestToken();
		requestTokenSecret = session.getRequestSecret();
		// The token exchange goes over the network, so it runs off the main thread.
		new AsyncTask<Object, Integer, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Object... params) {
				Weibo weibo = new Weibo();
				return weibo.getAccessToken(context, requestToken,
						requestTokenSecret, verifier);
			}

			@Override
			protected void onPostExecute(Map<String, String> map) {
				accessToken = map.get("oauth_token");
				accessTokenSecret = map.get("oauth_token_secret");
				// Only a non-blank oauth_token leads to saving; the secret is stored beside it
				// whatever its value.
				if (!StringUtils.isBlank(accessToken)) {
					saveData();
				}
			}
		}.execute();
	}
}
