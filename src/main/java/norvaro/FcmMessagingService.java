/*
 * Turns push data messages into a status-bar notification, an app-icon badge, a count update on
 * the running main screen and, when the screen is off, a lock-screen popup. onMessageReceived
 * passes non-empty data maps to showMessage, which fills the per-message fields, fetches the
 * unread count, builds a payload map and calls setNotification. setNotification reads the title,
 * body, image and count from those instance fields rather than from parameters, so it only gives
 * correct output after showMessage has set them for the same message.
 */
package norvaro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.brivozo.cocoa_10176_580dc25e04b46.ClsApi;
import com.brivozo.cocoa_10176_580dc25e04b46.ClsCommon;
import com.brivozo.cocoa_10176_580dc25e04b46.ClsLang;
import com.brivozo.cocoa_10176_580dc25e04b46.ClsSetting;
import com.brivozo.cocoa_10176_580dc25e04b46.MainActivity;
import com.brivozo.cocoa_10176_580dc25e04b46.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * Created with the service on the main thread; onMessageReceived runs on a worker thread, so
     * UI updates are posted through this.
     */
    Handler mHandler = new Handler();

    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * Hold the current message between showMessage and setNotification; each new message
     * overwrites them.
     */
    private String pushMsgShortTitle = "", pushMsgLongTitle = "";
    private String pushMsgShortBody = "", pushMsgLongBody = "";
    private String pushImage = "";
    private String pushUrl = "";
    private int pushCnt = 0;

    public ClsSetting setting = null;
    public ClsCommon clsCommon = null;

    public FcmMessagingService() {
        super();
        this.clsCommon = new ClsCommon(this);
        this.setting = new ClsSetting(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> remoteMsg = remoteMessage.getData();

        // Messages with an empty data map produce no notification here.
        if (remoteMsg != null && remoteMsg.size() > 0) {
            this.clsCommon.cmLog("d", "Message data payload: " + remoteMessage.getData());
            showMessage(this, remoteMsg);
        }
    }

    private void showMessage(Context con, Map<String, String> msgObj) {
        // Before Android O the app's own alarm setting can stop everything, badge included; on O
        // and later the method does not return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !setting.getUseAlarm()) {
            return;
        }
        // Message
        this.pushMsgLongTitle = msgObj.get("title") != null ? msgObj.get("title") : "";
        this.pushMsgLongBody = msgObj.get("message") != null ? msgObj.get("message") : "";
        this.pushImage = msgObj.get("img") != null ? msgObj.get("img") : "";
        this.pushUrl = msgObj.get("url") != null ? msgObj.get("url") : "";
        // Undoes HTML escaping in the link, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
        this.pushUrl = this.pushUrl.replace("&amp;", "&");

        // Badge count
        ClsApi clsApi = new ClsApi(con);
        // This count feeds the icon badge, the notification number and the payload map.
        this.pushCnt = clsApi.getPushCnt();
        this.clsCommon.updateIconBadge(con, this.pushCnt);

        // pushCnt Send to MainActivity
        if (this.pushCnt > 0) {
            // MainActivity.mainActivity is read when the runnable runs, and the update is skipped
            // if it is null then.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.mainActivity != null) MainActivity.mainActivity.setPushCount(pushCnt, false);
                }
            });
        }

        // Message(Short)Title
        if ("".contentEquals(this.pushMsgLongTitle) == false && this.pushMsgLongTitle.length() > 15) {
            this.pushMsgShortTitle = this.pushMsgLongTitle.substring(0, 15) + "...";
        } else {
            this.pushMsgShortTitle = this.pushMsgLongTitle;
        }

        // Message(Short)Body
        if ("".contentEquals(this.pushMsgLongBody) == false && this.pushMsgLongBody.length() > 25) {
            this.pushMsgShortBody = this.pushMsgLongBody.substring(0, 25) + "...";
        } else {
            this.pushMsgShortBody = this.pushMsgLongBody;
        }

        // The payload carries the shortened body but the full title; it goes to both the
        // notification tap intent and the popup.
        HashMap<String, String> pushData = new HashMap<>();
        pushData.put("pushMsg", this.pushMsgShortBody);
        pushData.put("pushMsgTitle", this.pushMsgLongTitle);
        pushData.put("pushMsgUrl", this.pushUrl);
        pushData.put("pushCount", String.valueOf(this.pushCnt));

        // Notification
        setNotification(con, pushData);

        // Screen off: the popup turns it on over the lock screen
        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive()) {
            startActivity(new Intent(con, PushMsgOffScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pushData", pushData));
        }
    }

    private void setNotification(Context con, HashMap<String, String> pushData) {
        ClsLang clsLang = new ClsLang(con);

        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("isPushOn", true);
        notificationIntent.putExtra("pushData", pushData);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the existing pending
        // intent, so a tap opens MainActivity with the latest pushData.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // O and later require a channel id; sound and vibration then follow the channel, which
            // is why the block below sets them only before O.
            builder = new Notification.Builder(this, "notification_channel");
        }else {
            builder = new Notification.Builder(this);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        builder.setTicker(this.pushMsgLongTitle);
        builder.setWhen(System.currentTimeMillis());
        builder.setNumber(this.pushCnt);
        builder.setContentTitle(this.pushMsgShortTitle);
        builder.setContentText(clsLang.getLang("push_notification_pull"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (this.setting.getUseAlarmSound()) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Starts at once, vibrates 800 ms, pauses 200 ms, vibrates 800 ms.
            long[] pattern = {0, 800, 200, 800};
            if (this.setting.getUseAlarmVibration()) builder.setVibrate(pattern);
        }
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        if (this.pushImage != null && this.pushImage.length() > 0) {
        }
        // Expanded view shows the short title and full body; collapsed view shows the short title
        // and a localized prompt.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.setSummaryText(clsLang.getLang("push_notification_more"));
        bigTextStyle.setBigContentTitle(this.pushMsgShortTitle);
        bigTextStyle.bigText(this.pushMsgLongBody);

        builder.setStyle(bigTextStyle);
        // The fixed id 444 makes each push replace the previous notification instead of stacking.
        notificationManager.notify(444, builder.build());
    }
}
