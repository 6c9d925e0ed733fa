/*
 * Keeps one shared OAuth access token usable. getValidAccessToken returns the ProfileManager token
 * while its expiry lies ahead; otherwise it refreshes the token by posting a form-encoded
 * refresh_token grant to the configured token URL. mTokenState and the lock let just one thread
 * perform a refresh, while other callers block until the state leaves REFRESHING and then read
 * whatever token is stored. Pending NewNetworkManager posts held in requests are replayed after a
 * successful refresh. They are dropped on failure, except on a 401 whose error id is not
 * REFRESH_TOKEN_EXPIRED. The refresh does blocking network I/O on the calling thread.
 */
package com.dortavik.nativeChat.network;

import android.util.Log;

import com.ConfigurationManager;
import com.authentication.token.Token;
import com.dortavik.authentication.LoginToken;
import com.dortavik.authentication.ProfileManager;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionManager {

    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls still
     * create only one.
     */
    static private SessionManager sInstance;
    /**
     * Posts waiting for a fresh token; the synchronized wrapper makes each add and remove atomic,
     * and a successful refresh drains the list front to back.
     */
    public List<NewNetworkManager.PendingPostDataRequest> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Monitor for the check-and-set of mTokenState when a refresh starts, and for the
     * wait/notifyAll handshake between the refreshing thread and the waiting ones.
     */
    private Object lock = new Object();
    /**
     * Starts as EMPTY, which is not REFRESHING, so the first caller that needs a token performs
     * the refresh itself.
     */
    private int mTokenState = TokenState.EMPTY;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Valid only while the current time is before the stored expiry in milliseconds. With no token
     * the bound is 0, so the check fails and a refresh follows. Example: mExpires = now + 5000 is
     * valid, mExpires = now - 1 is not.
     */
    private static boolean isTokenValid() {
        return System.currentTimeMillis() < (ProfileManager.getInstance().mToken != null ? ProfileManager.getInstance().mToken.mExpires : 0);
    }

    /**
     * The fast path reads the stored token without locking; only an expired or missing token leads
     * to fetchTokenFromNetwork, which may block or throw.
     */
    public final String getValidAccessToken() throws Exception {
        if (isTokenValid()) {
            return ProfileManager.getInstance().getAccessToken();
        } else {
            return fetchTokenFromNetwork();
        }
    }

    /**
     * Either performs the refresh or waits for the one in progress, then returns the access token
     * stored afterwards, or throws Exception when no valid token results.
     */
    private String fetchTokenFromNetwork() throws Exception {
        // Checked and set under the lock before any network work, so only one caller refreshes.
        boolean otherRefresh;
        synchronized (lock) {
            otherRefresh = mTokenState == TokenState.REFRESHING;
            mTokenState = TokenState.REFRESHING;
        }
        // Another caller is already refreshing: wait until its refresh ends, then judge by token
        // validity rather than by its outcome. An interrupt also ends the wait and falls through
        // to the same check.
        if (otherRefresh) {
            synchronized (lock) {
                try {
                    while (mTokenState == TokenState.REFRESHING)
                        lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isTokenValid()) {
                return ProfileManager.getInstance().getAccessToken();
            } else {
                throw new Exception("bad network");
            }
        } else {
            try {
                // Builds key/value pairs as JSON objects first, and each becomes a form field
                // below: refresh token, client id, client secret, grant type and site id, in that
                // order.
                JSONArray arrList = new JSONArray();
                JSONObject body = new JSONObject()
                        .put("key", "refresh_token")
                        .put("value", ProfileManager.getInstance().getRefreshToken());
                arrList.put(body);
                body = new JSONObject()
                        .put("key", "client_id")
                        .put("value", "YOUR_CLIENT_ID");
                arrList.put(body);
                body = new JSONObject()
                        .put("key", "client_secret")
                        .put("value", ProfileManager.getInstance().mSecretKey);
                arrList.put(body);
                body = new JSONObject()
                        .put("key", "grant_type")
                        .put("value", "refresh_token");
                arrList.put(body);
                body = new JSONObject()
                        .put("key", "SiteId")
                        .put("value", ConfigurationManager.getInstance().getSiteId());
                arrList.put(body);

                // A new client is built for each refresh and closed only after the status and body
                // have been read, so the body must be consumed before close.
                final CloseableHttpClient httpClient = HttpClientBuilder.create().useSystemProperties().build();
                HttpResponse response = null;
                // The token endpoint comes from the TokenUrl shared preference, with a built-in
                // default when it is unset.
                HttpPost httpPost = new HttpPost(ConfigurationManager.getInstance().mSharedPrefs.getString("TokenUrl",
                        "https://native.advisorapp.example/oauth/loginfortoken"));

                // the refresh request carries no extra headers
                final JSONArray headerParams = new JSONArray();
                for (int i = 0; i < headerParams.length(); i++) {
                    JSONObject jsonObject = (JSONObject) headerParams.get(i);
                    httpPost.setHeader(jsonObject.getString("key"), jsonObject.getString("value"));
                }
                // Converts each pair into a form field in the order added; only the keys are
                // logged, never the values.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                for (int i = 0; i < arrList.length(); i++) {
                    JSONObject jsonObject = (JSONObject) arrList.get(i);
                    nameValuePairs.add(new BasicNameValuePair(jsonObject.getString("key"), jsonObject.getString("value")));
                    Log.e("SessionManager", "--------BODY----------");
                    Log.e("SessionManager", jsonObject.getString("key"));
                }
                // Sends the pairs as an application/x-www-form-urlencoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.e("SessionManager", "------------------");
                response = httpClient.execute(httpPost);
                String responseString = null;
                // A response with no entity leaves responseString null.
                if (response.getEntity() != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                }
                int statusCode = response.getStatusLine().getStatusCode();
                httpClient.close();

                // Any 2xx status counts as success; for example 200 has its body parsed into a
                // LoginToken.
                if (statusCode >= 200 && statusCode < 300) {

                    JSONObject jsonBody = new JSONObject(responseString);
                    LoginToken loginToken = new LoginToken(jsonBody);
                    // When the response carries no refresh token, the previous one is kept so
                    // later refreshes can still run.
                    if (loginToken.mRefreshToken == null || loginToken.mRefreshToken.isEmpty())
                        loginToken.mRefreshToken = ProfileManager.getInstance().getRefreshToken();
                    // The issued time is stored as epoch milliseconds taken from the parsed date.
                    Token token = new Token(loginToken.mExpires, "", loginToken.mIssued.getTime(), loginToken.mExpiresIn, loginToken.mType, loginToken.mRefreshToken, loginToken.mAccessToken);
                    ProfileManager.getInstance().setToken(token);
                    // Set before finally runs, so finally leaves it VALID while still waking the
                    // waiting callers.
                    mTokenState = TokenState.VALID;

                    // resend the requests that waited for the new token
                    while (requests.size() > 0) {

                        // Takes the oldest pending post each time and sends it again through
                        // NewNetworkManager, until the list is empty.
                        NewNetworkManager.PendingPostDataRequest req = requests.remove(0);
                        NewNetworkManager.getInstance().postData(req.getUrl(), req.getHeaders(), req.getEntitiesParameters(), req.getJsonBody(), req.getServerCallback());
                    }
                } else {

                    Exception e = new Exception("Failed to renew the access token");

                    // A failure other than 401 drops every pending post and marks the state
                    // INVALID. The thrown exception is caught by the catch below, which wraps it
                    // and throws again.
                    if (response.getStatusLine().getStatusCode() != 401) {
                        while (requests.size() > 0) {
                            requests.remove(0);
                        }
                        mTokenState = TokenState.INVALID;
                        throw e;
                    }
                    // On 401 the first X-ErrorId header is parsed as an integer; a missing or
                    // non-numeric header raises an exception that the catch below handles. Pending
                    // posts are cleared only for REFRESH_TOKEN_EXPIRED; otherwise they stay
                    // queued. In both cases finally marks the state INVALID and the outcome rests
                    // on the validity check after it.
                    int errorId = Integer.parseInt(response.getHeaders("X-ErrorId")[0].getValue());
                    if (NewNetworkManager.ErrorCode.REFRESH_TOKEN_EXPIRED.value == errorId)
                        requests.clear();
                }
            } catch (Throwable e) {
                // Any throwable, including those thrown above, drops the pending posts, sets
                // INVALID and surfaces as a checked Exception wrapping the cause.
                while (requests.size() > 0) {
                    requests.remove(0);
                }
                mTokenState = TokenState.INVALID;
                throw new Exception(e);
            } finally {
                // Runs on success and failure alike, so waiting callers are always woken, and
                // stop waiting, since the state is no longer REFRESHING.
                synchronized (lock) {
                    if (mTokenState == TokenState.REFRESHING)
                        mTokenState = TokenState.INVALID;
                    lock.notifyAll();
                }
            }

            // The final decision is by expiry, not by status, so a 2xx whose token has already
            // expired still ends in an exception.
            if (isTokenValid()) {
                return ProfileManager.getInstance().getAccessToken();
            } else {
                mTokenState = TokenState.INVALID;
                throw new Exception("bad network");
            }
        }
    }


    /**
     * Values held in mTokenState; the shown code only compares them for equality.
     */
    public static final class TokenState {
        public static final int EMPTY = 1; // 0001
        public static final int INVALID = 4;  // 0100
        public static final int REFRESHING = 2; // 0010
        public static final int VALID = 3; // 0011
    }
}
