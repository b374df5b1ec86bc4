/*
 * Shows a preference screen whose entries either open a mail draft or start an OAuth 1.0
 * authorization for one of two accounts. A click on a bind entry fetches a request token in an
 * AsyncTask and stores the token and its secret in the Session application object. It then opens a
 * web view activity on the authorization page. startSinaOAuthView uses the signpost consumer and
 * provider built for that click. startTencentOAuthView gets its token from Weibo and launches its
 * web view through the parent activity.
 */
package com.norlalix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.norlalix.session.Session;
import com.norlalix.share.WebViewActivity;
import com.norlalix.tencent.share.TencentWebViewActivity;
import com.norlalix.tencent.share.Weibo;

import java.util.Map;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class AboutActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener{
    private Context context;
    private Preference tishi_pre,mail_pre,install_new_version_pre,sina_bind_pre,tencent_bind_pre,qqqun_pre,access_declare_pre;
    /**
     * Both are rebuilt on each sina_bind_pre click and read by startSinaOAuthView.
     */
    private CommonsHttpOAuthConsumer httpOauthConsumer;
    private OAuthProvider httpOauthprovider;
    /**
     * The callback is passed with the request-token call, so the authorization page redirects to
     * it once the user approves.
     */
    private static final String callBackUrl = "app://MainActivity";
    /**
     * Only the Tencent task fills these, from its token map; the Sina flow keeps its tokens in
     * Session alone.
     */
    private String requestToken ,requestTokenSecret;

    /**
     * Holds the most recently created instance; it is set in onCreate and never cleared in this
     * class.
     */
    public static AboutActivity instance = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The preferences must be loaded before init, because init looks up each entry by key and
        // calls setTitle on the result at once.
        addPreferencesFromResource(R.xml.preferences);
        instance = this;
        init();
    }
    /* 初始化Preference*/
    private void init(){
        context = this;
        sina_bind_pre = findPreference("sina_bind_pre");
        sina_bind_pre.setTitle(getResources().getString(R.string.bangdingxinlang));
        
        tencent_bind_pre = findPreference("tencent_bind_pre");
        tencent_bind_pre.setTitle(getResources().getString(R.string.bangdingtengxun));
        
        install_new_version_pre = findPreference("install_new_version_pre");
        install_new_version_pre.setTitle(getResources().getString(R.string.banbenhao));
       
        qqqun_pre=findPreference("qqqun_pre");
        qqqun_pre.setTitle(getResources().getString(R.string.qqqun));
        
        tishi_pre = findPreference("tishi_pre");
        tishi_pre.setTitle(getResources().getString(R.string.tishi));
        
        mail_pre=findPreference("mail_pre");
        mail_pre .setTitle(getResources().getString(R.string.mail));

        access_declare_pre=findPreference("access_declare");
        access_declare_pre.setTitle(getResources().getString( R.string.access_declare));

        
        // Only these three entries get a click handler; the other four get titles only.
        sina_bind_pre.setOnPreferenceClickListener(this);
        tencent_bind_pre.setOnPreferenceClickListener(this);
       mail_pre.setOnPreferenceClickListener(this);
    }

    public boolean onPreferenceClick(Preference pref) {
        if("mail_pre".equals(pref.getKey())){
        	// ACTION_SENDTO with a mailto URI opens a draft in a mail app rather than sending
        	// anything.
        	Uri uri = Uri.parse("mailto:support@happyapp.example");  

        	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  

        	startActivity(intent); 
        }

        if("sina_bind_pre".equals(pref.getKey())){
        	// A new consumer and provider are built on every click, so a second click drops any
        	// token held by the previous pair.
        	httpOauthConsumer = new CommonsHttpOAuthConsumer(getResources().getString(R.string.app_sina_consumer_key),
        			getResources().getString(R.string.app_sina_consumer_secret) );
        	httpOauthprovider = new DefaultOAuthProvider(
        			"https://api.t.sina.com.cn/oauth/request_token",

        			"https://api.t.sina.com.cn/oauth/access_token",

        			"https://api.t.sina.com.cn/oauth/authorize");
        	startSinaOAuthView();
        }
        if ("tencent_bind_pre".equals(pref.getKey())) {
        	
        	startTencentOAuthView();
        }
   
        // Returning false tells the preference framework that the click was not consumed, so any
        // intent attached to the entry in XML still fires.
        return false;
    }
    
    /***********************************sina***********************************/
    private void startSinaOAuthView(){
        // Copying the fields into final locals keeps this task on the pair from its own click,
        // even if a later click replaces the fields.
        final CommonsHttpOAuthConsumer consumer = httpOauthConsumer;
        final OAuthProvider provider = httpOauthprovider;
        // retrieveRequestToken makes a network call, so it runs off the main thread; a failure is
        // shown to the user.
        new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    // signpost returns the authorization URL and leaves the request token and
                    // secret on the consumer, where onPostExecute reads them.
                    return provider.retrieveRequestToken(consumer, callBackUrl );
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String authUrl) {
                if (authUrl == null) {
                    Toast.makeText(context, R.string.network_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                ((Session) getApplication()).setRequestToken(consumer.getToken());
                ((Session) getApplication()).setRequestSecret(consumer.getTokenSecret());

                final Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("url", authUrl);
                bundle.putBoolean("flag", true);
                intent.putExtras(bundle);
                intent.setClass(context, WebViewActivity.class);
                AboutActivity.this.startActivity(intent);
            }
        }.execute();
    }
    
    /***********************************qq***********************************/

    private void startTencentOAuthView(){
        final String urlStr="https://open.t.qq.com/cgi-bin/authorize";
        // The request token comes over the network, so it is fetched off the main thread.
        new AsyncTask<Object, Integer, Map<String,String>>() {
            @Override
            protected Map<String,String> doInBackground(Object... params) {
                Weibo weibo = new Weibo();
                // A failed request-token call gives an empty map, and the page opens without a
                // token.
                return weibo.getRequestToken(context);
            }

            @Override
            protected void onPostExecute(Map<String,String> map) {
                // For an empty map both values are null. Session then stores nulls and the query
                // becomes oauth_token=null.
                requestToken = map.get("oauth_token");
                requestTokenSecret = map.get("oauth_token_secret");
                Session session = (Session)context.getApplicationContext();
                session.setRequestToken(requestToken);
                session.setRequestSecret(requestTokenSecret);
                String authoriseParams = "oauth_token=" + requestToken;
                final Intent intent = new Intent();
                intent.setClass(context, TencentWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("urlStr", urlStr + "?" + authoriseParams);
                intent.putExtras(bundle);
                intent.putExtra("flag", true);
                // This is started from the parent activity with request code 1, so the result goes
                // to the parent and not to this activity.
                getParent().startActivityForResult(intent, 1);
            }
        }.execute();
    }
    
    /**
     * These lifecycle overrides only call the superclass and add no behavior.
     */
    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
    }



    
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    public void onResume() {
		super.onResume();
    }
    
    


}
