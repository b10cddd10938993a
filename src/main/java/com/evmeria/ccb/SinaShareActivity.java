/*
 * Posts an editable, prefilled status to Sina Weibo. onCreate builds the WeiboAuth helper and
 * loads the saved access token. The send button posts at once when that token's session is valid;
 * otherwise it runs authorization first, and AuthListener saves a valid new token and then posts.
 * initPost fills the shared params list and starts PostAsync, which form-encodes params into a
 * POST on a background thread and records the HTTP status in mResult. onPostExecute then clears
 * params and reports the outcome, closing the screen only when the status is 200.
 */
package com.evmeria.ccb;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.evmeria.ccb.utils.AccessTokenKeeper;
import com.evmeria.ccb.widget.TitleBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SinaShareActivity extends BaseActivity {
    /**
     * Form fields for the next status update. initPost fills this list and onPostExecute empties
     * it after each request, so every send starts from an empty list.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();
    private HttpParams httpParams;
    private Button mButton;
    private EditText mEditText;
    /**
     * Target of the POST; the fields travel in the form body, not after the trailing '?'.
     */
    private final String URL = "https://api.weibo.com/2/statuses/update.json?";
    /**
     * Default status placed in the edit box. The user may change it, and the edited text is what
     * gets posted.
     */
    private final String TEXT = "我用了“建行惠生活”软件，可以查询建行最新优惠，查看网点排队情况，手机填单，寻找周围的洗车点等好多实用功能。你也来试试吧。下载地址：www.app-download.example/download.php";
    private TitleBar mTitleBar;
    private WeiboAuth mWeiboAuth;
    /**
     * Read from AccessTokenKeeper in onCreate and replaced when authorization completes; its
     * isSessionValid decides between posting and authorizing.
     */
    public Oauth2AccessToken mAccessToken;
    /**
     * Status code of the last post, written in doInBackground. It keeps its previous value, 0 at
     * first, when the request throws before a response arrives, and onPostExecute treats anything
     * but 200 as failure.
     */
    private int mResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.weibo.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        initTitleBar();
        initView();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.editText1);
        mEditText.setText(TEXT);
        mButton = (Button) findViewById(R.id.button1);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A stored token with a valid session skips authorization; otherwise AuthListener
                // starts the post once a valid token comes back.
                if (mAccessToken.isSessionValid()) {
                    initPost();
                } else {
                    mWeiboAuth.anthorize(new AuthListener());
                }

            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_sina_share);
        mTitleBar.setTextTitle("分享到新浪微博");
        mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
        mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });

        mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {

            @Override
            public void onClick() {

            }
        });
    }

    /**
     * Reads the edit text, so it runs on the UI thread. Fields are added in the order token,
     * status, visibility; the task is started and then the title-bar progress bar is shown.
     */
    private void initPost() {
        params.add(new BasicNameValuePair("access_token", mAccessToken.getToken()));
        params.add(new BasicNameValuePair("status", mEditText.getText().toString()));
        System.out.println(mEditText.getText().toString());
        params.add(new BasicNameValuePair("visible", "0"));

        new PostAsync().execute();
        initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "发送中...");
    }

    class PostAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is dismissed now and checked again after 1000 ms. Each dismissal is
            // guarded by isShowing, so the second does nothing when the first already closed it.
            if (isShowing())
                dismissProgressbar();

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isShowing())
                        dismissProgressbar();
                }
            };
            handler.postDelayed(runnable, 1000);// milliseconds

            // Clearing here means a retry rebuilds the fields; without it a second tap would send
            // duplicate access_token and status pairs.
            params.clear();
            // Only exactly 200 counts as success. Any other status, including 0 from a request
            // that threw, shows the failure toast and keeps the screen open so the user can tap
            // again.
            if (mResult == 200) {
                Toast.makeText(SinaShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(SinaShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpPost httpRequest = new HttpPost(URL);
            HttpResponse httpResponse;

            try {
                // UTF-8 keeps the Chinese status text intact in the url-encoded form body.
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                httpResponse = getHttpClient().execute(httpRequest);
                mResult = httpResponse.getStatusLine().getStatusCode();
                // The response body is only printed; success is decided by the status code alone.
                System.out.println(EntityUtils.toString(httpResponse.getEntity()));
                System.out.println(mResult);
                return mResult + "";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    };

    /**
     * Each call builds a new client: 20-second connect and read timeouts, an 8192-byte socket
     * buffer, redirects followed and a fixed desktop browser user agent. The params object is also
     * kept in httpParams.
     */
    private HttpClient getHttpClient() {
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // A valid token is persisted so later launches can post without authorizing, then the
            // post starts at once.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(SinaShareActivity.this, mAccessToken);
                Toast.makeText(SinaShareActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                initPost();
            } else {
                // When the token is not valid, the bundle may still carry a "code" value; a
                // non-empty one is appended to the failure message.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }

                Toast.makeText(SinaShareActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SinaShareActivity.this, "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SinaShareActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
