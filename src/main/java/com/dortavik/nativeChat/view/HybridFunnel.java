/*
 * Hosts a WebView that posts the user's refresh token, the advisor details and sale identifiers to
 * a web login-and-redirect endpoint, then moves to the native chat screen when the page reports
 * that a chat has started. newInstance stores the token manager and ban id, onCreate parses the
 * advisor from the arguments, and onCreateView builds an auto-submitting HTML form and loads it.
 * After each page finishes, a bundled script asset is injected into the page. The page calls back
 * through the JavaScript bridge registered as "interfaceObject", whose handleEvent either switches
 * fragments, pops the back stack or does nothing.
 */
package com.dortavik.nativeChat.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ConfigurationManager;
import com.MainActivity;
import com.authentication.token.TokenPersisterManager;
import com.dortavik.R;
import com.dortavik.nativeChat.model.Advisor;
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hybrid part of the product flow, hosting the web payment pages before the native chat starts
 */
public final class HybridFunnel extends Fragment {
    public static String paymentPageUrl = "https://touch.funnel.example/pages/Billing/quick-payment.aspx?";
    Handler mHandler = new Handler();
    /**
     * Cleared in onAttach each time the fragment is attached.
     */
    boolean checkedForNewUser = false;
    TokenPersisterManager tokenPersisterManager;
    /**
     * Set the first time a page whose URL contains quick-payment.aspx starts loading, and never
     * cleared in this class.
     */
    boolean didReportPaymentEvents;
    /**
     * Read from the is_voice argument and sent as the isPhone query value, so false is sent when
     * the argument is absent.
     */
    boolean isVoice;
    String mBanId;
    private WebView mHybridView;
    private Advisor mAdvisor;

