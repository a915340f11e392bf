/*
 * Hosts the app's main WebView inside a fragment. On view creation it borrows the activity's
 * shared helpers, configures settings, cookies and a fixed user agent, then loads either a
 * push-supplied URL or the configured main URL with app and device parameters. WbClient steers
 * navigation: http(s) links outside the app's domain go to an external viewer, payment and share
 * URLs open dedicated activities, and every other scheme goes through handleUrlScheme. The chrome
 * client shows JavaScript alert and confirm in the activity's dialog and hides the launch screen
 * once loading nears completion. The web view and the three URLs are static, so the most recently
 * created instance sets them for every caller.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kcp.PayAcntActivity;
import kcp.PayCardActivity;

public class MainWebView extends Fragment {
    private ClsCommon clsCommon = null;
    private ClsDialog clsDialog = null;
    private ClsSetting clsSetting = null;

    MainActivity actMain = null;
    /**
     * Static, so it is shared beyond this fragment's view; callHiddenWebViewMethod and the refresh
     * listener check it for null before use.
     */
    public static WebView mainWb;
    /**
     * Filled from app data in initWebView and empty until the first view is created.
     */
    public static String mainUrl="";
    public static String allArticleUrl="";
    public static String alarmUrl="";

    View view = null;
    SwipeRefreshLayout refreshLo=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.main_webview, container, false);

        // Must run after inflation, because setInit looks up the web view and the refresh layout
        // inside the inflated view.
        setInit();

        return view;
    }

    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the web view through reflection.
        callHiddenWebViewMethod("onPause");
        Log.e("tag", "onPause");
    }

    public void onResume() {
        super.onResume();
        callHiddenWebViewMethod("onResume");
        Log.e("tag", "onResume");
    }

    private void setInit() {
        // Assumes the host is MainActivity; any other host throws ClassCastException here. The
        // helpers are taken from the activity rather than created, so this fragment uses the same
        // dialog and settings objects as the activity.
        actMain = (MainActivity) getActivity();
        clsCommon = actMain.clsCommon;
        clsDialog = actMain.clsDialog;
        clsSetting = actMain.clsSetting;

        mainWb = view.findViewById(R.id.webView);

        initWebView();
        initPullToRefresh();
    }

    private void initWebView() {
        // Exposes a ClsJavascript instance to page scripts under the global name "android".
        mainWb.addJavascriptInterface(new ClsJavascript(getActivity()), "android");

        WebSettings mWebSettings = mainWb.getSettings();

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        mainWb.setHorizontalScrollBarEnabled(true);
        mainWb.setVerticalScrollBarEnabled(true);
        mainWb.setVerticalScrollbarOverlay(true);

        mWebSettings.setDomStorageEnabled(true);
        mainWb.setWebViewClient(new WbClient());

        // The mixed content and third-party cookie calls exist only from API 21, so on older
        // devices those defaults are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // SSL
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mainWb, true);
        }

        String agentValue="Mozilla/5.0 (Linux; Android 8.0.0; SAMSUNG SM-737S Build/R16NW) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36 COCOAM_ANDROID_APP";
        // Replaces the device's own agent, so every device reports the same string, ending in the
        // COCOAM_ANDROID_APP token.
        mWebSettings.setUserAgentString(agentValue);

        mainUrl=clsCommon.getAppDataByName("main_url");
        allArticleUrl=clsCommon.getAppDataByName("all_article_url");
        alarmUrl=clsCommon.getAppDataByName("alarm_url");

        // push로 시작된 경우 push의 페이지를 연다
        String pushUrl = actMain.pushData != null ? actMain.pushData.get("pushMsgUrl") : null;
        // The push URL is used only when it is non-null and non-empty. Otherwise, with main_url M
        // and FCM id F, the request goes to M/?from_app=android&device_id=F.
        mainWb.loadUrl(pushUrl != null && !"".contentEquals(pushUrl) ? pushUrl : mainUrl + "/?from_app=android" + "&device_id=" + clsSetting.getFcmId());

        mainWb.setWebChromeClient(new WbChromeClient(getActivity()) {
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                onHideCustomView();
            }

            // The older openFileChooser overloads each chain down to the one-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) { }

            // Returning true tells the WebView the alert is handled here; the page stays blocked
            // until result.confirm runs from the dialog's confirm button.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                clsDialog.setTitle(getString(R.string.app_name));
                clsDialog.setBody(message);
                clsDialog.hideCancelBtn();
                clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clsDialog.closeDialog();
                        result.confirm();
                    }
                });
                clsDialog.showDialog();

                return true;
            }

            // The cancel button is made visible explicitly because onJsAlert hides it on this same
            // shared dialog. Confirm answers the script with true through result.confirm, and
            // cancel answers false through result.cancel.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                clsDialog.setTitle(getString(R.string.app_name));
                clsDialog.setBody(message);
                clsDialog.btnCancel.setVisibility(View.VISIBLE);
                clsDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clsDialog.closeDialog();
                        result.cancel();
                    }
                });
                clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clsDialog.closeDialog();
                        result.confirm();
                    }
                });
                clsDialog.showDialog();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (view.getUrl() != null) {
                    // Fires once a URL is set and progress reaches 99 or more. The getActivity
                    // check avoids a NullPointerException when a callback arrives after the
                    // fragment has detached.
                    if (newProgress >= 99) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideLaunch();
                        }
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { // 위치정보 허용
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation to any requesting origin without asking; retain is false, so
                // the grant is not remembered.
                callback.invoke(origin, true, false);
            }
        });

        // Fallback that hides the launch screen after 3000 ms even when progress never reaches 99,
        // for example on a load error. hideLaunch can therefore be called twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actMain.hideLaunch();
            }
        }, 3000);
    }

    // 웹뷰의 onPause/onResume 을 리플렉션으로 호출
    private void callHiddenWebViewMethod(String name){
        // Looks the method up by name at runtime. Each reflective failure is only printed, so a
        // lookup failure leaves the web view's state unchanged instead of crashing the fragment.
        if( mainWb != null ){
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mainWb);
            }catch (NoSuchMethodException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides which URLs stay in the WebView, logs load errors, and refuses pages with certificate
     * errors.
     */
    public class WbClient extends WebViewClient { // Web Client overide
        public WbClient() {
            super();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            String errorMsg = "";
            super.onReceivedError(view, 0, description, "");
            // Maps the code to its constant's name only for logging; an unlisted code leaves
            // errorMsg empty, so the log reads "Error : ".
            switch (errorCode) {
                case ERROR_AUTHENTICATION: // 0xfffffffc
                    errorMsg = "ERROR_AUTHENTICATION";
                    break;
                case ERROR_BAD_URL: // 0xfffffff4
                    errorMsg = "ERROR_BAD_URL";
                    break;
                case ERROR_CONNECT: // 0xfffffffa
                    errorMsg = "ERROR_CONNECT";
                    break;
                case ERROR_FAILED_SSL_HANDSHAKE:
                    errorMsg = "ERROR_FAILED_SSL_HANDSHAKE";
                    break;
                case ERROR_FILE:
                    errorMsg = "ERROR_FILE";
                    break;
                case ERROR_FILE_NOT_FOUND:
                    errorMsg = "ERROR_FILE_NOT_FOUND";
                    break;
                case ERROR_HOST_LOOKUP: // 0xfffffffe
                    errorMsg = "ERROR_HOST_LOOKUP";
                    break;
                case ERROR_IO:
                    errorMsg = "ERROR_IO";
                    break;
                case ERROR_PROXY_AUTHENTICATION:
                    errorMsg = "ERROR_PROXY_AUTHENTICATION";
                    break;
                case ERROR_REDIRECT_LOOP:
                    errorMsg = "ERROR_REDIRECT_LOOP";
                    break;
                case ERROR_TIMEOUT:
                    errorMsg = "ERROR_TIMEOUT";
                    break;
                case ERROR_TOO_MANY_REQUESTS:
                    errorMsg = "ERROR_TOO_MANY_REQUESTS";
                    break;
                case ERROR_UNKNOWN:
                    errorMsg = "ERROR_UNKNOWN";
                    break;
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    errorMsg = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                    break;
                case ERROR_UNSUPPORTED_SCHEME:
                    errorMsg = "ERROR_UNSUPPORTED_SCHEME";
                    break;
            }
            clsCommon.cmLog("e", "Error : " + errorMsg);
        }

        // SSL 에러 처리
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            int code = error.getPrimaryError();
            String msg;

            // Not-yet-valid, expired, host-mismatch and untrusted certificates share one message;
            // every other code gets a generic certificate-error message.
            switch (code) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                case SslError.SSL_UNTRUSTED:
                    msg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                    break;
                default:
                    msg = "보인 인증서에 오류가 있습니다.";
                    break;
            }

            clsDialog.setTitle(getString(R.string.app_name));
            clsDialog.setBody(msg);
            clsDialog.hideCancelBtn();
            // Both buttons cancel the handler, so whichever one the user taps, a page with a
            // certificate error is never loaded.
            clsDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clsDialog.closeDialog();
                    handler.cancel();
                }
            });

            // 인증서 오류가 있는 페이지는 열지 않는다
            clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clsDialog.closeDialog();
                    handler.cancel();
                }
            });
            clsDialog.showDialog();
        }

        public void onPageFinished(WebView view, String url) { // 페이지 로딩이 끝났을 때
            super.onPageFinished(view,url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // 페이지 로딩 중 url 오버라이딩 했을 때
            clsCommon.cmLog("e", url);

            // Only http and https URLs reach the domain and path checks; every other scheme goes
            // to handleUrlScheme.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // URLs that checkPrivateDomain rejects leave the WebView and go to an external
                // ACTION_VIEW handler.
                if (!clsCommon.checkPrivateDomain(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                    return true;
                }

                // Example: a URL containing order_pay_kcp and card opens PayCardActivity. One
                // containing real but none of card, phone or virtual opens PayAcntActivity. If
                // neither matches, nothing starts, but true is still returned, so the WebView does
                // not load it.
                if (url.contains("order_pay_kcp")) {
                    Intent intent;

                    if (url.contains("card") || url.contains("phone") || url.contains("virtual")) {
                        intent = new Intent();
                        intent.setClass(getActivity(), PayCardActivity.class);
                        intent.putExtra("order_url", url);
                        // Both payment activities use request code 1, so their results come back
                        // to this fragment's onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                    else if (url.contains("real")) {
                        intent = new Intent();
                        intent.setClass(getActivity(), PayAcntActivity.class);
                        intent.putExtra("order_url", url);
                        startActivityForResult(intent, 1);
                    }

                    return true;
                }

                // send_sns.cm URLs also open PayCardActivity, with the URL passed as order_url.
                if (url.contains("send_sns.cm")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PayCardActivity.class);
                    intent.putExtra("order_url", url);
                    startActivityForResult(intent, 1);

                    return true;
                }

                // Returning false lets the WebView load in-domain pages itself.
                return false;
            } else {
                return handleUrlScheme(url);
            }
        }
    }

    /**
     * Branches mostly test with contains, so order decides ties: a URL containing both "sms:" and
     * "intent:" takes the SMS branch. The browsable intent built above is used only by the final
     * fallback, and every path returns true, so the WebView never loads these URLs itself.
     */
    public boolean handleUrlScheme(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());

        if (url.contains("sms:")) { // sms 발송
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(smsIntent);

            return true;
        } else if (url.contains("tel:")) { // 전화
            Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(telIntent);

            return true;
        } else if (url.contains("mailto:")) { // 메일
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(mailIntent);

            return true;
        } else if (url.contains("file_down.cm")) { // 파일 다운로드
            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
            // Rewrites a newwin: prefix to http: before handing the URL to a viewer.
            fileIntent.setData(Uri.parse(url.replace("newwin:", "http:")));
            startActivity(fileIntent);

            return true;
        } else if (url.contains("intent:")) { // 구글 마켓 관련
            clsCommon.cmLog("d", "INTENT START");

            try { // Intent 처리
                // Parses the intent: URI but launches only its data URI with ACTION_VIEW, ignoring
                // the parsed action and component.
                Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                Uri uri = parsedIntent.getData();

                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (ActivityNotFoundException e) { // 실행할 앱이 없으면 마켓으로 이동
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW);

                    // When no app handles the data URI, opens the market details page for the
                    // parsed intent's package.
                    linkIntent.setData(Uri.parse("market://details?id="+parsedIntent.getPackage()));

                    startActivity(linkIntent);
                }
            } catch (Exception e) {
                // Any parse or launch failure is logged and swallowed; control then falls through
                // to the final return true.
                clsCommon.cmLog("d", "INTENT ERROR : " + e.getMessage());

                e.printStackTrace();
            }
        } else if (url.contains("market://")) { // 각 앱 마켓 처리
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(url.substring(url.indexOf("market://"))));

            startActivity(marketIntent);

            return true;
        } else if (url.startsWith("newwin:")) {
            // Opens the URL in a separate web view, with newwin: swapped for http:.
            clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));

            return true;
        } else if (url.startsWith("photo://")) {
            // Opens the camera-or-album chooser, passing "post".
            clsCommon.showSelCameraAlbumDialog(getActivity(), "post");

            return true;
        } else {
            try {
                // Schemes with no matching app are ignored silently.
                startActivity(intent);
            } catch (ActivityNotFoundException e){ }

            return true;
        }

        return true;
    }

    public void initPullToRefresh(){
        refreshLo = view.findViewById(R.id.swipeRefreshLo);
        refreshLo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 새로고침 코드
                if ( mainWb != null ) {
                    // Reloads the current page.
                    mainWb.reload();
                }

                // 새로고침 완료
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops after a fixed 500 ms, whether or not the reload has
                        // finished.
                        refreshLo.setRefreshing(false);
                    }
                }, 500);
            }
        });
    }
}
