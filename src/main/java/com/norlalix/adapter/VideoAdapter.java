package com.norlalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norlalix.entity.Video;
import com.norlalix.session.Session;
import com.norlalix.share.SplashActivity;
import com.norlalix.tencent.share.TencentSplashActivity;
import com.norlalix.ui.CommentActivity;
import com.norlalix.ui.MainActivity;
import com.norlalix.ui.OriginVideoActivity;
import com.norlalix.ui.Play56VideoActivity;
import com.norlalix.ui.R;
import com.norlalix.util.SMHappyClientTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 首页面视频adapter
 */
public class VideoAdapter extends BaseAdapter {
    /** 默认数据 **/
    private int screenWidth = 0;// 屏幕宽度
    private Context context;// 当前上下文
    private LayoutInflater inflater;// 视图容器
    private ArrayList<Video> videoList = null;// 视频集合
    /**
     * Set to the current row's entry at each getView call. The listeners read the holder and the
     * list instead.
     */
    private Video video;
    private Session session;// 当前应用对象
    /** 弹出框 **/
    private int popupHeight;
    /**
     * Static and null until the first share click; the share listeners dismiss it through this
     * field.
     */
    public static PopupWindow popupWindow;// popupWindow
    /**
     * Re-inflated by initView whenever no popup is showing. The four share view fields below are
     * then looked up in it.
     */
    private LinearLayout shareVideoLayout;// 分享视频视图窗口
    private ImageView sinaImageView;// 新浪微博分享按钮
    private TextView sinaTextView;// 新浪微博分享
    private ImageView tencentImageView;// 腾讯微博分享按钮
    private TextView tencentTextView;// 腾讯微博分享

