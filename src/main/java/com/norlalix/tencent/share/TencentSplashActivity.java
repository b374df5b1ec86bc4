/*
 * Opens the share screen directly when a token pair is already saved, and otherwise runs an OAuth
 * sign-in first. The sign-in fetches a request token in the background and opens
 * TencentWebViewActivity on the authorize URL with request code 1. It then waits for a verifier in
 * the result. The request token pair is kept in fields between these steps because the verifier is
 * exchanged together with it for the access token pair. That pair is saved to userPreferences,
 * where TencentShareMainActivity reads it.
 */
package com.norlalix.tencent.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.norlalix.share.common.StringUtils;

import java.util.Map;

/***
 * 腾讯微博授权主类
 * 
 */
public class TencentSplashActivity extends Activity {

    private Context context;

    private SharedPreferences userSharedPreferences;
    
    private SharedPreferences.Editor editor;

    private String accessToken;

    private String accessTokenSecret;

    private String requestToken;

    private String requestTokenSecret;

    private String verifier;
    
    /**
     * Set to the newest instance in initView and never cleared in this class.
     */
    public static TencentSplashActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        context = this;
        instance = this;
        userSharedPreferences = getSharedPreferences("userPreferences", Activity.MODE_PRIVATE);
        accessToken = userSharedPreferences.getString("tencent_token", "");
        accessTokenSecret = userSharedPreferences.getString("tencent_secret", "");
        // Both halves must be non-blank to skip sign-in; a pair with either half missing goes
        // through OAuth again.
        if (!StringUtils.isBlank(accessToken) && !StringUtils.isBlank(accessTokenSecret)) {
            startActivity(new Intent(context, TencentShareMainActivity.class));
            finish();
        } else {
            startOAuthView();
        }
    }

    private void startOAuthView() {
        final String urlStr = "https://open.t.qq.com/cgi-bin/authorize";
        // Fetches the request token off the main thread; its pair must be kept for
        // exchanging the verifier later.
        new AsyncTask<Object, Integer, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Object... params) {
                Weibo weibo = new Weibo();
                return weibo.getRequestToken(context);
            }

            @Override
            protected void onPostExecute(Map<String, String> map) {
                // The map comes from Weibo.getRequestToken. Its oauth_token goes into the
                // authorize URL, and both parts are kept for getAccessToken.
                requestToken = map.get("oauth_token");
                requestTokenSecret = map.get("oauth_token_secret");
                String authoriseParams = "oauth_token=" + requestToken;
                Intent intent = new Intent(context, TencentWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("urlStr", urlStr + "?" + authoriseParams);
                intent.putExtra("flag", false);
                intent.putExtras(bundle);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        }.execute();
    }

    private void saveData() {
        editor = userSharedPreferences.edit();
        editor.putString("tencent_token", accessToken);
        editor.putString("tencent_secret", accessTokenSecret);
        // commit completes before the share activity is started, so its initView reads the new
        // pair.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 returning result code 1 carries a verifier. When that verifier is blank,
        // the activity stays open and nothing further starts.
        if (requestCode == 1 && resultCode == 1) {
            verifier = data.getExtras().getString("verifier");
            if (!StringUtils.isBlank(verifier)) {
                getAccessToken();
            }
        } else {
            // Backing out of the sign-in page leaves nothing to show here.
            finish();
        }
    }

    protected void getAccessToken() {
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
                // Only the token half is checked. When it is blank, nothing is saved and the
                // activity stays open.
                if (!StringUtils.isBlank(accessToken)) {
                    saveData();
                    startActivity(new Intent(context, TencentShareMainActivity.class));
                    finish();
                }
            }
        }.execute();
    }

}
