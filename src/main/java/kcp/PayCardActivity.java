/*
 * Runs a payment page inside a WebView and hands off to external card and payment apps, then picks
 * the payment up again when the user returns. onCreate loads the order URL from the launching
 * intent and registers three JavaScript bridges, which the page calls to launch a card app, to
 * check for a second payment app, or to poll a shared flag. PayWebViewClient sends every non-web
 * link to url_scheme_intent, which turns intent:, store and custom-scheme URLs into activity
 * launches or store pages. m_nStat is set to in-progress before an external launch, and onRestart
 * reads the result URI held in PayApplication, runs checkFrom while in progress, then clears that
 * URI. Outcomes leave through finishActivity.
 */
package kcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivozo.cocoa_10176_580dc25e04b46.MainWebView;
import com.brivozo.cocoa_10176_580dc25e04b46.R;

import java.net.URISyntaxException;

import kr.co.kcp.util.PackageState;

public class PayCardActivity extends Activity {
    public static String CARD_CD = "";
    public static String QUOTA = "";
    /**
     * Extra key under which finishActivity returns its message to the caller.
     */
    public static final String ACTIVITY_RESULT = "ActivityResult";

    public WebView mWebView;
    /**
     * Created on the activity's main thread, so runnables posted here from the bridges run on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Moves from not-started to in-progress in launchMISP and to done in checkFrom; onRestart only
     * calls checkFrom while it is in-progress.
     */
    public int m_nStat = PROGRESS_STAT_NOT_START;
    public static final int PROGRESS_STAT_NOT_START = 1;
    public static final int PROGRESS_STAT_IN = 2;
    public static final int PROGRESS_DONE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("PaySample", "[PayDemoActivity] called__onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcp);

        Intent intent = getIntent();
        final String order_info = intent.getStringExtra("order_url");

        mWebView = findViewById(R.id.webview);

        WebSettings set = mWebView.getSettings();
        // JavaScript must be on because the page drives payment through the bridges registered
        // below.
        set.setAllowFileAccess(false);
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);

        // The second argument is the global object name the page script calls, e.g.
        // KCPPayApp.launchMISP(url).
        mWebView.addJavascriptInterface(new KCPPayBridge(), "KCPPayApp");

