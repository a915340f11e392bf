/*
 * Tests PayCardActivity and PayAcntActivity, the web payment screens. It covers the order page
 * load and JavaScript bridges, launching the ISP and PayPin apps, the confirm flag, link routing
 * on payment pages and the cancel dialog. It also covers how an ISP return address, read when the
 * activity restarts, either loads a page or finishes with an error. PayApplication's static fields
 * carry state between calls and outlive each activity, so clearPaymentState resets them before
 * every test. call invokes bridge methods by reflection and then idles the looper to run what they
 * posted.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import kcp.PayAcntActivity;
import kcp.PayApplication;
import kcp.PayCardActivity;

public class PaymentTest extends AppTestBase {

    private static final String ORDER = "http://test.service.example/shop/order_pay_kcp.cm?type=card";

    @Before
    public void clearPaymentState() {
        // Static fields, so values left by an earlier test would change getConfirm and the restart
        // results here.
        PayApplication.b_type = false;
        PayApplication.m_uriResult = null;
    }

    private static <T extends PayCardActivity> ActivityController<T> pay(Class<T> type) {
        // Both screens read the page to load from the order_url extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("order_url", ORDER);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Calls a method of a page bridge, as the page's script does, and runs what it posts. */
    private static Object call(PayCardActivity act, String bridge, String method, Object... args) throws Exception {
        Object target = shadowOf(act.mWebView).getJavascriptInterface(bridge);
        // Matches by name alone, so the first declared method with that name is invoked with args.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Object result = m.invoke(target, args);
                // Idling runs whatever the bridge posted to the main looper before the result is
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // A method name that the bridge lacks fails the test.
        throw new AssertionError(method);
    }

    private static String nextView(Activity act) {
        // Idles first so a start posted by a bridge or client has happened, then returns the next
        // started intent's data.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity().getDataString();
    }

    private static void install(String packageName) {
        // Registers an installed package that the screens' installed-app checks can find.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void cardAndAccountPaymentsLoadTheOrderWithTheirBridges() {
        for (Class<? extends PayCardActivity> type : java.util.List.of(PayCardActivity.class, PayAcntActivity.class)) {
            PayCardActivity act = pay(type).get();
            assertEquals(ORDER, shadowOf(act.mWebView).getLastLoadedUrl());
            assertTrue(act.mWebView.getSettings().getJavaScriptEnabled());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, act.mWebView.getSettings().getMixedContentMode());
            // All three bridges are registered on the web views of both screens.
            for (String bridge : new String[]{"KCPPayApp", "KCPPayPinInfo", "KCPPayPinRet"}) {
                assertNotNull(bridge, shadowOf(act.mWebView).getJavascriptInterface(bridge));
            }
        }
    }

    @Test
    public void ispLaunchGoesToTheStoreUntilTheIspAppIsInstalled() throws Exception {
        PayCardActivity act = pay(PayCardActivity.class).get();
        // Install, or an ISP link while the ISP app is missing, opens its store page. That page's
        // id ends in 320, while the installed package checked below has no suffix.
        call(act, "KCPPayApp", "launchMISP", "Install");
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", nextView(act));
        call(act, "KCPPayApp", "launchMISP", "ispmobile://TID=1");
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", nextView(act));
        install("kvp.jjy.MispAndroid");
        call(act, "KCPPayApp", "launchMISP", "ispmobile://TID=1");
        assertEquals("ispmobile://TID=1", nextView(act));
        // After launching, the screen's state becomes PROGRESS_STAT_IN, the state the return test
        // below sets by hand.
        assertEquals(PayCardActivity.PROGRESS_STAT_IN, act.m_nStat);
    }

    @Test
    public void payPinAsksToInstallOrCancelUntilInstalled() throws Exception {
        PayCardActivity act = pay(PayCardActivity.class).get();
        // Without the PayPin package, getPaypinInfo asks first. With activity checks off, the
        // positive answer starts the first store address.
        call(act, "KCPPayPinInfo", "getPaypinInfo", "paypin://pay?no=1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tstore://PRODUCT_VIEW/0000284061/0", nextView(act));

        String market = "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k";
        // Once the market link resolves and activity checks are on, the positive answer starts the
        // market page instead. The URL is passed through unchanged.
        MainWebViewTest.opens(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        call(act, "KCPPayPinInfo", "getPaypinInfo", "paypin://pay?no=1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(market, nextView(act));
        // Checks go off again so that later starts are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        call(act, "KCPPayPinInfo", "getPaypinInfo", "paypin://pay?no=1");
        // The negative answer shows a payment-cancelled toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("결제를 취소 하셨습니다.", ShadowToast.getTextOfLatestToast());

        // Once the package is installed, the paypin link starts directly without asking.
        install("com.skp.android.paypin");
        call(act, "KCPPayPinInfo", "getPaypinInfo", "paypin://pay?no=1");
        assertEquals("paypin://pay?no=1", nextView(act));
    }

    @Test
    public void confirmAnswersTrueOnceAfterThePinResult() throws Exception {
        PayCardActivity act = pay(PayCardActivity.class).get();
        // getConfirm returns strings. It gives "true" only once after b_type is set and "false" on
        // the next call, so it clears the flag.
        assertEquals("false", call(act, "KCPPayPinRet", "getConfirm"));
        PayApplication.b_type = true;
        assertEquals("true", call(act, "KCPPayPinRet", "getConfirm"));
        assertEquals("false", call(act, "KCPPayPinRet", "getConfirm"));
    }

    @Test
    public void paymentPageLinksRouteToAppsStoresOrTheMainWebView() throws Exception {
        // startMain runs first because the order-end link loads into MainWebView.mainWb.
        startMain();
        PayCardActivity act = pay(PayCardActivity.class).get();
        WebView web = act.mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An ordinary https page loads in place and returns false. A tel: link also returns false.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://pay.test.service.example/step2"));
        assertEquals("https://pay.test.service.example/step2", shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "tel:15441234"));
        // Market links, .apk downloads and unknown schemes are consumed and started as intents
        // carrying the URL unchanged.
        for (String url : new String[]{"http://market.android.com/details?id=com.card", "https://pay.test.service.example/v3.apk", "cardapp://pay"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, nextView(act));
        }

        // An intent link whose app does not resolve goes to a market search for its package. Once
        // the intent resolves, its own scheme URL starts.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=cardapp;package=com.card.app;end"));
        assertEquals("market://search?q=pname:com.card.app", nextView(act));
        MainWebViewTest.opens(Intent.parseUri("intent://pay#Intent;scheme=cardapp;package=com.card.app;end", Intent.URI_INTENT_SCHEME));
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=cardapp;package=com.card.app;end"));
        assertEquals("cardapp://pay", nextView(act));
        // An intent link with only a package starts an intent aimed at that package.
        Intent packageOnly = Intent.parseUri("intent:#Intent;package=com.card.app;end", Intent.URI_INTENT_SCHEME);
        MainWebViewTest.opens(packageOnly);
        assertTrue(client.shouldOverrideUrlLoading(web, "intent:#Intent;package=com.card.app;end"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.card.app", shadowOf(act).getNextStartedActivity().getPackage());

        // The scheme of a missing card app leads to that app's store page, with a toast asking to
        // install it and try again.
        assertTrue(client.shouldOverrideUrlLoading(web, "mpocket.online.ansimclick://pay"));
        assertEquals("market://details?id=kr.co.samsungcard.mpocket", nextView(act));
        assertEquals("어플을 설치 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());

        // The order-end page is loaded in the main web view, and the payment screen finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://test.service.example/shop/orderend.cm?no=9"));
        assertEquals("http://test.service.example/shop/orderend.cm?no=9", lastUrl());
        assertTrue(act.isFinishing());
    }

    @Test
    public void cancelDialogEndsWithUserCancel() {
        PayCardActivity act = pay(PayCardActivity.class).get();
        // Dialog id 0 is the cancel question. Its positive answer finishes with RESULT_OK and "사용자
        // 취소" (user cancel) in the ACTIVITY_RESULT extra.
        act.showDialog(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("사용자 취소", shadowOf(act).getResultIntent().getStringExtra(PayCardActivity.ACTIVITY_RESULT));
    }

    @Test
    public void ispReturnLoadsResultOrApprovalOrEndsWithItsError() {
        ActivityController<PayCardActivity> done = pay(PayCardActivity.class);
        // With isp_res_cd=0000 the other query pairs are kept. The restart loads the sample result
        // page with result=OK followed by a=77.
        PayApplication.m_uriResult = Uri.parse("ispmobile://result?isp_res_cd=0000&a=77");
        // Pause, stop and restart make the activity read the saved return address in its restart
        // step.
        done.pause().stop().restart();
        assertEquals("http://testpay.kcp.co.kr/lds/smart_phone_linux_jsp/sample/card/samrt_res.jsp?result=OK&a=77",
                shadowOf(done.get().mWebView).getLastLoadedUrl());

        // Each row holds a return query and its expected result. KEY12340000 loses its last four
        // digits and loads the approval page with key KEY1234. A 3001 ending finishes as user
        // cancel and a 9999 ending as another error. A bare four-digit value or a missing
        // approval_key finishes with the general ISP error.
        String[][] returns = {{"approval_key=KEY12340000", null}, {"approval_key=KEY12343001", "ISP 결제 사용자 취소"},
                {"approval_key=KEY12349999", "ISP 결제 기타 오류"}, {"approval_key=0000", "ISP 결제 오류"}, {"x=1", "ISP 결제 오류"}};
        for (String[] isp : returns) {
            ActivityController<PayCardActivity> controller = pay(PayCardActivity.class);
            PayCardActivity act = controller.get();
            // Set by hand to the state that launching the ISP app leaves, which these return paths
            // depend on.
            act.m_nStat = PayCardActivity.PROGRESS_STAT_IN;
            PayApplication.m_uriResult = Uri.parse("ispmobile://result?" + isp[0]);
            controller.pause().stop().restart();
            if (isp[1] == null) {
                assertEquals("https://smpay.kcp.co.kr/app.do?ActionResult=app&AppUrl=cm_kcp&approval_key=KEY1234",
                        shadowOf(act.mWebView).getLastLoadedUrl());
            } else {
                // Each error return finishes the screen with its message in ACTIVITY_RESULT.
                assertTrue(isp[0], act.isFinishing());
                assertEquals(isp[1], shadowOf(act).getResultIntent().getStringExtra(PayCardActivity.ACTIVITY_RESULT));
            }
        }
    }
}