    /**
     * The token manager and ban id are kept in fields, not in the arguments bundle, so the caller
     * must still set arguments carrying the advisor JSON string under "advisor" for onCreate to
     * read.
     */
    public static HybridFunnel newInstance(TokenPersisterManager tokenManager, String banId) {
        HybridFunnel fragment = new HybridFunnel();

        fragment.tokenPersisterManager = tokenManager;
        fragment.mBanId = banId;

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, overwrites the session cookie for the funnel host before
            // anything is loaded, and ignores the callback's result.
            CookieManager.getInstance().setCookie("https://touch.funnel.example", "ASP.NET_SessionId=' ';", new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        }
        // Get passed advisor from bundle
        Bundle args = getArguments();

        // Requires arguments to be set before onCreate, with the advisor as a JSON string under
        // "advisor".
        String strAdvisor = args.getString("advisor");
        try {
            // getBoolean yields false when the key is absent.
            this.isVoice = args.getBoolean("is_voice");
        } catch(Exception e) { }
        if (args != null && strAdvisor != null) {
            try {
                JSONObject jsonObject = new JSONObject(strAdvisor);
                // If parsing fails, the exception is swallowed and mAdvisor stays null.
                mAdvisor = new Advisor(jsonObject);
            } catch (JSONException e) {
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hybrid_layout, container, false);
        mHybridView = view.findViewById(R.id.hybrid_view);

        try{
            // Advisor keys go through getAlternativeKeyWithLowerCase. A JSONException from any
            // advisor lookup skips the rest of the WebView setup, and the inflated view is
            // returned without a page loaded.
            String advisorId = mAdvisor.getString(mAdvisor.getAlternativeKeyWithLowerCase("Id"));

            ConfigurationManager configurationManager = ConfigurationManager.getInstance();

            // Both endpoints come from shared preferences, and a stored value overrides the
            // built-in default.
            final String navigationUrl = configurationManager.mSharedPrefs.getString("WebViewNavigationUrl",
                    "https://touch.funnel.example/authentication/Login-And-Redirect.ashx");
            final String navigationReturnUrl = configurationManager.mSharedPrefs.getString("WebViewNavigationReturnUrl",
                    "https://touch.funnel.example/pages/session-selector.aspx");

            // Concatenating with an empty string turns the int into text, so a category id of 42
            // becomes "42".
            final String catID = mAdvisor.getInt(mAdvisor.getAlternativeKeyWithLowerCase("MainCategoryId")) + "";
            // The refresh token is what gets posted as the form's token field.
            String token = tokenPersisterManager.getToken().mRefreshToken;
            String expName = mAdvisor.getName();

            // For advisor id 7, category 42, voice off and ban id "b1", this yields
            // ExpID=7&CatID=42&isPhone=false&ExpName=<name>&banid=b1&irid=0&isNativeChat=True.
            // Values are not URL-encoded here; they are only HTML-escaped when placed in the form.
            final String queryString =
                    "ExpID=" + advisorId + "&CatID=" + catID + "&isPhone=" + isVoice + "&ExpName=" + expName + "&banid=" + mBanId + "&irid=" + "0" + "&isNativeChat=True";


            // The page submits its hidden form by POST on load, so the WebView navigates to the
            // login endpoint with the return URL, token and query string while a centered loading
            // GIF from the app assets is shown. Each dynamic value is HTML-escaped so a quote
            // cannot end its single-quoted value attribute.
            String htmlCode = "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'>" +
                    "<head><title>HTML centering</title><meta charset='utf-8'/>" +
                    "<style type='text/css'>html, body, #tbl_wrap { height: 100%; width: 100%; padding: 0; margin: 0; }#td_wrap { vertical-align: middle; text-align: center; }</style>" +
                    "</head><body onload='document.sendForRedirectForm.submit()'>" +
                    "<form name='sendForRedirectForm' action='" + TextUtils.htmlEncode(String.valueOf(navigationUrl)) + "' method='post'>" +
                    "<input type='hidden' name='returnUrl' value='" + TextUtils.htmlEncode(String.valueOf(navigationReturnUrl)) + "' />" +
                    "<input type='hidden' name='token' value='" + TextUtils.htmlEncode(String.valueOf(token)) + "' />" +
                    "<input type='hidden' name='queryString' value='" + TextUtils.htmlEncode(queryString) + "' />" +
                    "<input type='hidden' name='isSecure' value=true />" +
                    "<input type='hidden' name='isMobileNative' value=true />" +
                    "<input type='hidden' name='nativeSiteId' value='" + TextUtils.htmlEncode(String.valueOf(ConfigurationManager.getInstance().getSiteId())) + "' />" +
                    "<input type='hidden' name='saleBanId' value='" + TextUtils.htmlEncode(String.valueOf(mBanId)) + "' />" +
                    "<input type='hidden' name='saleIrId' value='" + "0" + "' />" +
                    "<input type='hidden' name='isNativeChat' value=true /></form>" +
                    "<table id='tbl_wrap'><tbody><tr><td id='td_wrap'>" +
                    "<div style='border: none; display: inline-block;'><img src='file:///android_asset/loading.gif' align='middle'></br></div>" +
                    "</td></tr></tbody></table></body></html>";

            // JavaScript is needed for the onload form submit and for the script injected in
            // onPageFinished.
            mHybridView.getSettings().setJavaScriptEnabled(true);
            mHybridView.setWebViewClient(webClient);
            mHybridView.setWebChromeClient(new WebChromeClient());

            String mime = "text/html";
            String encoding = "UTF-8";

            // Load WebView
            String historyUrl = "";

            try{
                // Stores the WebView's user agent in the shared session info. Any failure is
                // ignored so the page load still goes ahead.
                KserverSessionInfo.getInstance().userAgent = mHybridView.getSettings().getUserAgentString();
            } catch (Exception ex){

            }
            mHybridView.loadDataWithBaseURL("", htmlCode, mime, encoding, historyUrl);
            // Exposes the bridge to page scripts as interfaceObject.handleEvent(event, data).
            mHybridView.addJavascriptInterface(new WebInterface(), "interfaceObject");
        } catch (final JSONException e) {
            e.printStackTrace();
        }


        return view;
    }

    private static String aboutBlankPageUrl = "about:blank";
    private static String touchLoginRedirectUrl = "https://touch.funnel.example/pages/registration/online-registration.aspx";


    /**
     * Uses the default WebViewClient behaviour except for tracking the payment page and injecting
     * the asset script after each page load.
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The match is case-insensitive because the URL is lowercased first.
            if (url != null && (url.toLowerCase().contains("quick-payment.aspx"))) {
                try {
                    if (didReportPaymentEvents == false) {
                        didReportPaymentEvents = true;
                    }
                } catch (Exception e) {

                }
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including the initial form page, and needs the
            // fragment to still have an activity.
            AssetManager assetManager = getActivity().getAssets();
            String base64Script;
            try {
                InputStream input = assetManager.open("js/script.js");

                // Reads the whole asset in one call, using available() as the buffer size.
                int size = input.available();
                byte[] buffer = new byte[size];
                input.read(buffer);
                input.close();

                // NO_WRAP keeps the encoded script on one line, with no quotes or newlines, so it
                // can sit inside the single-quoted javascript: URL and be decoded in the page with
                // atob.
                base64Script = Base64.encodeToString(buffer, Base64.NO_WRAP);

                view.loadUrl("javascript:(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        // Let the browser base64-decode the string into the script
                        "script.innerHTML = window.atob('" + base64Script + "');" +
                        "parent.appendChild(script)" +
                        "})()");
            } catch (IOException e) {
            }
            if (url != null && (url.startsWith(touchLoginRedirectUrl))){
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The superclass default cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    };


    class WebInterface {
        @JavascriptInterface
        public void handleEvent(final String event, final String data) {
             // Event names are matched exactly and case-sensitively, and unknown names fall
             // through with no action.
             switch(event){
                case "startChat":
                    KserverSessionInfo kserverSessionInfo = KserverSessionInfo.getInstance();
                    try {
                        JSONObject sessionInfo = new JSONObject(data);
                        // On a parse failure the previous sessionInfo is kept, and the switch to
                        // chat still happens.
                        kserverSessionInfo.sessionInfo = sessionInfo;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Bundle args = new Bundle();
                    // The chat fragment receives the advisor under the same "advisor" key that
                    // onCreate reads.
                    args.putString("advisor", mAdvisor.toString());
                    // Move on to the chat screen
                    ((MainActivity )getActivity()).switchFragment(ChatFragment.Companion.newInstance(), args, false);
                    break;
                case "CloseSuccessFully":
                    // Returns to whatever screen was below this fragment on the back stack.
                    getFragmentManager().popBackStack();
                    break;

                case "CloseWithError":
                    // There is no break here, so execution continues into the ContactUs case,
                    // which only breaks.
                    getFragmentManager().popBackStack();

                case "ContactUs":
                    break;
                case "GoHomePage":
                    getActivity();
                    break;

                // This event and all later ones are accepted but handled with no action.
                case "StartFreeChat":
                    break;
                case "PaymentMethodPageLoad":
                    break;

                case "StartSessionPageLoad":
                    break;

                case "ChatPageLoaded":
                    break;

                case "ExpertConnected":
                    break;

                case "ChatEnded":
                    break;

                case "ChatPaid":
                    break;
                case "ClientSubmiited5StarReveiw":
                    break;

                case "PaymentMethodPayPalSelected":
                    break;

                case "PaymentMethodPayPalCompleted":
                    break;

                case "PaymentMethodCompletedWithCC":
                    break;

                case "StartSessionCouponClicked":
                    break;
                case "StartSessionCouponSubmitted":
                    break;
                case "startonlinesession":
                    break;
                case "FirstMemberPaidSession":
                    break;
                case "billingnext":
                    break;
                case "OnHideHeader":
                    break;
                case "OpenWallet":
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reset state that has to be checked again on each attach
        checkedForNewUser = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
