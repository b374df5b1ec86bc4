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

import com.norlalix.adapter.PictureAdapter;
import com.norlalix.entity.Picture;
import com.norlalix.util.SMHappyClientTools;

import java.util.ArrayList;

/**
 * Picture list that loads further pages when the user scrolls to the loading footer.
 */
public class PictureActivity extends Activity {

	private Context context;
	private ListView pictureListView;
	/**
	 * Holds every picture loaded so far; pages are appended, and the adapter gets a copy.
	 */
	private ArrayList<Picture> pictureList = new ArrayList<Picture>();

	private Handler mainHandler;
	/**
	 * Index of the last visible row, kept by onScroll and compared with the adapter count to
	 * detect the bottom.
	 */
	private int lastIndex = 0;

	private LayoutInflater inflater;

	private PictureAdapter adapter;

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
		// Bound to the main looper so fillAdapter can post list updates from the loading thread.
		mainHandler = new Handler(getMainLooper());
		inflater = LayoutInflater.from(context);
		// The loading footer: added while a page loads and removed when the data ends.
		loadView = inflater.inflate(R.layout.loaddata, null);
		pictureListView = (ListView) findViewById(R.id.pictureListView);
		// Hidden until the first list reaches the adapter.
		pictureListView.setVisibility(View.GONE);
		pictureListView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on a scroll state change while no page is loading and the last visible row
				// equals the adapter count; because the footer is the extra last row, that means
				// the footer is on screen. Later pages ask for start lastIndex and end 6.
				if (adapter != null && dataFlag && !loading
						&& lastIndex == adapter.getCount()) {
					// Removed first because onPreExecute adds it again; otherwise it would be
					// added twice.
					pictureListView.removeFooterView(loadView);
					new LoadDataAsync().execute(String.valueOf(lastIndex),
							String.valueOf(6));
				}

			}

			// Example: first visible row 3 with 5 rows visible gives lastIndex 7.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 记录最后一个可见项的位置
				lastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	private void fillAdapter(Handler handler,
			final ArrayList<Picture> list) {
		// Posted because the adapter and views may only be touched on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The first non-empty list creates and sets the adapter; later ones replace its
				// list.
				if (adapter == null) {
					adapter = new PictureAdapter(context, list,
							userSharedPreference);
					pictureListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					pictureListView.setVisibility(View.VISIBLE);

				} else {
					adapter.setPictureList(list);
					adapter.notifyDataSetChanged();
					pictureListView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 异步加载图片列表
	 * 
	 */
	class LoadDataAsync extends AsyncTask<Object, Integer, ArrayList<Picture>> {

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the task starts, so a scroll cannot start a second
			// load.
			loading = true;
			try {
				// On older Android versions addFooterView throws once an adapter is set; the load
				// then goes on without the footer.
				pictureListView.addFooterView(loadView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Picture> doInBackground(Object... params) {
			// Serializes overlapping page loads so that pictureList is not appended to by two tasks
			// at once.
			synchronized (PictureActivity.this) {
				ArrayList<Picture> list = SMHappyClientTools
						.getReturnPictureInformation(SMHappyClientTools
								.post("pictureServlet?start="
										+ params[0] + "&end=" + params[1]));
				// An empty or null page adds nothing and leaves dataFlag true.
				if (list != null && list.size() > 0) {
					for (Picture picture : list) {
						// A record whose four fields are all "0" marks the end of the data;
						// records before it in the same page are still shown.
						if ("0".equals(picture.getImagePath())
								&& "0".equals(picture.getImageText())
								&& "0".equals(picture.getSmallImagePath())
								&& "0".equals(picture.getType())) {
							dataFlag = false;
							break;
						} else {
							pictureList.add(picture);
						}
					}
				}
				if (pictureList != null && pictureList.size() > 0) {
					// A copy is passed because the UI thread reads the list later while this
					// thread may keep appending to pictureList.
					ArrayList<Picture> cloneList=(ArrayList<Picture>)pictureList.clone();
					fillAdapter(mainHandler, cloneList);
				}
			}
			return dataFlag ? pictureList : null;

		}

		@Override
		protected void onPostExecute(ArrayList<Picture> result) {
			// Cleared only after the load, so the next bottom scroll may start another page.
			loading = false;
			// A null result means the end marker arrived, so the loading footer is removed.
			if (result == null && adapter != null) {
				pictureListView.removeFooterView(loadView);
			}
			super.onPostExecute(result);
		}
	}

}
