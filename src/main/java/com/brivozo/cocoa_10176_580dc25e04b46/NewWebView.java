/*
 * Shows one web page, whose address comes from the launching intent's "url" extra, in a
 * full-screen WebView with a title bar, a progress bar and a close image. onCreate builds the
 * dialog and common helpers and then calls initWeb, which configures the WebView and installs
 * WbClient for navigation and an anonymous chrome client for popups, file pickers, JavaScript
 * alert and confirm, progress and title. A file pick is held in one of two callback fields until
 * onActivityResult hands the chosen Uri back to the page and clears the field. The back key closes
 * a popup child first, then walks back through history, and finally calls hideNewWebView, which
 * destroys the WebView and finishes with a slide-out animation.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NewWebView extends FragmentActivity {

    /**
     * Both this field and newWebviewAct are set to this activity in onCreate; initWeb reads them,
     * so they must be set before it runs.
     */
    private Context         newWebviewCon =  null;
    private FragmentActivity newWebviewAct = null;

    private WebView     newWebview = null;
    private ProgressBar newWebviewProgress = null;
    private TextView    newWebviewTitle = null;
    private ImageView   newWebviewImage = null;

    /**
     * One dialog is shared by onJsAlert and onJsConfirm, and each call replaces its button
     * listeners and cancel-button visibility before showing it.
     */
    public ClsDialog    clsDialog = null;
    public ClsCommon    clsCommon = null;

    /**
     * Pending single-Uri callback from the openFileChooser path; onActivityResult answers it on
     * API levels below Lollipop or on a cancelled pick, then sets it to null.
     */
    private ValueCallback<Uri>      mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; while it is not null a pick is outstanding, and a
     * new request first answers it with null.
     */
    private ValueCallback<Uri[]>    mFilePathCallback;
    /**
     * Both chooser launches use this code, but onActivityResult does not check it and routes
     * results only by which callback is pending.
     */
    private static final int        INPUT_FILE_REQUEST_CODE = 1;

    String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    int permsRequestCode = 200;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_web_view);

        newWebviewCon = this;
        newWebviewAct = this;

        // Both helpers are created before initWeb, because the chrome client's dialogs use
        // clsDialog.
        clsDialog = new ClsDialog(this);
        clsCommon = new ClsCommon(newWebviewCon);

        initWeb(getIntent().getStringExtra("url"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Views are looked up first because the click listener and the chrome client write to them,
     * and loadUrl is the last step so the first page load already goes through both clients.
     */
    private void initWeb(final String url) {
        newWebview = findViewById(R.id.new_webview);
        newWebviewProgress = findViewById(R.id.new_webview_progress);
        newWebviewTitle = findViewById(R.id.new_webview_title);
        newWebviewImage = findViewById(R.id.new_webview_close);
        // LightingColorFilter computes each channel as colour times multiply over 255 plus add;
        // with black for both, every channel becomes 0, so the close image's background is drawn
        // black.
        newWebviewImage.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#000000"), Color.parseColor("#000000")));

        newWebviewImage.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                hideNewWebView();
            }
        });

        // 자바스크립트 인터페이스 셋팅
        newWebview.addJavascriptInterface(new ClsJavascript(newWebviewCon), "android");
        // The "android" interface object is reachable from pages only while JavaScript is enabled.
        newWebview.getSettings().setJavaScriptEnabled(true);

        newWebview.getSettings().setAllowFileAccess(false);                                     // 로컬 파일 접근 금지
        newWebview.getSettings().setLoadsImagesAutomatically(true);

        // 확대/축소 관련 셋팅
        newWebview.getSettings().setSupportZoom(true);
        newWebview.getSettings().setBuiltInZoomControls(true);
        newWebview.getSettings().setDisplayZoomControls(false);

        // 새창 띄우기 허용 (ChromeClient에서 매개변수 셋팅 필요)
        newWebview.getSettings().setSupportMultipleWindows(true);

        // 텍스트 입력시 자동으로 글자 저장 안되도록
        newWebview.getSettings().setSaveFormData(false);

        // 자바스크립트로 새창 자동 열기 허용
        newWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 스크롤바 셋팅
        newWebview.setHorizontalScrollBarEnabled(false);
        newWebview.setVerticalScrollBarEnabled(true);
        newWebview.setVerticalScrollbarOverlay(true);

        // local storage access 가능하게 셋팅
        newWebview.getSettings().setDomStorageEnabled(true);

        // Navigation decisions are made in WbClient.shouldOverrideUrlLoading below.
        newWebview.setWebViewClient(new WbClient());

        // 캐시 및 히스토리 삭제
        newWebview.clearCache(true);
        // clearCache(true) also removes files cached on disk, so every opening of this screen
        // starts without cache or back history.
        newWebview.clearHistory();

        // 쿠키 허용 셋팅
        CookieManager cookieManager = CookieManager.getInstance();

        // Mixed-content mode and third-party cookies exist only from API 21, so older devices keep
        // the WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(newWebview, true);
        }

        // 앱으로 접속시 앱명 구분할수 있도록 변경
        String newUserAgent = newWebview.getSettings().getUserAgentString();
        // The marker is appended with no separating space, so it directly follows the last token
        // of the default agent string.
        String customUserAgent = newUserAgent + "YGOSU_ANDROID_APP";

        newWebview.getSettings().setUserAgentString(customUserAgent);

        // The chrome client is an anonymous subclass of WbChromeClient built with this activity;
        // its overrides below share state through the outer class's fields.
        newWebview.setWebChromeClient(new WbChromeClient(newWebviewAct) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A window.open creates a child WebView stacked inside newWebview at full size;
                // the page's new window loads into it through the transport message.
                WebView newWebView = new WebView(NewWebView.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                view.addView(newWebView);

                ViewGroup.LayoutParams params = newWebView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                newWebView.setLayoutParams(params);

                // The parent is scrolled to the top so the popup child, placed over it, starts in
                // view.
                NewWebView.this.newWebview.setScrollY(0);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                // setWebView must come before sendToTarget so the new window is bound to the child
                // when the message is handled; returning true reports that a window was created.
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // The closed popup is removed from newWebview and destroyed, so the back-key check
                // in onKeyDown sees no child afterwards.
                super.onCloseWindow(window);
                onHideCustomView();
                newWebview.removeView(window);
                window.destroy();
            }

            // Older entry point for file inputs: stores the callback and opens a picker for any
            // openable file type; the two- and three-argument overloads below only forward here.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                NewWebView.this.mUploadMessage = uploadMsg;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), INPUT_FILE_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // For 5.0+
            @Override
            public boolean onShowFileChooser (WebView webView, ValueCallback < Uri[] > filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier request that never received a result is answered with null first, so
                // no WebView callback is left waiting when the new one replaces it.
                if (NewWebView.this.mFilePathCallback != null) {
                    NewWebView.this.mFilePathCallback.onReceiveValue(null);
                }
                NewWebView.this.mFilePathCallback = filePathCallback;


                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                // The GET_CONTENT intent is wrapped in a chooser, and the accept types in
                // fileChooserParams are not used, so every file type is offered.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "작업 목록");

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that filePathCallback will be answered later,
                // in onActivityResult.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Alert: the cancel button is hidden and confirm closes the dialog and releases
                // the page's JsResult; returning true replaces the WebView's built-in dialog.
                clsDialog.setTitle (getString(R.string.app_name));
                clsDialog.setBody (message);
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

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                clsDialog.setTitle (getString(R.string.app_name));
                clsDialog.setBody (message);
                // The cancel button is made visible again because an earlier alert may have hidden
                // it on this shared dialog.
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

                // Progress of 99 already counts as finished: the bar is reset to 0 and hidden, and
                // any lower value shows it with that value.
                if (newProgress >= 99) {
                    newWebviewProgress.setProgress(0);
                    newWebviewProgress.setVisibility(View.GONE);
                } else {
                    newWebviewProgress.setVisibility(View.VISIBLE);
                    newWebviewProgress.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header text follows the title of each page that loads.
                newWebviewTitle.setText(title);
            }
        });
        newWebview.loadUrl(url);
    }

    /* 웹뷰 클라이언트 처리 부분 */

    public class WbClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error is passed on with 0 and an empty string in place of the received error
            // code and failing URL.
            super.onReceivedError(view, 0, description, "");
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Every path returns true, so the WebView never navigates by itself: http and https load
         * here again, and any other scheme goes to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            }

            {
                // This generic browsable intent, tagged with this app's package as the application
                // id, is used only by the last branch for schemes not matched below.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());

                // sms and mailto open with ACTION_SENDTO, and tel with ACTION_DIAL, which fills in
                // the number without calling it.
                if (url.startsWith("sms:")) {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(sendIntent);

                    return true;
                } else
                if (url.startsWith("tel:")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(dialIntent);

                    return true;
                } else
                if (url.startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mailIntent);

                    return true;
                } else
                if (url.startsWith("intent:")) {
                    try {
                        Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Uri uri = parsedIntent.getData();

                        try {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
                            startActivity(marketIntent);
                        }

                        return true;
                    } catch (Exception e) {
                        // A URL that cannot be parsed is logged and still returns true, so the
                        // WebView does not try to load it.
                        e.printStackTrace();
                    }

                    return true;
                } else {
                    try {
                        // For any other scheme a missing handler app is ignored, and the page
                        // stays where it was.
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }

                    return true;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // With no pick pending, the result is passed to the superclass unchanged.
                if (null == this.mFilePathCallback) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                Uri[] results = null;

                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        // One selection gives an array of length 1, e.g. a content Uri string
                        // becomes that Uri as its only element.
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                this.mFilePathCallback.onReceiveValue(results);
                // Cleared after its one answer, so a later result cannot deliver to a callback
                // that was already used.
                this.mFilePathCallback = null;
            } else {

                if (null == this.mUploadMessage) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                Uri result = data == null ? null : data.getData();
                this.mUploadMessage.onReceiveValue(result);
                this.mUploadMessage = null;
            }
        } else {
            if (null != this.mFilePathCallback) {
                // parseResult is given the non-OK result code, which gives the page no files.
                this.mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }

            if (null != this.mUploadMessage) {
                this.mUploadMessage.onReceiveValue(null);
            }

            this.mFilePathCallback = null;
            this.mUploadMessage = null;

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void hideNewWebView() {
        // The WebView is sent to about:blank and stopped before its clients are removed and it is
        // destroyed; the field is then nulled, so onDestroy skips a second destroy.
        newWebview.loadUrl("about:blank");
        newWebview.stopLoading();
        newWebview.setWebChromeClient(null);
        newWebview.setWebViewClient(null);
        newWebview.destroy();
        newWebview = null;

        finish();
    }

    /**
     * Every call to finish, including the one in hideNewWebView, plays the slide-out-to-bottom
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        // 아래로 사라지는 화면 전환 효과 적용
        overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exactly one child means a popup from onCreateWindow is open; back destroys and
            // removes it and leaves the main page as it was.
            if (newWebview.getChildCount() == 1) {
                ((WebView)newWebview.getChildAt(0)).destroy();
                newWebview.removeView(newWebview.getChildAt(0));
                return true;
            }
            if (newWebview.canGoBack()) {
                newWebview.goBack();
                return true;
            } else {
                hideNewWebView();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up a public no-argument WebView method by its name and calls it on newWebview; lookup
     * or call failures are only printed, and nothing runs after hideNewWebView has nulled the
     * field.
     */
    private void callHiddenWebViewMethod(String name){
        if (newWebview != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(newWebview);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the activity pause to the WebView through the reflective helper above; onResume
        // does the same with "onResume".
        callHiddenWebViewMethod("onPause");

        Log.e("tag", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        callHiddenWebViewMethod("onResume");

        Log.e("tag", "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a WebView already destroyed and nulled by hideNewWebView.
        if (newWebview != null) {
            newWebview.destroy();
        }
    }

}
