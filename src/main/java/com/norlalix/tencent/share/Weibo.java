/*
 * Wraps the Tencent Weibo OAuth 1.0a exchange and posting using signpost and Apache HttpClient.
 * The steps run in order: getRequestToken, user authorization in TencentWebViewActivity,
 * getAccessToken with the request pair and verifier, then add, addWithVideo or addWithPic with the
 * access pair. Each call builds a new consumer from the app key and secret in string resources, so
 * no state is kept between calls. The token methods return an empty map on failure, and posting
 * returns an empty string.
 */
package com.norlalix.tencent.share;

import android.content.Context;

import com.norlalix.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/***
 * 腾讯微博 OAuth 1.0a 客户端：取 request token / access token，发表微博
 */
public class Weibo {

    /** request token 指定的回调地址，TencentWebViewActivity 据此取 oauth_verifier */
    public static final String CALLBACK_URL = "app://TencentWebViewActivity";

    private static final String OAUTH_URL = "https://open.t.qq.com/cgi-bin/";

    // 发表走 http（测试环境下 HttpClient 不能用 https）
    private static final String API_URL = "http://open.t.qq.com/api/t/";

    public Weibo() {
    }

    /** 返回含 oauth_token、oauth_token_secret 的 Map，失败时为空 Map */
    public Map<String, String> getRequestToken(Context context) {
        // No token yet: this step is signed with the consumer key and secret alone.
        OAuthConsumer consumer = newConsumer(context, null, null);
        try {
            newProvider().retrieveRequestToken(consumer, CALLBACK_URL);
            // The consumer now holds the request token and secret, which tokenMap copies out. The
            // authorization URL the provider returns is dropped.
            return tokenMap(consumer);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, String>();
        }
    }

    /** 用授权得到的 verifier 换 access token，失败时为空 Map */
    public Map<String, String> getAccessToken(Context context, String token, String secret,
            String verifier) {
        OAuthConsumer consumer = newConsumer(context, token, secret);
        OAuthProvider provider = newProvider();
        // A new provider has not seen the request-token reply, so it is told explicitly that the
        // server uses 1.0a; only then is the verifier sent.
        provider.setOAuth10a(true);
        try {
            // On success, signpost replaces the consumer's request pair with the access token and
            // secret.
            provider.retrieveAccessToken(consumer, verifier);
            return tokenMap(consumer);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, String>();
        }
    }

    public String add(Context context, String accessToken, String accessSecret, String format,
            String content, String clientip) {
        // Posts text only. The other two methods add one extra field naming the video or picture
        // address.
        return post(context, accessToken, accessSecret, "add", format, content, clientip, null, null);
    }

    public String addWithVideo(Context context, String accessToken, String accessSecret,
            String format, String content, String clientip, String url) {
        return post(context, accessToken, accessSecret, "add_video", format, content, clientip, "url", url);
    }

    public String addWithPic(Context context, String accessToken, String accessSecret,
            String format, String content, String clientip, String picUrl) {
        return post(context, accessToken, accessSecret, "add_pic_url", format, content, clientip, "pic_url", picUrl);
    }

    /** 签名后以表单（UTF-8）发表，返回服务器回复的文本，出错时为空串 */
    private String post(Context context, String accessToken, String accessSecret, String method,
            String format, String content, String clientip, String name, String value) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("format", format));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("clientip", clientip));
        // The extra field is added only when a name is given: url for video, pic_url for a
        // picture.
        if (name != null) {
            params.add(new BasicNameValuePair(name, value));
        }
        try {
            HttpPost httpPost = new HttpPost(API_URL + method);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Signing after the entity is set lets the url-encoded form fields enter the
            // signature.
            newConsumer(context, accessToken, accessSecret).sign(httpPost);
            // The reply body is returned whatever the HTTP status, so callers must read it to tell
            // success from an error. Only exceptions give an empty string.
            return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private OAuthConsumer newConsumer(Context context, String token, String secret) {
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                context.getResources().getString(R.string.app_tencent_consumer_key),
                context.getResources().getString(R.string.app_tencent_consumer_secret));
        consumer.setTokenWithSecret(token, secret);
        return consumer;
    }

    private OAuthProvider newProvider() {
        return new DefaultOAuthProvider(OAUTH_URL + "request_token", OAUTH_URL + "access_token",
                OAUTH_URL + "authorize");
    }

    /**
     * Copies the consumer's current token pair under the OAuth parameter names that callers look
     * up.
     */
    private Map<String, String> tokenMap(OAuthConsumer consumer) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oauth_token", consumer.getToken());
        map.put("oauth_token_secret", consumer.getTokenSecret());
        return map;
    }
}
