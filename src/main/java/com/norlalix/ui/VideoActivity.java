package com.norlalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.norlalix.adapter.VideoAdapter;
import com.norlalix.entity.Video;
import com.norlalix.util.SMHappyClientTools;

import java.util.ArrayList;

public class VideoActivity extends Activity {

	private Context context;
	private ListView videoListView;
	/**
	 * Holds every video loaded so far; pages are appended, and the adapter gets a copy.
	 */
	private ArrayList<Video> videoList = new ArrayList<Video>();

	private Handler mainHandler;
	/**
	 * Index of the last visible row, kept by onScroll and compared with the adapter count to
	 * detect the bottom.
	 */
	private int lastIndex = 0;

	private LayoutInflater inflater;

	private VideoAdapter adapter;

	/**
	 * Set to false once the server sends the all-"0" end marker, which stops further page loads.
	 */
	private boolean dataFlag = true;

	/**
	 * True while a page is loading, so that more scroll state changes start no second load.
	 */
	private boolean loading = false;

	private View loadView;

	private SharedPreferences userSharedPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_picture);
		initView();
		// First page asks the server for start 0 and end 8.
		new LoadDataAsync().execute("0", "8");
	}

	private void initView() {
		context = this;
		userSharedPreference = getSharedPreferences("userPreferences",
				MODE_PRIVATE);
		mainHandler = new Handler(getMainLooper());
		inflater = LayoutInflater.from(context);
		loadView = inflater.inflate(R.layout.loaddata, null);
		videoListView = (ListView) findViewById(R.id.pictureListView);
		// Hidden until the first list reaches the adapter.
		videoListView.setVisibility(View.GONE);
		videoListView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on a scroll state change while no page is loading and the last visible row
				// equals the adapter count; because the footer is the extra last row, that means
				// the footer is on screen. Later pages ask for start lastIndex and end 6.
				if (adapter != null && dataFlag && !loading
						&& lastIndex == adapter.getCount()) {
					videoListView.removeFooterView(loadView);
					new LoadDataAsync().execute(String.valueOf(lastIndex),
							String.valueOf(6));
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 记录最后一个可见项的位置
				lastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	private void fillAdapter(Handler handler,
			final ArrayList<Video> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter == null) {
					adapter = new VideoAdapter(context, list,
							userSharedPreference);
					videoListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					videoListView.setVisibility(View.VISIBLE);

				} else {
					adapter.setVideoList(list);
					adapter.notifyDataSetChanged();
					videoListView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 异步加载视频列表
	 * 
	 */
	class LoadDataAsync extends AsyncTask<Object, Integer, ArrayList<Video>> {

		@Override
		protected void onPreExecute() {
			loading = true;
			try {
				videoListView.addFooterView(loadView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Video> doInBackground(Object... params) {
			// Serializes overlapping page loads so that videoList is not appended to by two tasks
			// at once.
			synchronized (VideoActivity.this) {
				ArrayList<Video> list = SMHappyClientTools
						.getReturnVideoInformation(SMHappyClientTools
								.post("videoServlet?start="
										+ params[0] + "&end=" + params[1]));
				if (list != null && list.size() > 0) {
					for (Video video : list) {
						// A record whose four fields are all "0" marks the end of the data;
						// records before it in the same page are still shown.
						if ("0".equals(video.getVideoImagePath())
								&& "0".equals(video.getVideoPath())
								&& "0".equals(video.getVideoText())
								&& "0".equals(video.getVideoTextWeiBo())) {
							dataFlag = false;
							break;
						} else {
							videoList.add(video);
						}
					}
				}
				if (videoList != null && videoList.size() > 0) {
					// A copy is passed because the UI thread reads the list later while this
					// thread may keep appending to videoList.
					ArrayList<Video> cloneList=(ArrayList<Video>)videoList.clone();
					fillAdapter(mainHandler, cloneList);
				}
			}
			return dataFlag ? videoList : null;

		}

		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			loading = false;
			// A null result means the end marker arrived, so the loading footer is removed.
			if (result == null && adapter != null) {
				videoListView.removeFooterView(loadView);
			}
			super.onPostExecute(result);
		}
	}

}
