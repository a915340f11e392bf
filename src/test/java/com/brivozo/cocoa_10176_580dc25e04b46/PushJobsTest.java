/*
 * Drives push handling by starting the messaging service with the message as intent extras. The
 * tests then check notification 444, the pushData carried by its content intent, the tab and
 * launcher badge counts, the popup shown while the screen is off, and the dialog raised when the
 * network drops. The count comes back as "3" when the server knows this device's login and as "0"
 * when the server is down.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import norvaro.FcmMessagingService;
import norvaro.PushMsgOffScreen;
import standin.ApiServer;

public class PushJobsTest extends AppTestBase {

    /**
     * The title is longer than 15 characters and the body longer than 25, so the "..." truncations
     * are visible.
     */
    private static final String TITLE = "새 댓글이 달렸습니다 - 자유게시판 공지";
    private static final String BODY = "오늘 올리신 글에 새 댓글이 세 개 달렸습니다. 확인해 보세요.";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push through the Firebase stand-in, as the service's start. */
    private static void push(Intent extras) {
        // The message extras become the service's start intent, and the test runs onCreate then
        // onStartCommand.
        Intent intent = new Intent(app(), FcmMessagingService.class).putExtras(extras);
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message() {
        // The URL contains "&amp;"; pushMsgUrl and the page later loaded hold it decoded to "&".
        return new Intent().putExtra("title", TITLE).putExtra("message", BODY)
                .putExtra("url", "http://test.service.example/site/10176/view?no=5&amp;page=2").putExtra("img", "");
    }

    @Test
    public void messageSetsBadgesAndPostsNotificationOpeningThePushedPage() {
        MainActivity act = startMain();
        ApiServer.logins.put("10176/" + new ClsSetting(act).getFcmId(), "7");
        push(message());
        // The notification is posted asynchronously, so the test polls for it.
        idleUntil(() -> shadowOf(notifications()).getNotification(444) != null);

        Notification notification = shadowOf(notifications()).getNotification(444);
        assertEquals("notification_channel", notification.getChannelId());
        // The collapsed title is cut to 15 characters plus "..."; the expanded big text keeps the
        // whole body.
        assertEquals(TITLE.substring(0, 15) + "...", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(new ClsLang(act).getLang("push_notification_pull"), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(BODY, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(new ClsLang(act).getLang("push_notification_more"), notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        HashMap<?, ?> pushData = (HashMap<?, ?>) open.getSerializableExtra("pushData");
        // pushData cuts the body to 25 characters plus "..." but keeps the full title.
        assertEquals(BODY.substring(0, 25) + "...", pushData.get("pushMsg"));
        assertEquals(TITLE, pushData.get("pushMsgTitle"));
        assertEquals("http://test.service.example/site/10176/view?no=5&page=2", pushData.get("pushMsgUrl"));
        assertEquals("3", pushData.get("pushCount"));

        idleUntil(() -> act.findViewById(R.id.tabBarTextPushCount).getVisibility() == View.VISIBLE);
        assertEquals("3", text(act.getWindow().getDecorView(), R.id.tabBarTextPushCount));
        // The loop keeps the last BADGE_COUNT_UPDATE broadcast, which carries the count 3 and
        // names the package and MainActivity.
        Intent badge = null;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // In the foreground the message starts no activity of its own.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Clearing mainWb lets the wait detect the web view created by relaunching with the
        // notification's intent, which then loads the pushed URL.
        MainWebView.mainWb = null;
        Robolectric.buildActivity(MainActivity.class, open).setup();
        idleUntil(() -> MainWebView.mainWb != null && lastUrl() != null);
        assertEquals("http://test.service.example/site/10176/view?no=5&page=2", lastUrl());
    }

    @Test
    public void messageWhileTheServerIsDownIsShownWithNoCount() throws Exception {
        // With the server stopped, the message is still shown with count "0"; the finally block
        // restarts the server.
        ApiServer.stop();
        try {
            push(message());
            idleUntil(() -> shadowOf(notifications()).getNotification(444) != null);
            HashMap<?, ?> pushData = (HashMap<?, ?>) shadowOf(shadowOf(notifications()).getNotification(444).contentIntent)
                    .getSavedIntent().getSerializableExtra("pushData");
            assertEquals("0", pushData.get("pushCount"));
        } finally {
            ApiServer.start("127.0.0.2", 80);
        }
    }

    @Test
    public void messageWithoutDataShowsNothing() throws Exception {
        // An intent with no extras posts no notification; the sleep and idle give any background
        // work time to run first.
        push(new Intent());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void messageWhileScreenIsOffOpensPopupWhoseButtonsOpenOrClose() {
        startMain();
        // With the device non-interactive, the message opens PushMsgOffScreen in a new task
        // instead.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push(message());
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app()).getNextStartedActivity();
        assertEquals(PushMsgOffScreen.class.getName(), popup.getComponent().getClassName());
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After recreate the popup still shows the title and the shortened body.
        PushMsgOffScreen screen = Robolectric.buildActivity(PushMsgOffScreen.class, popup).setup().recreate().get();
        assertEquals(TITLE, text(screen.getWindow().getDecorView(), R.id.pushMsgTitle));
        assertEquals(BODY.substring(0, 25) + "...", text(screen.getWindow().getDecorView(), R.id.pushMsgBody));
        // Open forwards the same pushData to MainActivity and finishes. Close only finishes.
        screen.findViewById(R.id.pushMsgOpenBtn).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(popup.getSerializableExtra("pushData"), main.getSerializableExtra("pushData"));
        assertTrue(screen.isFinishing());

        PushMsgOffScreen closed = Robolectric.buildActivity(PushMsgOffScreen.class, popup).setup().get();
        closed.findViewById(R.id.pushMsgCloseBtn).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void losingTheNetworkInTheForegroundShowsTheCheckDialog() {
        MainActivity act = startMain();
        int shown = ShadowDialog.getShownDialogs().size();
        // A connectivity broadcast while still connected adds no dialog; after disconnectNetworks
        // it shows the network check dialog.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        disconnectNetworks();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(new ClsLang(act).getLang("network_status_check"), text(dialog.getWindow().getDecorView(), R.id.pushMsgTitle));

        // Restart shows a fresh check dialog, and the end button finishes the main activity.
        dialog.findViewById(R.id.networkStatusRestartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.networkStatusEndBtn).performClick();
        assertTrue(act.isFinishing());
    }
}
