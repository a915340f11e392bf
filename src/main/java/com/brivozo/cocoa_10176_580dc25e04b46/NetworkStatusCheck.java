/*
 * Reacts to connectivity-change broadcasts only while the app's process is in the foreground. When
 * the check finds no connection, it shows a dialog that cannot be dismissed by back or outside
 * touch, with localized text offering to retry or quit. Retry dismisses the dialog and runs the
 * same check again, so the dialog keeps coming back while the connection stays down.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class NetworkStatusCheck extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored unless this package's process is in the foreground, so no dialog
        // appears while the app is in the background.
        if (isRunningProcess(context, context.getPackageName())) {
            // Any exception, including one from a null action, is swallowed.
            try {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    networkCheck(context);
                }
            } catch (Exception e) {

            }
        }
    }

    private void networkCheck(final Context context) {
        Handler handler = new Handler();

        // Posting defers building the dialog to a later pass of this thread's looper, after
        // onReceive has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // ClsCommon and ClsLang are created fresh for each check from the broadcast's
                // context.
                final ClsCommon clsCommon = new ClsCommon(context);

                clsCommon.cmLog("d", "networkChange");

                if (!clsCommon.getNetworkConnectionStatus()) {
                    final Dialog dialog = new Dialog(context);
                    final ClsLang clsLang = new ClsLang(context);

                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.network_check, new RelativeLayout(context), false);

                    TextView networkStatusTitle = view.findViewById(R.id.pushMsgTitle);
                    TextView networkStatusRestartBtnTxt = view.findViewById(R.id.networkStatusRestartBtn);
                    TextView networkStatusEndBtnTxt = view.findViewById(R.id.networkStatusEndBtn);

                    networkStatusTitle.setText(clsLang.getLang("network_status_check"));
                    networkStatusRestartBtnTxt.setText(clsLang.getLang("network_status_restart"));
                    networkStatusEndBtnTxt.setText(clsLang.getLang("network_status_end"));

                    networkStatusRestartBtnTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            networkCheck(context);
                        }
                    });

                    networkStatusEndBtnTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            clsCommon.finishApp();
                        }
                    });

                    // requestWindowFeature has to come before setContentView. Turning off back and
                    // outside-touch cancelling forces the user to pick retry or quit.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(view);
                    dialog.show();
                }
            }
        });
    }

    public static boolean isRunningProcess(Context context, String processName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();

        for( ActivityManager.RunningAppProcessInfo info : lists ) {
            // Only an entry with foreground importance and a process name equal to the given name
            // counts; a background entry with the same name returns false.
            if ( info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(processName) ) {
                isRunning = true;

                break;
            }
        }

        return isRunning;
    }
}
