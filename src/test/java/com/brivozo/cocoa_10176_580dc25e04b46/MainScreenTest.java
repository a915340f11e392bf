package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

public class MainScreenTest extends AppTestBase {

    /**
     * Start and tab URLs are asserted as this prefix, alone or with a path or query added.
     */
    private static final String SITE = "http://test.service.example/site/10176";

    @Test
    public void startUpRegistersTokenShowsTabsLoadsMainPageAndExplainsPermissions() {
        // Built directly rather than through startMain so the launch view can be checked before
        // the first page arrives.
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.progress_layout).getVisibility());
        idleUntil(() -> MainWebView.mainWb != null && shadowOf(MainWebView.mainWb).getLastLoadedUrl() != null);

        // The saved FCM token must be non-empty and registered on the server, whose devices map is
        // keyed as site number, slash, token.
        String token = new ClsSetting(act).getFcmId();
        assertFalse(token.isEmpty());
        assertTrue(ApiServer.devices.containsKey("10176/" + token));
        assertEquals("#3a6ed8", act.clsCommon.getAppDataByName("color_top_point"));
        // The first load adds from_app=android and the same token as device_id.
        assertEquals(SITE + "/?from_app=android&device_id=" + token, lastUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tabBarLayout).getVisibility());
        // Two pages: the web view page and the settings page that the setting tab and the swipe
        // test reach.
        assertEquals(2, act.mPager.getAdapter().getCount());

        List<String> messages = new ArrayList<>();
        // Keeps only the first line of each shown dialog's message. The three permission notices
        // (storage, camera, location, each marked optional) are expected in that order.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                messages.add(message.getText().toString().split("\n")[0]);
            }
        }
        assertEquals(List.of("저장공간 접근권한 안내(선택권한)", "카메라 접근권한 안내(선택권한)", "위치 접근권한 안내(선택권한)"), messages);

        // The launch view is still up right after the load and is gone once three seconds of
        // looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, act.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void emptyAppDataClosesTheApp() {
        // An empty site object makes start-up finish before any web view is made, so mainWb stays
        // at the null AppTestBase set.
        ApiServer.data.setProperty("site.10176", "{}");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(act::isFinishing);
        assertEquals(null, MainWebView.mainWb);
    }

    @Test
    public void serverNotAnsweringShowsNetworkErrorAndCloses() throws Exception {
        // With the server stopped, start-up shows the network_error toast and finishes. The
        // finally block restarts it on the same address so later tests in this sandbox still reach
        // it.
        ApiServer.stop();
        try {
            MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(act::isFinishing);
            assertEquals(new ClsLang(act).getLang("network_error"),
                    text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
        } finally {
            ApiServer.start("127.0.0.2", 80);
        }
    }

    @Test
    public void nonPlusSiteHidesTabBarAndHasOnePage() {
        // Changing plus_version from Y to N in the stored site JSON leaves one page and hides the
        // tab bar.
        ApiServer.data.setProperty("site.10176", ApiServer.data.getProperty("site.10176").replace("\"plus_version\":\"Y\"", "\"plus_version\":\"N\""));
        MainActivity act = startMain();
        assertEquals(View.GONE, act.findViewById(R.id.tabBarLayout).getVisibility());
        assertEquals(1, act.mPager.getAdapter().getCount());
    }

    @Test
    public void tabsLoadTheirPagesTintTheirTabAndAlarmClearsBadge() {
        MainActivity act = startMain();
        // The color_top_point value checked at start-up. The selected tab's text takes it, and the
        // others fall back to #929292.
        int active = Color.parseColor("#3a6ed8");

        act.findViewById(R.id.tabBarLayoutAllArticle).performClick();
        assertEquals(SITE + "/all", lastUrl());
        assertEquals(active, ((TextView) act.findViewById(R.id.tabBarTextAllArticle)).getCurrentTextColor());
        assertEquals(Color.parseColor("#929292"), ((TextView) act.findViewById(R.id.tabBarTextHome)).getCurrentTextColor());

        // The badge is set to 4 first so that opening the alarm tab can be seen clearing it.
        act.setPushCount(4, false);
        act.findViewById(R.id.tabBarLayoutAlarm).performClick();
        assertEquals(SITE + "/alarm", lastUrl());
        assertEquals(View.GONE, act.findViewById(R.id.tabBarTextPushCount).getVisibility());

        act.findViewById(R.id.tabBarLayoutHome).performClick();
        assertEquals(SITE, lastUrl());
        assertEquals(active, ((TextView) act.findViewById(R.id.tabBarTextHome)).getCurrentTextColor());

        act.findViewById(R.id.tabBarLayoutSetting).performClick();
        // The setting tab moves the pager to page 1 instead of loading a URL.
        assertEquals(1, act.mPager.getCurrentItem());
    }

    @Test
    public void swipeFromTheWebViewPageGoesToSettings() {
        MainActivity act = startMain();
        View page = act.mPager.getChildAt(0);
        // A device's web view consumes touches. This listener does the same, so the test shows
        // that the pager still takes the swipe.
        page.setOnTouchListener((v, e) -> true); // as the web view takes touches on a device
        int y = act.mPager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart move x from 300 to 50 (300 - 10 * 25), a 250-pixel drag to the
        // left, ending with ACTION_UP.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            act.mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 300 - i * 25, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, act.mPager.getCurrentItem());
    }

    @Test
    public void badgeShowsCountUpTo99AndHidesAtZero() {
        MainActivity act = startMain();
        TextView badge = act.findViewById(R.id.tabBarTextPushCount);
        // Counts pair with the expected text by index: 100 shows 99+, and 0 hides the badge.
        int[] counts = {1, 9, 10, 99, 100, 0};
        String[] shown = {"1", "9", "10", "99", "99+", null};
        for (int i = 0; i < counts.length; i++) {
            act.setPushCount(counts[i], false);
            assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (shown[i] != null) {
                assertEquals(shown[i], badge.getText().toString());
            }
        }
    }

    @Test
    public void backGoesBackInWebViewElseAsksOnceThenFinishes() {
        MainActivity act = startMain();
        // When the web view has history, back goes back once and the key is consumed.
        shadowOf(MainWebView.mainWb).setCanGoBack(true);
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(MainWebView.mainWb).getGoBackInvocations());

        shadowOf(MainWebView.mainWb).setCanGoBack(false);
        // With no history, the first press only shows the back_finsh_msg toast, and a second press
        // one second later finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(act.isFinishing());
        assertEquals(new ClsLang(act).getLang("back_finsh_msg"), text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }

    @Test
    public void pageBridgeLogsInWithBadgeLogsOutAndGivesToken() {
        MainActivity act = startMain();
        // The bridge is registered under the name android, and getDeviceCode returns the token
        // ClsSetting holds.
        ClsJavascript js = (ClsJavascript) shadowOf(MainWebView.mainWb).getJavascriptInterface("android");
        assertNotNull(js);
        String token = js.getDeviceCode();
        assertEquals(new ClsSetting(act).getFcmId(), token);

        // Logging in member 7 records the login on the server under site/token and fetches the
        // badge count. The count arrives on another thread, so the test waits for the badge, which
        // then shows 3.
        js.setLoginMember(7);
        TextView badge = act.findViewById(R.id.tabBarTextPushCount);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        assertEquals(7, act.loginMember);
        assertEquals("7", ApiServer.logins.get("10176/" + token));

        // A cookie is set first so that logging out with 0 can be seen clearing the site's
        // cookies.
        android.webkit.CookieManager.getInstance().setCookie(SITE, "session=1");
        js.setLoginMember(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, act.loginMember);
        assertEquals(null, android.webkit.CookieManager.getInstance().getCookie(SITE));
    }
}
