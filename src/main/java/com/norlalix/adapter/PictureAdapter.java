/*
 * Feeds a list of Picture entries into list rows. Each row shows a thumbnail in a WebView, an HTML
 * title with tappable links, and share and comment buttons. getView binds a new or recycled row
 * through a ViewHolder and attaches listeners that capture that row's position and holder.
 * Touching the thumbnail or choosing a share target first writes the image path and title into the
 * application Session through saveData, then starts the matching activity. Saving downloads the
 * image on a background thread and reports the result through a Handler on the main looper. The
 * share popup is a static field, so every instance of this class shares it.
 */
package com.norlalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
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

import com.norlalix.entity.Picture;
import com.norlalix.session.Session;
import com.norlalix.share.SplashActivity;
import com.norlalix.tencent.share.TencentSplashActivity;
import com.norlalix.ui.CommentActivity;
import com.norlalix.ui.MainActivity;
import com.norlalix.ui.OriginPictureActivity;
import com.norlalix.ui.R;
import com.norlalix.util.SMHappyClientTools;

import java.io.File;
import java.util.ArrayList;

/**
 * 首页面图片adapter
 */
public class PictureAdapter extends BaseAdapter {
    /** 默认数据 **/
    private int screenWidth = 0;// 屏幕宽度
    private Context context;// 当前上下文
    private Handler mainHandler;
    private LayoutInflater inflater;// 视图容器
    private ArrayList<Picture> pictureList = null;// 图片集合
    /**
     * Set to the current row's entry at the start of each getView call. The listeners do not read
     * it; they read the holder and the list.
     */
    private Picture picture;
    private Session session;// 当前应用对象
    /** 弹出框 **/
    private int popupHeight;
    /**
     * Static, so save2Album and the popup's listeners all reach the same popup. It is null until
     * the first share click calls initView.
     */
    public static PopupWindow popupWindow;// popupWindow
    /**
     * These popup views are looked up again by initView each time a new popup is inflated. That is
     * why getView's share listener wires them only after calling initView.
     */
    private LinearLayout sharePictureLayout;// 分享图片视图窗口
    private ImageView sinaImageView;// 新浪微博分享按钮
    private TextView sinaTextView;// 新浪微博分享
    private ImageView tencentImageView;// 腾讯微博分享按钮
    private TextView tencentTextView;// 腾讯微博分享
    private ImageView saveImageView;// 保存图片按钮
    private TextView saveTextView;// 保存图片

