/*
 * Lets the user write and post a microblog status using the saved OAuth token pair. The text
 * starts as the session's video title or, failing that, its title. A counter checks it against a
 * 140-character limit, and a preview image is fetched from the session uri. Tapping the share
 * button checks the network and the text, shows a progress dialog and runs UpdateStatusThread on a
 * new thread. That thread picks a text, video or picture post, reads the reply's msg field and
 * reports through the handle Handler, which clears the form, shows a toast and closes the
 * activity.
 */
package com.norlalix.tencent.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlalix.session.Session;
import com.norlalix.share.common.StringUtils;
import com.norlalix.ui.OriginPictureActivity;
import com.norlalix.ui.R;
import com.norlalix.util.SMHappyClientTools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 腾讯微博主类
 * 
 */
public class TencentShareMainActivity extends Activity {

    /**
     * Read once in initView from the same userPreferences keys that TencentSplashActivity writes;
     * it is an empty string when no pair was saved.
     */
    private String accessToken;

    private String accessSecret;

    private Context context;

    private ImageView shareImageView;

    private EditText contentEditText;

    private SharedPreferences userSharedPreferences;

    /**
     * Image address from the session; when it is null or blank, UpdateStatusThread makes a post
     * without a picture. It is set to null once any post completes.
     */
    private String uri;

    private String title;

    /**
     * Takes precedence over title for the starting text, and its blankness also decides whether
     * UpdateStatusThread makes a text-only post.
     */
    private String videoTitle;

    private ProgressDialog dialog;

    private Drawable picture;

    private TextView wordCounterTextView;

    private ImageView imgView;

    private Session session;

    /**
     * Receives the outcome from UpdateStatusThread so that views are touched only on the main
     * thread. msg.what is 1 on success and -1 otherwise, and the analytics event is logged for
     * both outcomes.
     */
    Handler handle = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            uri = null;
            contentEditText.setText("");
            imgView.setBackgroundDrawable(null);
            MobclickAgent.onEvent(context, "doShare");
            if (msg.what > 0) {
                Toast.makeText(context, "微博分享成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, "微博分享失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    Handler endSessionHandle = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView and its layout set
        // after it; the window throws if the request comes after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sharemain);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {

        context = this;
        // Casts the application object, so the app's Application class must be Session or this
        // throws ClassCastException.
        session =(Session) context.getApplicationContext();
        userSharedPreferences = getSharedPreferences("userPreferences", Activity.MODE_PRIVATE);
        uri = session.getUri("uri");
        title = session.getTitle("title");
        videoTitle = session.getVideoTitle("videoTitle");
        accessToken = userSharedPreferences.getString("tencent_token", "");
        accessSecret = userSharedPreferences.getString("tencent_secret", "");
        shareImageView = (ImageView) findViewById(R.id.Button01);
        imgView = (ImageView) this.findViewById(R.id.share_image);
        wordCounterTextView = (TextView) this.findViewById(R.id.share_word_counter);
        contentEditText = (EditText) findViewById(R.id.share_content);
        // Example: videoTitle "" with title null leaves the field empty, which isChecked then
        // rejects as blank.
        if (videoTitle != null && !"".equals(videoTitle)) {
            contentEditText.setText(videoTitle);
        } else {
            contentEditText.setText(title == null ? "" : title);
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("分享中...");
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first, so a user who is offline sees only the network
                // toast, even when the text is invalid.
                if (!SMHappyClientTools.hasNetwork(context)) {
                    Toast.makeText(context, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
                } else if (isChecked()) {
                    dialog.show();
                    // The post does network work, so it runs on its own thread; the result comes
                    // back through handle.
                    Thread thread = new Thread(new UpdateStatusThread());
                    thread.start();
                }

            }
        });

        // All three callbacks recount. beforeTextChanged still sees the old text, so the counter
        // ends on the value from afterTextChanged.
        TextWatcher watcher = new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCountSet();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textCountSet();
            }

            @Override
            public void afterTextChanged(Editable s) {
                textCountSet();
            }
        };
        contentEditText.addTextChangedListener(watcher);
        textCountSet();
        // The preview image is loaded from the uri off the main thread and shown when it arrives.
        new AsyncTask<String, Integer, Drawable>() {
            @Override
            protected Drawable doInBackground(String... params) {
                return SMHappyClientTools.loadImageFromNetwork(params[0]);
            }

            @Override
            protected void onPostExecute(Drawable result) {
                picture = result;
                imgView.setBackgroundDrawable(picture);
            }
        }.execute(uri);
        // This null check comes after the preview load above, which also uses imgView.
        if (imgView != null) {
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OriginPictureActivity.class);
                    intent.putExtra("picturePath", uri);
                    // Only a uri ending in gif, such as ".../a.gif", adds the gif type; a null uri
                    // still opens the viewer, with a null picturePath.
                    if(uri != null && uri.endsWith("gif")){
                        intent.putExtra("type", "gif");
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics agent can time each visit to this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Shows the length while it is within 140 and the negative overflow beyond that. For example,
     * 140 characters shows "140" in black and 150 shows "-10" in red. The length counts Java
     * chars.
     */
    private void textCountSet() {
        String textContent = contentEditText.getText().toString();
        int currentLength = textContent.length();
        if (currentLength <= 140) {
            wordCounterTextView.setTextColor(Color.BLACK);
            wordCounterTextView.setText(String.valueOf(textContent.length()));
        } else {
            wordCounterTextView.setTextColor(Color.RED);
            wordCounterTextView.setText(String.valueOf(140 - currentLength));
        }
    }

    /**
     * 校验
     */
    private boolean isChecked() {
        // Blank text or text over 140 characters blocks the post with a toast. For example, 143
        // characters reports an excess of 3. This uses the same limit as textCountSet.
        boolean ret = true;
        if (StringUtils.isBlank(contentEditText.getText().toString())) {
            Toast.makeText(context, "说点什么吧", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (contentEditText.getText().toString().length() > 140) {
            int currentLength = contentEditText.getText().toString().length();
            Toast.makeText(context, "已超出" + (currentLength - 140) + "字", Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    class UpdateStatusThread implements Runnable 
    {
        @Override
        public void run() {
            // Stays -1 unless the reply parses and its msg equals "ok", so any exception,
            // including one from the Weibo calls, is reported as failure.
            int what = -1;
            String result = "";
            // 发表微博
            Weibo weibo = new Weibo();
            try {
                // A string resource is appended after validation, so the posted text can be longer
                // than the 140 characters isChecked allowed.
                String msg = contentEditText.getText().toString() + getResources().getString(R.string.sort);
                // Text only when there is no image and no video title, whether empty or never set.
                if (StringUtils.isBlank(uri) && StringUtils.isBlank(videoTitle)) {
                    result = weibo.add(context, accessToken, accessSecret, "json",
                            msg, SMHappyClientTools.getPhoneIP());

                } else if (StringUtils.isBlank(uri) && title != null && !"".equals(title)) {
                    result = weibo.addWithVideo(context, accessToken, accessSecret,
                            "json", msg, SMHappyClientTools.getPhoneIP(),title);

                } else if (!StringUtils.isBlank(uri)) {
                    // 图片
                    result = weibo.addWithPic(context, accessToken, accessSecret, "json",
                            msg, SMHappyClientTools.getPhoneIP(), uri);
                }
                
                try {
                    JSONObject json = new JSONObject(result);
                    String msgRet = json.getString("msg");
                    if ("ok".equals(msgRet)) {
                        what = 1;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent from the worker thread. handle was built during field initialisation on the
            // main thread, so handleMessage runs there.
            handle.sendEmptyMessage(what);
        }
    }

}