    /**
     * The stored "width" (0 when absent) picks the popup height. The application context must be a
     * Session, or the cast throws. Toasts here are made directly on the UI thread, so there is no
     * Handler.
     */
    public VideoAdapter(Context context, ArrayList<Video> videoList, SharedPreferences userSharedPreference) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.videoList = videoList;
        screenWidth = userSharedPreference.getInt("width", 0);
        session = (Session) context.getApplicationContext();
    }

    public int getCount() {
        return videoList.size();
    }

    public Object getItem(int position) {
        return videoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // 重写执行每一个item的方法
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        video = videoList.get(position);

        // Inflates and caches child views in a ViewHolder only for a new row; a recycled row takes
        // its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_picture_item, null);// 绑定布局文件
            // 初始化布局文件各组件
            holder.webView = (WebView) convertView.findViewById(R.id.webView);
            holder.subjectTextView = (TextView) convertView.findViewById(R.id.subject);
            holder.shareImageView = (ImageView) convertView.findViewById(R.id.shareImageView);
            holder.commentImageView = (ImageView) convertView.findViewById(R.id.commentImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 初始化视频数据
        if (video != null) {
            // The holder keeps copies because the listeners capture the holder. A null entry
            // leaves the previous strings in place.
            holder.videoImagePath = video.getVideoImagePath();
            holder.videoPath = video.getVideoPath();
            holder.videoText = video.getVideoText();
        }

        if (holder.videoImagePath != null) {
            holder.webView.loadUrl(holder.videoImagePath);// 添加图片
        }

        // 初始化标题
        holder.subjectTextView.setText(Html.fromHtml(holder.videoText == null ? "" : holder.videoText));
        // Makes anchors from the HTML title tappable. A null title shows as empty text.
        holder.subjectTextView.setMovementMethod(LinkMovementMethod.getInstance());// 添加标题中的链接点击事件

        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only finger-up acts. Returning true below consumes every touch on the preview.
                if ((view.getId() == R.id.webView) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    // A null path shows the format_wrong toast instead of opening anything.
                    if (holder.videoPath != null) {
                        // The checks run in order, so a path containing both .m3u8 and .flv still
                        // opens OriginVideoActivity.
                        if (holder.videoPath.contains(".m3u8")) {
                            Intent originIntent = new Intent(context, OriginVideoActivity.class);
                            originIntent.putExtra("originVideo", holder.videoPath);
                            context.startActivity(originIntent);
                        } else if (!holder.videoPath.contains(".flv")) {
                            // A path without .flv is appended to the formatFlv string resource to
                            // make a page URL. That URL is resolved off the UI thread, and
                            // onPostExecute acts on the result.
                            new ParseFlvAsync().execute(context.getResources().getString(R.string.formatFlv)
                                + holder.videoPath);
                        } else {
                            // A path already containing .flv is handed straight to the player
                            // under the same "56videoPath" key that ParseFlvAsync uses.
                            Intent originIntent = new Intent(context, Play56VideoActivity.class);
                            originIntent.putExtra("56videoPath", holder.videoPath);
                            context.startActivity(originIntent);
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.format_wrong),
                            Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            }
        });

        // 点击分享视频
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After initView, the share fields point at the current popup's views. The
                // listeners below re-bind them to this row.
                initView();// 初始化分享视频窗口

                sinaImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 隐藏分享窗口
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // 执行登陆新浪微博操作
                        saveData("", videoList.get(position).getVideoTextWeiBo(), videoList.get(position).getVideoText());
                        context.startActivity(new Intent(context, SplashActivity.class));
                    }
                });

                sinaTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 隐藏分享窗口
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // 执行登陆新浪微博操作
                        saveData("", videoList.get(position).getVideoTextWeiBo(), videoList.get(position).getVideoText());
                        context.startActivity(new Intent(context, SplashActivity.class));
                    }
                });

                // Same steps as the first target, but TencentSplashActivity is started.
                tencentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 隐藏分享窗口
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // 执行登陆腾讯微博操作
                        saveData("", videoList.get(position).getVideoTextWeiBo(), videoList.get(position).getVideoText());
                        context.startActivity(new Intent(context, TencentSplashActivity.class));
                    }
                });

                tencentTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 隐藏分享窗口
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // 执行登陆腾讯微博操作
                        saveData("", videoList.get(position).getVideoTextWeiBo(), videoList.get(position).getVideoText());
                        context.startActivity(new Intent(context, TencentSplashActivity.class));
                    }
                });
            }
        });

        // 点击评论
        holder.commentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoID = videoList.get(position).getId();
                Intent intent = new Intent();
                intent.putExtra("flag", "Video");
                // The id goes under a key written in Chinese with flag "Video". The receiver must
                // use the exact same key to read it.
                intent.putExtra("视频ID", videoID);
                intent.setClass(context, CommentActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    // 为popupWindow加载布局文件与相关属性
    protected void initView() {
        // An open MainActivity menu popup is dismissed first.
        PopupWindow menuPopupWindow = MainActivity.menuPopupWindow;
        if ((menuPopupWindow != null) && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }

        // A popup already showing is kept as is. Otherwise a new one is inflated and its views
        // looked up.
        if (popupWindow != null && popupWindow.isShowing()) {
        } else {
            shareVideoLayout = (LinearLayout) inflater.inflate(R.layout.share_video, null);
            // A stored width of 320 gives a 60 px popup, 480 gives 95, and a missing width (0)
            // gives 60.
            if (screenWidth < 400) {
                popupHeight = 60;
            } else {
                popupHeight = 95;
            }
            popupWindow = new PopupWindow(shareVideoLayout, ViewGroup.LayoutParams.FILL_PARENT, popupHeight);
            popupWindow.showAtLocation(shareVideoLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupWindow.showAsDropDown(shareVideoLayout);

            sinaImageView = (ImageView) shareVideoLayout.findViewById(R.id.sinaImageView);
            sinaTextView = (TextView) shareVideoLayout.findViewById(R.id.sinaTextView);
            tencentImageView = (ImageView) shareVideoLayout.findViewById(R.id.tencentImageView);
            tencentTextView = (TextView) shareVideoLayout.findViewById(R.id.tencentTextView);
        }
    }

    // 保存点击事件中的链接、签名等
    private void saveData(String videoPath, String videoText, String videoTitle) {
        // The title is stored exactly as given. The video title is replaced by getLinkAddress's
        // result only when it contains an anchor end tag, and a null video title is stored as
        // null.
        session.setUri("uri", videoPath);
        session.setTitle("title", videoText);

        if (videoTitle != null && videoTitle.contains("</a>")) {
            videoTitle = SMHappyClientTools.getLinkAddress(videoTitle);
        }
        session.setVideoTitle("videoTitle", videoTitle);
    }

    /**
     * ListView中视频组件
     */
    public final class ViewHolder {
        public WebView webView;
        public ImageView shareImageView, commentImageView;
        public TextView subjectTextView;
        /**
         * Start empty and are overwritten on each bind; the closures read them when an event
         * fires.
         */
        public String videoImagePath = "", videoPath = "", videoText = "";
    }

    public ArrayList<Video> getVideoList() {
        return videoList;
    }

    /**
     * Replaces the list reference; later getCount, getView and listener calls use the new list.
     */
    public void setVideoList(ArrayList<Video> videoList) {
        this.videoList = videoList;
    }

    /**
     * Takes one URL in params[0] and yields a playable address, or an empty string on any failure.
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, where the
     * activity or the toast is started.
     */
    private class ParseFlvAsync extends AsyncTask<Object, Integer, String> {
        @Override
        protected String doInBackground(Object... params) {
            String url = params[0].toString();
            String responseString = "";
            // An empty URL skips the request and leads to the format_wrong toast.
            if ((url != null) && (url.length() > 0)) {
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("accept", "*/*");
                httpget.setHeader("user-agent", "windows");
                // A new client is made for each call. Its connection manager is shut down in
                // finally, whether the request succeeded or threw.
                DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
                try {
                    HttpResponse httpresponse = defaulthttpclient.execute(httpget);
                    // Only a 200 status reads the body, as UTF-8. Any other status leaves the
                    // empty string.
                    if (httpresponse.getStatusLine().getStatusCode() == 200) {
                        responseString = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                    }
                } catch (ClientProtocolException e) {
                    responseString = "";
                    e.printStackTrace();
                } catch (IOException e) {
                    responseString = "";
                    e.printStackTrace();
                } finally {
                    defaulthttpclient.getConnectionManager().shutdown();
                }
            } else {
                responseString = "";
            }

            // The body must contain "a.flv?key=" to be treated as a video page. Otherwise the
            // result is empty.
            if (responseString != null && !"".equals(responseString) && responseString.contains("a.flv?key=")) {
                String match = "http://.*?\"";
                Pattern pattern = Pattern.compile(match);
                Matcher matcher = pattern.matcher(responseString);
                if (matcher.find()) {
                    responseString = matcher.group();
                    if (responseString != null && responseString.length() > 0) {
                        responseString = responseString.replace("\"", "");
                    }
                } else {
                    responseString = "";
                }
            } else {
                // 页面中没有flv地址：不是视频地址
                responseString = "";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String string) {
            // A non-empty address opens Play56VideoActivity. An empty one shows the format_wrong
            // toast.
            if (string != null && !"".equals(string)) {
                Intent originIntent = new Intent(context, Play56VideoActivity.class);
                originIntent.putExtra("56videoPath", string);
                context.startActivity(originIntent);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.format_wrong), Toast.LENGTH_SHORT)
                    .show();
            }

            super.onPostExecute(string);
        }
    }
}
