package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

public class SettingViewTest extends AppTestBase {

    /**
     * Clicks the settings tab, then idles until the version text view exists, because every caller
     * reads that view right after this returns.
     */
    private static MainActivity openSettings() {
        MainActivity act = startMain();
        act.findViewById(R.id.tabBarLayoutSetting).performClick();
        idleUntil(() -> act.findViewById(R.id.now_version_text) != null);
        return act;
    }

    @Test
    public void settingsShowVersionTitleColourAndOpenChannelSettings() {
        MainActivity act = openSettings();
        assertEquals("현재버전 : 6.1.5", text(act.getWindow().getDecorView(), R.id.now_version_text));
        assertEquals("새로운 버전이 존재합니다.", text(act.getWindow().getDecorView(), R.id.version_explain_text));
        // The background is cast to ColorDrawable, so this fails with ClassCastException if the
        // title layout gets any other kind of background.
        assertEquals(0xff3a6ed8, ((ColorDrawable) act.findViewById(R.id.settingTitleLayout).getBackground()).getColor());

        act.findViewById(R.id.alarm_setting_layer).performClick();
        // Takes the intent that the click started; its channel id extra must be the same id the
        // third test looks up in NotificationManager.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("notification_channel", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void versionLineComparesMajorMinorThenPatch() {
        String[][] cases = {{"6.1.6", "새로운 버전이 존재합니다."}, {"6.1.5", "최신 버전을 사용 중입니다."}, {"5.9.9", "최신 버전을 사용 중입니다."},
                {"6.10.0", "새로운 버전이 존재합니다."}, {"6.1", "최신 버전을 사용 중입니다."}};
        String appData = ApiServer.data.getProperty("site.10176");
        for (String[] c : cases) {
            ApiServer.data.setProperty("site.10176", appData.replace("6.2.0", c[0]));
            MainActivity act = openSettings();
            // The case's version is the assertion message, so a failure names the version that
            // broke.
            assertEquals(c[0], c[1], text(act.getWindow().getDecorView(), R.id.version_explain_text));
        }
    }

    @Test
    public void soundAndVibrationSwitchesAreStoredAndDecideTheChannel() {
        // Writes both flags off before the activity starts, so the channel is created with no
        // sound and no vibration.
        ClsSetting stored = new ClsSetting(RuntimeEnvironment.getApplication());
        stored.setUseAlarmSound(false);
        stored.setUseAlarmVibration(false);
        MainActivity act = openSettings();
        NotificationManager manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("notification_channel");
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());

        SwitchCompat sound = act.findViewById(R.id.alarm_sound_switch);
        SwitchCompat vibration = act.findViewById(R.id.alarm_vibration_switch);
        // The switch shows the stored value, which is off here.
        assertFalse(sound.isChecked());
        sound.setChecked(true);
        vibration.setChecked(true);
        // Read through the ClsSetting made before the activity, so the switches' listeners must
        // write where ClsSetting reads.
        assertTrue(stored.getUseAlarmSound());
        assertTrue(stored.getUseAlarmVibration());
    }
}
