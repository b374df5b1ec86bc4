/*
 * Lists the comments on one picture or video and lets a logged-in user add one. onCreate reads the
 * stored user name, picks the item from the intent's flag extra and starts LoadDataAsync, which
 * fetches the list from a servlet into commentList. Posting goes through validateLogin and
 * CommentAsync, and a successful post is put at the front of commentList. Both tasks do their work
 * while holding a lock on the activity. They pass toasts and adapter updates to mainHandler,
 * because doInBackground runs off the main thread.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlalix.adapter.CommentListViewAdapter;
import com.norlalix.entity.Comment;
import com.norlalix.util.ConstValues;
import com.norlalix.util.SMHappyClientTools;

import java.util.ArrayList;

public class CommentActivity extends Activity {
	
	/**
	 * Only pictureId or videoId is set, depending on the item type. name is the user sent with
	 * each comment; it is refreshed on each comment tap and after login.
	 */
	private String pictureId,videoId,name;
	private TextView userNameTextView;
	private ImageView commentImageView;
	private ListView pictureCommentListView;
	private Handler mainHandler;
	private Context context;
	/**
	 * list holds the latest parsed server reply; commentList is what the adapter shows, with new
	 * posts at index 0.
	 */
	private ArrayList<Comment> list;
	private ArrayList<Comment> commentList;
	private Comment comment;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private CommentListViewAdapter adapter;
	private SharedPreferences userSharedPreference;
	/**
	 * false means picture and true means video. It is set in getItemID and later selects the
	 * servlet and the id used by both tasks.
	 */
	private boolean flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.comment);
		// Order matters: views and context must exist before getName writes to the text view, and
		// getName creates userSharedPreference, which initView reads.
		findViews();
		getName();
		getItemID();
        initView();
		
	}
	
	private void findViews() {
		context = this;
		userNameTextView = (TextView)findViewById(R.id.pictureCommentUserNameTextView);
		commentImageView = (ImageView)findViewById(R.id.pictureCommentImageView);
		pictureCommentListView = (ListView)findViewById(R.id.pictureCommentListView);
		mainHandler = new Handler(getMainLooper());
		commentList = new ArrayList<Comment>();
	}
	
	private void getItemID(){
		Intent intent = this.getIntent();
		String type = intent.getStringExtra("flag");
		// A type other than Picture or Video loads nothing and leaves flag false.
		if(type.equals("Picture")){
			pictureId = intent.getStringExtra("图片ID");
			// flag is still false here, so the task picks the picture servlet. The second argument
			// is passed, but doInBackground reads the field instead.
			new LoadDataAsync().execute(pictureId,flag);
		}else if(type.equals("Video")){
			flag = true;
			videoId = intent.getStringExtra("视频ID");
			new LoadDataAsync().execute(videoId,flag);
		}
		
	}
	
	private void initView() {
		 boolean log = userSharedPreference.getBoolean("log", false);
		 if(!log){
			 userNameTextView.setText(R.string.not_logging);
		 }
		commentImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateLogin(mainHandler);				
			}
		});

	}
	
	private void getName(){
         userSharedPreference = getSharedPreferences("userPreferences", MODE_PRIVATE);
	     name = userSharedPreference.getString("username", "");
	     // Without a stored name the view says "not logged in"; initView says so too when the
	     // user has logged out.
	     if(name.equals("")){
	    	 userNameTextView.setText(context.getResources().getString(R.string.not_logging));
	     } else {
	    	 userNameTextView.setText(name);
	     }
	}
	
	private void validateLogin(Handler mHandler) {
		// The preferences are read again on every tap, so a login finished in LoginActivity takes
		// effect without reopening this screen.
		name = userSharedPreference.getString("username", "");
		 boolean log = userSharedPreference.getBoolean("log", false);
		 if(log){
				final EditText input = new EditText(context);
			    builder = new AlertDialog.Builder(context);
			    builder.setTitle(R.string.comment);
			    builder.setIcon(android.R.drawable.ic_menu_info_details);
			    builder.setView(input);   
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
						// The content is trimmed, so input made only of spaces counts as empty and
						// is not sent.
						String content = input.getText().toString().trim();
						if("".equals(content)){
							showToast(mainHandler,context.getResources().getString(R.string.comment_null));
						}else{
							if(!flag){
								// CommentAsync takes the comment text as params[0] and the item id
								// as params[1].
								new CommentAsync().execute(content,pictureId);
							}else{
								new CommentAsync().execute(content,videoId);
							}
						}
					}
				});
				builder.setNegativeButton(R.string.cancel,null);			
				builder.show();
		 }else{
			((Activity)context).startActivityForResult(new Intent(context, LoginActivity.class), 1);
		 }
		 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that carries data updates the name; a login that returns no intent leaves
		// name and the text view as they were. The new name is the one sent with the next comment.
		if (requestCode == 1 && data != null) {
			name = data.getStringExtra("name");
			userNameTextView.setText(name);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void showToast(Handler mHandler,final String content) {		
		// Posting to the main looper lets code in doInBackground show toasts, which must run on
		// the UI thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();								
			}
		});
	}
	
	private void dismissDialog(Handler mHandler){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				builder.create().dismiss();				
			}
		});
	}
	
	private void fillAdapter(Handler mHandler) {
		mHandler.post(new Runnable() {

			public void run() {
				// An empty commentList leaves the list view untouched. The first non-empty call
				// creates the adapter, and later calls hand the same commentList to it before
				// notifying.
				if (commentList.size()>0) {
					if (adapter == null) {
						adapter = new CommentListViewAdapter(context, commentList);
						pictureCommentListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						adapter.setList(commentList);
						adapter.notifyDataSetChanged();
					}

				}
			}
		});
	}
	
	class CommentAsync extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			try {
				// 创建并显示“正在评论”的进展条框
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getResources()
						.getString(R.string.commenting));
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		protected Void doInBackground(String... params) {
			// The lock on the activity stops a post and a load from changing comment and
			// commentList at the same time.
			synchronized (CommentActivity.this) {
				if(!flag){
					// The servlet reply is parsed into a Comment whose return code decides the
					// outcome; a null parse shows nothing.
					comment = SMHappyClientTools.getReturnCommentStatusInformation(SMHappyClientTools.commentPicture(name,params[0],params[1]));
				}else{
					comment = SMHappyClientTools.getReturnCommentStatusInformation(SMHappyClientTools.commentVideo(name,params[0],params[1]));
				}
				if(comment!=null){
					String code = comment.getReturnCode();
					String message = comment.getReturnMessage();
					// On success the returned Comment gets the sent text and user name and is
					// inserted at index 0, so the newest comment is shown first. Codes other than
					// the two checked here show no message.
					if(ConstValues.SUCCESS_CODE.equals(code)){
						comment.setContent(params[0]);
						comment.setUserName(name);
						showToast(mainHandler,message);
						commentList.add(0,comment);
						fillAdapter(mainHandler);
						dismissDialog(mainHandler);
					}else if(ConstValues.COMMENT_PIC_FAIL_CODE.equals(code)){
						showToast(mainHandler,message);
					}
				}
				return null;
			}
		}

		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				// 关闭提示进展条框
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
    class LoadDataAsync extends AsyncTask<Object, Integer, ArrayList<Comment>> {

    	@Override
    	protected void onPreExecute() {
    		try {
    			// 创建并显示“正在加载信息”的进展条框
    			progressDialog = new ProgressDialog(context);
    			progressDialog.setMessage(context.getResources()
    					.getString(R.string.loadding_comment));
    			progressDialog.show();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected ArrayList<Comment> doInBackground(Object... params) {
    		synchronized (CommentActivity.this) {
    			// flag picks the servlet, and the id is appended to its query string as given.
    			if(!flag){
    				list = SMHappyClientTools.getReturnCommentListInformation(SMHappyClientTools.post("imageLoadCommentServlet?Id="+params[0]));
    			}else{
    				list = SMHappyClientTools.getReturnCommentListInformation(SMHappyClientTools.post("videoLoadCommentServlet?Id="+params[0]));
    			}
    			// A null or empty list, or a first entry with content "0", shows the no-comment
    			// toast instead of filling the list.
    			if(list!=null&&list.size()>0&&!"0".equals(list.get(0).getContent())){
    				for (Comment comment : list) {
    					// A row with content "0" and user name "0" ends the list; the comments
    					// before it are shown.
    					if("0".equals(comment.getContent())&&"0".equals(comment.getUserName())){
    						break;
    					}
    					// Loaded comments are added after whatever commentList already holds.
    					commentList.add(comment);
					}
    				fillAdapter(mainHandler);
    			}else{ 
    				String noCommentMessage = getResources().getString(R.string.no_comment);
    			    showToast(mainHandler, noCommentMessage);
    			}
    		}
    		// onPostExecute ignores this return value; the list view is updated only through
    		// fillAdapter.
    		return commentList;
    	}

    	@Override
    	protected void onPostExecute(ArrayList<Comment> result) {
    		if (progressDialog != null) {
    			// 关闭提示进展条框
    			progressDialog.dismiss();
    		}
    		super.onPostExecute(result);
    	}
    }
}