    /**
     * The screen width saved under "width" (0 when absent) later picks the popup height. The
     * application context is cast to Session, so it must be one or a ClassCastException is thrown.
     * The Handler is bound to the main looper so the download thread can post toasts.
     */
    public PictureAdapter(Context context, ArrayList<Picture> pictureList, SharedPreferences userSharedPreference) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pictureList = pictureList;
        screenWidth = userSharedPreference.getInt("width", 0);
        mainHandler = new Handler(context.getMainLooper());
        session = (Session) context.getApplicationContext();
    }

    public int getCount() {
        return pictureList.size();
    }

    public Object getItem(int position) {
        return pictureList.get(position);
    }

    /**
     * The id is just the position, so ids change whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    // 重写执行每一个item的方法
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        picture = pictureList.get(position);

        // A null convertView means there is no recycled row to reuse. The layout is inflated and
        // its children are cached in a ViewHolder stored as the view's tag; a recycled row takes
        // the holder back from its tag.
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

        // 初始化图片
        if (picture != null) {
            // The strings are copied into the holder because the listeners below capture the
            // holder. A null entry leaves whatever strings the holder already had.
            holder.smallImagePath = picture.getSmallImagePath();
            holder.imagePath = picture.getImagePath();
            holder.imageText = picture.getImageText();
        }

        if (holder.smallImagePath != null) {
            holder.webView.loadUrl(holder.smallImagePath);
        }

        // 初始化标题
        holder.subjectTextView.setText(Html.fromHtml(holder.imageText == null ? "" : holder.imageText));// 添加标题
        // LinkMovementMethod makes the anchors that Html.fromHtml produced respond to taps. A null
        // title renders as empty text.
        holder.subjectTextView.setMovementMethod(LinkMovementMethod.getInstance());// 添加标题中的链接点击事件

        // Listeners are set again on every bind, replacing the ones from the row's previous
        // position, so each closure sees the current position and holder.
        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the finger-up event opens the full image. Returning true consumes every
                // touch, so the WebView's own touch handling never runs for the thumbnail.
                if ((view.getId() == R.id.webView) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    // saveData runs before the activity starts, so the Session already holds this
                    // row's path and title.
                    saveData(holder.imagePath, holder.imageText);// 保存点击事件中的链接、签名等
                    Intent originIntent = new Intent(context, OriginPictureActivity.class);
                    originIntent.putExtra("picturePath", holder.imagePath);
                    // Id and type come from the list at the captured position, not from the
                    // holder.
                    originIntent.putExtra("pictureID", pictureList.get(position).getId());
                    originIntent.putExtra("type", pictureList.get(position).getType());
                    context.startActivity(originIntent);
                }

                return true;
            }
        });

        // 点击分享图片
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initView either keeps a popup already on screen or builds a new one. Either way,
                // the share and save fields then point at the current popup's views. The listeners
                // below re-bind those views to this row, overriding whichever row set them last.
                initView();// 初始化分享图片窗口

                // Each share target dismisses the popup, stores this row's data in the Session and
                // starts SplashActivity. A target's image and text views do the same thing.
                sinaImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 隐藏分享窗口
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // 执行登陆新浪微博操作
                        saveData(holder.imagePath, holder.imageText);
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
                        saveData(holder.imagePath, holder.imageText);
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
                        saveData(holder.imagePath, holder.imageText);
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
                        saveData(holder.imagePath, holder.imageText);
                        context.startActivity(new Intent(context, TencentSplashActivity.class));
                    }
                });

                saveImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both save views download this row's image into a file named from the
                        // entry's id and type.
                        save2Album(holder.imagePath, pictureList.get(position).getId(), pictureList.get(position)
                            .getType());
                    }
                });

                saveTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        save2Album(holder.imagePath, pictureList.get(position).getId(), pictureList.get(position)
                            .getType());
                    }
                });
            }
        });

        // 点击评论
        holder.commentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pictureID = pictureList.get(position).getId();
                Intent intent = new Intent();
                intent.putExtra("flag", "Picture");
                // CommentActivity gets the item kind under "flag" and the id under a key written
                // in Chinese. The key must match exactly for the id to be read.
                intent.putExtra("图片ID", pictureID);
                intent.setClass(context, CommentActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    // 为popupWindow加载布局文件与相关属性
    protected void initView() {
        // An open menu popup from MainActivity is dismissed before the share popup is handled.
        PopupWindow menuPopupWindow = MainActivity.menuPopupWindow;
        if ((menuPopupWindow != null) && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }

        // When a share popup is already showing, nothing is rebuilt and the view fields keep
        // pointing at it. Otherwise a fresh layout is inflated, shown, and its views are looked
        // up.
        if (popupWindow != null && popupWindow.isShowing()) {
        } else {
            sharePictureLayout = (LinearLayout) inflater.inflate(R.layout.share_picture, null);
            // The height is a fixed pixel count chosen by width: a stored width of 320 gives 60,
            // 480 gives 95, and a missing width (0) gives 60.
            if (screenWidth < 400) {
                popupHeight = 60;
            } else {
                popupHeight = 95;
            }
            popupWindow = new PopupWindow(sharePictureLayout, ViewGroup.LayoutParams.FILL_PARENT, popupHeight);
            popupWindow.showAtLocation(sharePictureLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupWindow.showAsDropDown(sharePictureLayout);

            sinaImageView = (ImageView) sharePictureLayout.findViewById(R.id.sinaImageView);
            sinaTextView = (TextView) sharePictureLayout.findViewById(R.id.sinaTextView);
            tencentImageView = (ImageView) sharePictureLayout.findViewById(R.id.tencentImageView);
            tencentTextView = (TextView) sharePictureLayout.findViewById(R.id.tencentTextView);

            saveImageView = (ImageView) sharePictureLayout.findViewById(R.id.saveImageView);
            saveTextView = (TextView) sharePictureLayout.findViewById(R.id.saveTextView);
        }
    }

    /**
     * ListView中图片组件
     */
    public final class ViewHolder {
        public WebView webView;
        public ImageView shareImageView, commentImageView;
        public TextView subjectTextView;
        /**
         * The strings start empty rather than null and are overwritten on each bind. The getView
         * closures read them only when an event fires.
         */
        public String smallImagePath = "", imagePath = "", imageText = "";
    }

    public ArrayList<Picture> getPictureList() {
        return pictureList;
    }

    /**
     * Replaces only the list reference; getCount, getView and the listeners read the new list from
     * their next call.
     */
    public void setPictureList(ArrayList<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * Posting to the handler lets a background thread show a toast, because the Runnable then runs
     * on the handler's looper thread.
     */
    private void showToast(Handler handler, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存图片到相册
     * 
     * @param imagePath
     *            图片地址
     */
    private void save2Album(final String imagePath, final String id, final String type) {
        // 隐藏分享窗口
        if (popupWindow.isShowing()) {
            // The popup is dismissed on the calling thread before the worker starts.
            popupWindow.dismiss();
        }

        // The download and file check run on a new thread, keeping network and file I/O off the UI
        // thread. Any download exception is only printed; success is then judged by whether the
        // file exists.
        new Thread(new Runnable() {
            public void run() {
                String path = SMHappyClientTools.getSDPath();
                // When getSDPath returns null, nothing is downloaded and the sdcard_wrong message
                // is shown.
                if (path != null) {
                    try {
                        // The target joins path, "share_", id, a dot and type. For example, path
                        // /sdcard/, id 12 and type jpg give /sdcard/share_12.jpg. The path is used
                        // as a prefix, so it needs a trailing separator to put the file inside
                        // that folder.
                        SMHappyClientTools.downloadImage(imagePath, path + "share_" + id + "." + type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A file left by an earlier save with the same id and type also counts as
                    // success.
                    File file = new File(path + "share_" + id + "." + type);
                    if (file.exists()) {
                        showToast(mainHandler, context.getResources().getString(R.string.save_success));
                    } else {
                        showToast(mainHandler, context.getResources().getString(R.string.save_failure));
                    }
                } else {
                    showToast(mainHandler, context.getResources().getString(R.string.sdcard_wrong));
                }
            }
        }).start();
    }

    // 保存点击事件中的链接、签名等
    private void saveData(String imagePath, String imageText) {
        // The image path goes under uri and the title under title, so the viewer and share
        // activities can read them from the Session. A title containing an anchor end tag is
        // replaced by what getLinkAddress returns; a null title is stored as null.
        session.setUri("uri", imagePath);

        if (imageText != null && imageText.contains("</a>")) {
            imageText = SMHappyClientTools.getLinkAddress(imageText);
        }

        session.setTitle("title", imageText);
        // Clearing videoTitle replaces any value that a video share left in the Session.
        session.setVideoTitle("videoTitle", "");
    }
}
