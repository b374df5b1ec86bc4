/*
 * Shows jokes as a paged list and switches to a full-text view when one is tapped. The first page
 * is requested with start "0" and end "16". Later pages use the last visible index as start and
 * "8" as end, once the user scrolls onto the loading footer. Each LoadDataAsync appends the parsed
 * jokes to jokeList and gives the adapter a copy on the main thread. dataFlag and loading decide
 * whether another page may be requested.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalix.adapter.JokeAdapter;
import com.norlalix.entity.Joke;
import com.norlalix.util.SMHappyClientTools;

import java.util.ArrayList;

public class JokeActivity extends Activity {
	private static final String TAG = "JokeActivity";
	private Context context;
	public  static ListView jokeListView;
	private Handler mainHandler;
	private JokeAdapter adapter;
    private ArrayList<Joke> list;
	private View loadView;
    private LayoutInflater inflater;
    /**
     * Position of the last visible row, counting the footer; every scroll callback updates it.
     */
    private int lastIndex = 0;
    /**
     * Collects every page loaded so far; tap positions index straight into it.
     */
    private ArrayList<Joke> jokeList = new ArrayList<Joke>();
    private boolean dataFlag = true;// 提醒用户是否已加载完数据
    private boolean loading = false;// 正在加载一页时不再开始下一次加载
	public static TextView jokeContentTextView;
	private Animation left_out,right_in;
	public static Animation left_in,right_out;
	public static JokeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.joke);
		initView();
		new LoadDataAsync().execute("0", "16");

	}

	private void initView() {
		context = this;
		instance = this;
		jokeContentTextView = (TextView)findViewById(R.id.jokeContent);
		left_out = AnimationUtils.loadAnimation(this,
				R.anim.animation_left_out);
		left_in = AnimationUtils.loadAnimation(this,
				R.anim.animation_left_in);
		right_in = AnimationUtils.loadAnimation(this,
				R.anim.animation_right_in);
		right_out = AnimationUtils.loadAnimation(this,
				R.anim.animation_right_out);
	
		mainHandler = new Handler(getMainLooper());
		inflater = LayoutInflater.from(context);
		loadView = inflater.inflate(R.layout.loaddata, null);
		jokeListView = (ListView) findViewById(R.id.jokeListView);
		jokeListView.setVisibility(View.GONE);
		jokeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with rows 10 to 16 visible, firstVisibleItem 10 and visibleItemCount 7
				// give lastIndex 16.
				lastIndex = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null && dataFlag && !loading) {
					// Loading is triggered when the scroll state changes with the footer in view,
					// no page is loading and the end marker has not yet arrived.
					if (lastIndex == adapter.getCount()) {
						// The footer is removed first because onPreExecute adds it again, which
						// keeps just one footer on the list.
						jokeListView.removeFooterView(loadView);
						new LoadDataAsync().execute(String.valueOf(lastIndex),
								String.valueOf(8));
					}
				}
			}
		});
		jokeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Joke joke = null;
				// The bounds check skips taps on the footer, whose position equals
				// jokeList.size().
				if (position < jokeList.size()) {
					joke = jokeList.get(position);
				}
				if (joke != null) {
					// The list leaves with the left_out animation while the text view enters with
					// right_in.
					jokeListView.setVisibility(View.GONE);
					jokeListView.startAnimation(left_out);
					jokeContentTextView.setVisibility(View.VISIBLE);
					jokeContentTextView.setAnimation(right_in);
					jokeContentTextView.setText(joke.getContent());
				}
			}
		});

	}

	private void fillAdapter(Handler mHandler,final ArrayList<Joke> list) {
		mHandler.post(new Runnable() {

			public void run() {
				if (adapter == null) {
					adapter = new JokeAdapter(context, list);
					jokeListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					jokeListView.setVisibility(View.VISIBLE);
				} else {
					adapter.setJokeList(list);
					adapter.notifyDataSetChanged();
					jokeListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	class LoadDataAsync extends AsyncTask<Object, Integer, ArrayList<Joke>> {

		@Override
		protected void onPreExecute() {
			// This is set on the main thread before the background work starts, so scroll events
			// during the request start no second load.
			loading = true;
			try {
				jokeListView.addFooterView(loadView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Joke> doInBackground(Object... params) {
			synchronized (JokeActivity.this) {
					list = SMHappyClientTools.getReturnJokeInformation(SMHappyClientTools.post("jokeServlet?start="+params[0]+"&end="+params[1]));
					if(list!=null && list.size()>0 ){
						for (Joke joke : list) {
							if("0".equals(joke.getContent())&&"0".equals(joke.getSubject())){
								// The row "0"/"0" marks the end of the data: dataFlag turns off
								// further paging, the jokes before it are still shown and the
								// null result removes the footer.
								dataFlag = false;
								break;
							}
							jokeList.add(joke);
						}
					}
					// This runs even when the fetch returned nothing, so the pages already loaded
					// are handed to the adapter again.
					if (jokeList!=null && jokeList.size() > 0) {
					    // ArrayList.clone makes a shallow copy, so the adapter gets a list that
					    // later pages appended to jokeList do not change.
					    ArrayList<Joke> cloneList = (ArrayList<Joke>) jokeList.clone();
						fillAdapter(mainHandler, cloneList);
					}
			}
			// A failed fetch while dataFlag is still true returns a null list, which also removes
			// the footer in onPostExecute.
			return dataFlag ? list : null;
		}

		@Override
		protected void onPostExecute(ArrayList<Joke> result) {
			loading = false;
			if (result == null) {
				// A non-null result leaves the footer showing until the next scroll removes it
				// before loading.
				if (adapter != null) {
					jokeListView.removeFooterView(loadView);
				}
			}
			super.onPostExecute(result);
		}
	}
}
