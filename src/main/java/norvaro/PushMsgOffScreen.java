/*
 * Shows a pushed message's title and body over the lock screen, turning the screen on, with open
 * and close buttons. It reads the pushData map sent by the messaging service and closes itself
 * after 15 seconds unless a button closes it first; Open forwards the same map to MainActivity.
 */
package norvaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivozo.cocoa_10176_580dc25e04b46.ClsLang;
import com.brivozo.cocoa_10176_580dc25e04b46.MainActivity;
import com.brivozo.cocoa_10176_580dc25e04b46.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PushMsgOffScreen extends Activity implements View.OnClickListener {
    private HashMap<String, String> pushData = new HashMap<>();
    private Context pushMsgOffScreenCon = null;
    private TextView pushMsgTitleView, pushMsgBodyView;
    private Button pushMsgOpenBtn, pushMsgCloseBtn;
    private final Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushmsg_offscreen);
        if (this.pushMsgOffScreenCon == null) this.pushMsgOffScreenCon = this;

        initSet();

        // Closes the popup after 15000 ms, i.e. 15 seconds.
        timer.schedule(timerTask, 15000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so the close task cannot run after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added once the window exists: wake the screen, keep it on and show above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void initSet() {
        ClsLang clsLang = new ClsLang(this.pushMsgOffScreenCon);
        Intent targetIntent = getIntent();
        // Expects the keys pushMsg, the shortened body, and pushMsgTitle, the full title.
        this.pushData = (HashMap) targetIntent.getSerializableExtra("pushData");

        String pushMsgBody = this.pushData.get("pushMsg");
        String pushMsgTitle = this.pushData.get("pushMsgTitle");

        pushMsgTitleView = findViewById(R.id.pushMsgTitle);
        pushMsgBodyView = findViewById(R.id.pushMsgBody);
        pushMsgTitleView.setText(pushMsgTitle);
        pushMsgBodyView.setText(pushMsgBody);

        pushMsgOpenBtn = findViewById(R.id.pushMsgOpenBtn);
        pushMsgCloseBtn = findViewById(R.id.pushMsgCloseBtn);
        pushMsgOpenBtn.setText(clsLang.getLang("push_offscreen_open"));
        pushMsgCloseBtn.setText(clsLang.getLang("push_offscreen_close"));
        pushMsgOpenBtn.setOnClickListener(this);
        pushMsgCloseBtn.setOnClickListener(this);
    }

    /**
     * Runs on the Timer's own thread, not the UI thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onClick(View view) {
        // Only the open and close buttons register this listener, so anything but the open button
        // just closes the popup.
        if (view.getId() == pushMsgOpenBtn.getId()) {
            Intent i = new Intent(this, MainActivity.class);
            // Opens MainActivity in a new task and passes pushData on, as the notification tap
            // does.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.putExtra("pushData", this.pushData);
            startActivity(i);
            finish();
        }else {
            finish();
        }
    }
}
