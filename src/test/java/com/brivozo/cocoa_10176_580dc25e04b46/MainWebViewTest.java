/*
 * Checks the main web view's clients. The WebViewClient decides, in shouldOverrideUrlLoading,
 * whether a link stays in the web view or goes to the browser, a payment screen, the popup screen
 * or another app. The chrome client uses the app's own dialog for page alerts and confirms, and
 * certificate errors get the same dialog. Progress and pull-to-refresh are checked last. route and
 * opens are shared with NewWebViewTest and PaymentTest. route reads started activities from the
 * application shadow, so each call takes the next intent in start order.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;

import kcp.PayAcntActivity;
import kcp.PayCardActivity;

public class MainWebViewTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent a link started, or null when it stayed in the web view. */
    static Intent route(WebViewClient client, WebView view, String url) {
        // Every routed link must be consumed. The URL is the assertion message, so a failure names
        // the link.
        assertTrue(url, client.shouldOverrideUrlLoading(view, url));
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Makes an app answer this intent, so that it resolves once activities are checked. */
    static void opens(Intent intent) {
        // A made-up activity answering the intent. It only matters once checkActivities(true)
        // makes starts of unresolved intents fail.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Details";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, store);
    }

    @Test
    public void linksRouteByHostPaymentAndScheme() {
        startMain();
        WebView web = MainWebView.mainWb;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Links on the site's own host return false and start nothing. Links on another host start
        // ACTION_VIEW with the URL unchanged.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://test.service.example/site/10176/board"));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        Intent outside = route(client, web, "https://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());

        // Each order or share path maps to a payment screen, and only type=real goes to
        // PayAcntActivity. Every one carries the full URL as order_url.
        String[][] payments = {{"order_pay_kcp.cm?type=card", PayCardActivity.class.getName()},
                {"order_pay_kcp.cm?type=phone", PayCardActivity.class.getName()},
                {"order_pay_kcp.cm?type=virtual", PayCardActivity.class.getName()},
                {"order_pay_kcp.cm?type=real", PayAcntActivity.class.getName()},
                {"send_sns.cm?no=1", PayCardActivity.class.getName()}};
        for (String[] payment : payments) {
            String url = "http://test.service.example/shop/" + payment[0];
            Intent pay = route(client, web, url);
            assertEquals(payment[1], pay.getComponent().getClassName());
            assertEquals(url, pay.getStringExtra("order_url"));
        }

        // Each row holds a link, the expected action and the expected data. sms and mailto use
        // SENDTO and tel uses DIAL. newwin becomes http, an intent link becomes its scheme plus
        // path, and go: loses its prefix.
        String[][] schemes = {{"sms:0101234", Intent.ACTION_SENDTO, "sms:0101234"},
                {"tel:0101234", Intent.ACTION_DIAL, "tel:0101234"},
                {"mailto:a@test.service.example", Intent.ACTION_SENDTO, "mailto:a@test.service.example"},
                {"newwin://test.service.example/file_down.cm?no=3", Intent.ACTION_VIEW, "http://test.service.example/file_down.cm?no=3"},
                {"intent://view?no=3#Intent;scheme=cafeapp;package=com.cafe.app;end", Intent.ACTION_VIEW, "cafeapp://view?no=3"},
                {"go:market://details?id=com.cafe.app", Intent.ACTION_VIEW, "market://details?id=com.cafe.app"},
                {"cafeapp://open", Intent.ACTION_VIEW, "cafeapp://open"}};
        for (String[] scheme : schemes) {
            Intent started = route(client, web, scheme[0]);
            assertEquals(scheme[0], scheme[1], started.getAction());
            assertEquals(scheme[0], scheme[2], started.getDataString());
        }

        // A newwin link to an ordinary page opens NewWebView, with the http form of the link in
        // the url extra.
        Intent popup = route(client, web, "newwin://test.service.example/popup");
        assertEquals(NewWebView.class.getName(), popup.getComponent().getClassName());
        assertEquals("http://test.service.example/popup", popup.getStringExtra("url"));

        // With activity checks on, nothing answers the cafeapp intent, but the market page for its
        // package does, so the routing starts that page instead.
        opens(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cafe.app")));
        shadowOf(app()).checkActivities(true);
        Intent market = route(client, web, "intent://view#Intent;scheme=cafeapp;package=com.cafe.app;end");
        assertEquals("market://details?id=com.cafe.app", market.getDataString());
    }

    @Test
    public void alertAndConfirmAskWithTheAppDialogAndAnswerThePage() {
        MainActivity act = startMain();
        WebChromeClient chrome = shadowOf(MainWebView.mainWb).getWebChromeClient();

        // The JsResult callback does nothing. getResult reports whether confirm (true) or cancel
        // (false) was called.
        JsResult alert = new JsResult(result -> { });
        // Returning true means the page's alert is replaced by the app dialog: app name as title,
        // message as body, and no cancel button.
        assertTrue(chrome.onJsAlert(MainWebView.mainWb, "", "저장되었습니다.", alert));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(act.getString(R.string.app_name), text(dialog, R.id.txt_title));
        assertEquals("저장되었습니다.", text(dialog, R.id.txt_body));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(alert.getResult());

        // Confirm shows both buttons. The pressed one sets the result and dismisses the dialog.
        for (int button : new int[]{R.id.btn_confirm, R.id.btn_cancel}) {
            JsResult confirm = new JsResult(result -> { });
            assertTrue(chrome.onJsConfirm(MainWebView.mainWb, "", "삭제할까요?", confirm));
            assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).getVisibility());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(button == R.id.btn_confirm, confirm.getResult());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void certificateErrorIsToldAndCancelledAndMixedContentRefused() {
        startMain();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, MainWebView.mainWb.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(MainWebView.mainWb).getWebViewClient();
        // An untrusted-certificate error. The dialog offers only the confirm button, and pressing
        // it cancels the load rather than proceeding.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", new Date(), new Date()), "https://a.example");
        final String[] answer = {null};
        client.onReceivedSslError(MainWebView.mainWb, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, error);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("이 사이트의 보안 인증서는 신뢰할 수 없습니다.", text(dialog, R.id.txt_body));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void loadedPageHidesLaunchViewAndPullReloads() throws Exception {
        MainActivity act = startMain();
        WebChromeClient chrome = shadowOf(MainWebView.mainWb).getWebChromeClient();
        View progress = act.findViewById(R.id.progress_layout);
        // The launch view hides at progress 99, not before: 98 leaves it visible.
        chrome.onProgressChanged(MainWebView.mainWb, 98);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(MainWebView.mainWb, 99);
        assertEquals(View.GONE, progress.getVisibility());

        SwipeRefreshLayout refresh = act.findViewById(R.id.swipeRefreshLo);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // and called directly, as a pull gesture would. It must reload the web view exactly once.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(MainWebView.mainWb).getReloadInvocations());
    }
}
