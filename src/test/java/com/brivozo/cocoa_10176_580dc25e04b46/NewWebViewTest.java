/*
 * Tests NewWebView, the popup screen opened with a url extra. It covers the page load and
 * settings, the title and progress bar, child windows, the back key and close button, file
 * choosing, and link routing. open builds a fresh popup for PAGE each time, and back sends one
 * back-key press and returns whether it was consumed. Chooser results go back through
 * onActivityResult with the request code the popup used to start the chooser.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class NewWebViewTest extends AppTestBase {

    private static final String PAGE = "http://test.service.example/popup";

    private static NewWebView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebView.class).putExtra("url", PAGE);
        return Robolectric.buildActivity(NewWebView.class, intent).setup().get();
    }

    private static boolean back(NewWebView popup) {
        return popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void popupLoadsItsPageShowsTitleAndProgress() {
        NewWebView popup = open();
        WebView web = popup.findViewById(R.id.new_webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The page title is copied into new_webview_title.
        chrome.onReceivedTitle(web, "공지사항");
        assertEquals("공지사항", text(popup.getWindow().getDecorView(), R.id.new_webview_title));
        ProgressBar progress = popup.findViewById(R.id.new_webview_progress);
        // Below 99 the bar is shown with that value. At 99 it is hidden.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 99);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void newWindowOpensAsChildAndBackClosesItThenGoesBackThenEnds() {
        NewWebView popup = open();
        WebView web = popup.findViewById(R.id.new_webview);
        // The Message carries a transport as WebView does for window.open. onCreateWindow must put
        // a new WebView into it and add that view as the popup web view's only child.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        assertEquals(1, web.getChildCount());
        assertSame(web.getChildAt(0), transport.getWebView());

        // Back works in order: first it closes an open child window, then it goes back in history,
        // and with neither it finishes the popup.
        assertTrue(back(popup));
        assertEquals(0, web.getChildCount());
        shadowOf(web).setCanGoBack(true);
        back(popup);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        back(popup);
        assertTrue(popup.isFinishing());

        NewWebView closed = open();
        // The close button finishes the popup at once, whatever its history.
        closed.findViewById(R.id.new_webview_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedFileOrNothingToThePage() {
        NewWebView popup = open();
        WebView web = popup.findViewById(R.id.new_webview);
        final Uri[][] picked = new Uri[1][];
        // The newer chooser takes a callback of Uri arrays. The popup answers it by starting an
        // ACTION_CHOOSER for a result, with ACTION_GET_CONTENT inside.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://files/photo.jpg");
        // A RESULT_OK reply hands its data Uri to the page as a one-element array.
        popup.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);

        // The older chooser's cancel (the newer one's needs a WebView provider, which Robolectric lacks).
        final Uri[] legacy = {file};
        ((WbChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(value -> legacy[0] = value, "image/*", "");
        chooser = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A cancel reports null to the older callback, replacing the Uri put there above.
        popup.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(legacy[0]);
    }

    @Test
    public void popupLinksLoadInPlaceOrStartTheirApp() {
        NewWebView popup = open();
        WebView web = popup.findViewById(R.id.new_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // In the popup an outside https link loads in the same web view and is consumed, unlike on
        // the main screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/a"));
        assertEquals("https://elsewhere.example/a", shadowOf(web).getLastLoadedUrl());

        // These schemes route as on the main screen. newwin and go: links are not checked here.
        String[][] schemes = {{"sms:0101234", Intent.ACTION_SENDTO, "sms:0101234"},
                {"tel:0101234", Intent.ACTION_DIAL, "tel:0101234"},
                {"mailto:a@test.service.example", Intent.ACTION_SENDTO, "mailto:a@test.service.example"},
                {"intent://view?no=3#Intent;scheme=cafeapp;package=com.cafe.app;end", Intent.ACTION_VIEW, "cafeapp://view?no=3"},
                {"cafeapp://open", Intent.ACTION_VIEW, "cafeapp://open"}};
        for (String[] scheme : schemes) {
            Intent started = MainWebViewTest.route(client, web, scheme[0]);
            assertEquals(scheme[0], scheme[1], started.getAction());
            assertEquals(scheme[0], scheme[2], started.getDataString());
        }
        // Same store fallback as the main web view when the intent's own app does not resolve.
        MainWebViewTest.opens(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cafe.app")));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = MainWebViewTest.route(client, web, "intent://view#Intent;scheme=cafeapp;package=com.cafe.app;end");
        assertEquals("market://details?id=com.cafe.app", market.getDataString());
    }
}