        mWebView.addJavascriptInterface(new KCPPayPinInfoBridge(), "KCPPayPinInfo");
        mWebView.addJavascriptInterface(new KCPPayPinReturn(), "KCPPayPinRet");

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new PayWebViewClient());

        // On Lollipop and later an HTTPS page here may not load HTTP subresources; the setter does
        // not exist on older versions, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            // Lets this WebView store cookies set by domains other than the loaded page's own.
            cm.setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.loadUrl(order_info);
    }

    /**
     * Exposed to page script as KCPPayApp.
     */
    private class KCPPayBridge
    {
        @JavascriptInterface
        public void launchMISP(final String url){
            // Bridge methods are called on a WebView worker thread, so the version check and
            // activity launch are posted to the UI handler.
            handler.post(new Runnable() { // This thread runs in the UI
                @Override
                public void run() {
                    String storeActLink = "";
                    String varUrl = url;

                    PackageState pkgState = new PackageState(PayCardActivity.this);

                    // Both an explicit "Install" request and a missing card app lead to the store
                    // page; e.g. a scheme URL with the app present is launched as given, the same
                    // URL with the app absent becomes the store link.
                    if (!varUrl.equals("Install")) {
                        if (!pkgState.getPackageDownloadInstallState("kvp.jjy.MispAndroid"))
                            varUrl = "Install";
                    }

                    if (varUrl.equals("Install"))
                        storeActLink = "market://details?id=kvp.jjy.MispAndroid320";
                    else
                        storeActLink = varUrl;

                    Intent intentMisp = new Intent("android.intent.action.VIEW", Uri.parse(storeActLink));

                    // Set before the launch so that when the user comes back, onRestart treats the
                    // return as a payment result and runs checkFrom.
                    m_nStat = PROGRESS_STAT_IN;
                    startActivity(intentMisp);
                }
            });
        }
    }

    /**
     * Exposed to page script as KCPPayPinInfo.
     */
    private class KCPPayPinInfoBridge
    {
        @JavascriptInterface
        public void getPaypinInfo(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("PaySample", "[PayDemoActivity] KCPPayPinInfoBridge=[getPaypinInfo]");

                    PackageState pkgState = new PackageState(PayCardActivity.this);
                    boolean paypinRet = pkgState.getPackageAllInstallState("com.skp.android.paypin");

                    if (!paypinRet) {
                        // Without the app the user is asked to install it; with it, the page's URL
                        // goes through url_scheme_intent with no WebView.
                        paypinConfirm();
                    } else {
                        url_scheme_intent(null, url);
                    }
                }
            });
        }

        /**
         * Non-cancelable, so the dialog only closes through its install or cancel button.
         */
        @JavascriptInterface
        private void paypinConfirm() {
            AlertDialog.Builder ad = new AlertDialog.Builder(PayCardActivity.this);

            ad.setTitle("확인");
            ad.setMessage("PayPin 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.");

            ad.setCancelable(false);

            ad.setPositiveButton("설치", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // url_scheme_intent returns false when no activity could be started for this
                    // scheme, in which case the web store link is tried instead.
                    boolean bIntent = url_scheme_intent(null, "tstore://PRODUCT_VIEW/0000284061/0");
                    if (!bIntent) {
                        url_scheme_intent(null, "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k");
                    }
                }
            });

            ad.setNegativeButton("취소", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Cancel only dismisses and shows a toast; this activity stays open on the
                    // payment page.
                    Toast.makeText(PayCardActivity.this, "결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                }
            });

            AlertDialog mAlert = ad.create();
            mAlert.show();
        }

    }// End of KCPPayPinInfoBridge

    /**
     * Exposed as KCPPayPinRet; getConfirm returns the string "true" once per time
     * PayApplication.b_type is set and clears it, so the next poll returns "false" until the flag
     * is set again.
     */
    private class KCPPayPinReturn
    {
        @JavascriptInterface
        public String getConfirm()
        {
            if (PayApplication.b_type) {
                PayApplication.b_type = false;
                return "true";
            }

            return "false";
        }
    }

    /**
     * Returns true when it started an activity or a store page and false when parsing or launching
     * failed; shouldOverrideUrlLoading returns this value directly, so false leaves the URL to the
     * WebView.
     */
    private boolean url_scheme_intent(WebView view, String url)
    {

        Log.d("PaySample", "[PayDemoActivity] called__test - url=[" + url + "]");

        // intent:// 로 넘어올 때
        if (url.startsWith("intent")) {
            // 롯데 앱카드
            if (url.contains("com.lotte.lottesmartpay")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    restrictToBrowsable(intent);
                    startActivity(intent);
                } catch (URISyntaxException ur) {
                    Log.d("PaySample", "[PayDemoActivity] URISyntaxException=[" + ur.getMessage() + "]");
                    return false;
                } catch (ActivityNotFoundException e) {
                    Log.d("PaySample", "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                    return false;
                }// try - catch

            } else if (url.contains("com.ahnlab.v3mobileplus")) {
                //안랩 모바일백신
                try {
                    // Parsed with no flags, unlike the other two intent branches.
                    Intent intent = Intent.parseUri(url, 0);
                    restrictToBrowsable(intent);
                    view.getContext().startActivity(intent);
                } catch (URISyntaxException ur) {
                    Log.d("PaySample", "[PayDemoActivity] URISyntaxException=[" + ur.getMessage() + "]");
                    return false;
                } catch (ActivityNotFoundException e) {
                    Log.d("PaySample", "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                    return false;
                }// try - catch

            } else {
                Intent intent = null;

                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ur) {
                    Log.d("PaySample", "[PayDemoActivity] URISyntaxException=[" + ur.getMessage() + "]");
                    return false;
                }// try - catch

                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                        Intent intent_market = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent_market);
                        return true;
                    }
                }// if

                // data 가 없는 intent 는 설치된 앱을 그대로 연다
                Intent exIntent = intent;
                // With data, a fresh VIEW intent on just the data string is launched, dropping the
                // parsed package and extras.
                if (intent.getData() != null) {
                    exIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
                } else {
                    restrictToBrowsable(intent);
                }

                try{
                    startActivity(exIntent);
                } catch(ActivityNotFoundException e) {
                    Log.d("PaySample", "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                    return false;
                }// try - catch

            }// if - else

            // Reached by each intent branch that did not return false.
            return true;

        }// if

        // For this scheme a missing app sends the user to the store; with the app installed the
        // URL falls through to the generic launch below.
        if (url.startsWith("mpocket.online.ansimclick")) {
            PackageState pkgState = new PackageState(PayCardActivity.this);
            boolean sKeyRet = pkgState.getPackageDownloadInstallState("kr.co.samsungcard.mpocket");

            if (!sKeyRet) {
                Toast.makeText(this, "어플을 설치 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket")));
                return true;
            }
        }

        // Any exception here, e.g. no activity for the scheme, makes the method return false.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }//url_scheme_intent

    /**
     * Adding BROWSABLE and clearing component and selector makes the intent resolve only to
     * activities that accept links, not to a component or selector named inside the URL.
     */
    private void restrictToBrowsable(Intent intent)
    {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    private class PayWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("PaySample", "[PayDemoActivity] called__shouldOverrideUrlLoading - url=[" + url + "]");

            // Returning true cancels the load, so blank and null URLs are dropped.
            if(url == null || url.equals("about:blank")) {
                return true;

            }// if
            else if(url.startsWith("http://")||url.startsWith("https://")) {
                // Store pages and .apk files go out to other apps; a URL containing "orderend" is
                // loaded in the WebView held by MainWebView and this activity finishes.
                if(url.contains("http://market.android.com")
                        || url.contains("http://m.ahnlab.com/kr/site/download")
                        || url.endsWith(".apk")){
                    return url_scheme_intent(view, url);
                }
                else if (url.contains("orderend")){
                    MainWebView.mainWb.loadUrl(url);
                    finish();
                    return true;
                }

                view.loadUrl(url);
                return false; // Navigate to the url
            }

            // mailto: and tel: return false, leaving them to the WebView rather than starting an
            // activity here.
            if(url.startsWith("mailto:")) {
                return false;

            }// if
            else if (url.startsWith("tel:")) {
                return false;

            }// if
            else {
                // Every other scheme, such as intent:, market: or an app scheme, is launched
                // outside; its result decides whether the WebView still tries the URL.
                return url_scheme_intent(view, url);
            }//if
        }
    }

    /**
     * Runs when the activity returns from being stopped, which is what happens when the user comes
     * back from the external app.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        Log.d("PaySample",  "[PayDemoActivity] called__onResume + INPROGRESS=[" + m_nStat + "]");

        if (PayApplication.m_uriResult != null)
        {
            Log.d("PaySample", "[PayDemoActivity] ISP Result = " + PayApplication.m_uriResult.getQueryParameter("isp_res_cd"));

            // A missing isp_res_cd becomes "" so the comparison below cannot hit null; "0000"
            // loads the result page with the URI's a parameter, anything else only logs.
            String res_cd = PayApplication.m_uriResult.getQueryParameter("isp_res_cd") == null ? "" : PayApplication.m_uriResult.getQueryParameter("isp_res_cd");

            if (res_cd.equals("0000"))
            {
                Log.d("PaySample", "[PayDemoActivity] ISP Result = 0000");
                mWebView.loadUrl("http://testpay.kcp.co.kr/lds/smart_phone_linux_jsp/sample/card/samrt_res.jsp?result=OK&a=" + PayApplication.m_uriResult.getQueryParameter("a"));
            }
            else
            {
                Log.d("PaySample", "[PayDemoActivity] ISP Result = cancel");
            }
        }

        // Only a return after launchMISP is processed as a payment.
        if (m_nStat == PROGRESS_STAT_IN)
        {
            // Activity Restart 로 결제 처리
            checkFrom();
        }

        // Cleared after both checks above have read it, so a later restart without a new result
        // does not process the same URI again.
        PayApplication.m_uriResult = null;
    }

    /**
     * The approval_key parameter carries a result code in its last four characters; e.g.
     * "ABCD12340000" gives code "0000" and key "ABCD1234", "XY3001" is a user cancel, and a value
     * of four characters or fewer is an error.
     */
    private void checkFrom()
    {
        try
        {
            if (PayApplication.m_uriResult != null) {
                // Marked done before validation, so even an error result ends the in-progress
                // state and stops further checks on restart.
                m_nStat = PROGRESS_DONE;
                String result = PayApplication.m_uriResult.getQueryParameter("approval_key");

                if (result == null || result.length() <= 4) {
                    finishActivity("ISP 결제 오류");
                    return;
                }

                String res_cd = result.substring(result.length() - 4);
                Log.d("PaySample", "[PayDemoActivity] res_cd=[" + res_cd + "]");

                if (res_cd.equals("0000")) {
                    String approval_key = result.substring(0, result.length() - 4);
                    Log.d("PaySample", "[PayDemoActivity] approval_key received");
                    mWebView.loadUrl("https://smpay.kcp.co.kr/app.do?ActionResult=app&AppUrl=cm_kcp&approval_key=" + approval_key);
                } else if (res_cd.equals("3001")) {
                    finishActivity("ISP 결제 사용자 취소");
                } else {
                    finishActivity("ISP 결제 기타 오류");
                }
            }// if
        }
        catch (Exception ex)
        {

        }
    }// checkFrom

    /**
     * Builds the same cancel-confirmation dialog for any id; Yes finishes with a user-cancel
     * message, No only dismisses.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Log.d("PaySample", "[PayDemoActivity] called__onCreateDialog - id=[" + id + "]");
        super.onCreateDialog(id);
        AlertDialog.Builder builder = new AlertDialog.Builder(PayCardActivity.this);
        builder.setTitle("취소");
        builder.setMessage("결제가 진행중입니다.\n취소하시겠습니까?");
        builder.setCancelable(false);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finishActivity("사용자 취소" );
            }// onClick
        });

        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }//onClick
        });

        return builder.create();
    }

    /**
     * A non-null message returns RESULT_OK with the message under ACTIVITY_RESULT, so callers tell
     * success from failure by the text; only null gives RESULT_CANCELED.
     */
    public void finishActivity(String p_strFinishMsg)
    {
        Intent intent = new Intent();
        if(p_strFinishMsg != null) {
            intent.putExtra(ACTIVITY_RESULT, p_strFinishMsg);
            setResult(RESULT_OK, intent);
        }
        else
            setResult(RESULT_CANCELED);

        finish();
    }

}
