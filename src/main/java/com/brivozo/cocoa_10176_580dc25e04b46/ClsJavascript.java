/*
 * Bridge object whose @JavascriptInterface methods can be called by page JavaScript in a WebView.
 * Login state is written into the shared MainActivity instance, and the device code comes from
 * ClsSetting. Image downloads first ask for confirmation through a ClsDialog whose text comes from
 * ClsLang, and ClsCommon then saves the file.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;

public class ClsJavascript {

    private ClsCommon clsCommon = null;
    private Context mContext = null;
    private ClsSetting clsSetting = null;
    private ClsApi clsApi = null;
    private ClsLang clsLang = null;

    ClsJavascript(Context context) {
        mContext = context;
        clsCommon = new ClsCommon(mContext);

        if (clsSetting == null) {
            clsSetting = new ClsSetting(mContext);
        }
        if (clsApi == null) {
            clsApi = new ClsApi(mContext);
        }
        if (clsLang == null) {
            clsLang = new ClsLang(mContext);
        }
    }

    @JavascriptInterface
    public void setLoginMember(int no) {
        // login
        if (MainActivity.mainActivity.loginMember != no) {
            if (no > 0) {
                MainActivity.mainActivity.loginMember = no;
                clsApi.setLogin(no);
            } else {
                MainActivity.mainActivity.loginMember = 0;
                clsCommon.clearWebData();
            }
        }
    }

    @JavascriptInterface
    public String getDeviceCode() {
        return clsSetting.getFcmId();
    }

    @JavascriptInterface
    public void downloadImage(final String imgUrl, final String fileName) {
        // JavaScript interface calls arrive on a WebView background thread, so the dialog work is
        // posted through a Handler instead of running inline.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final ClsDialog clsDialog = new ClsDialog(mContext);

                clsDialog.hideTitle();
                clsDialog.setBody(clsLang.getLang("is_photo_save"));
                clsDialog.setCancelable(true);
                //dialog_confirm
                clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Android 10 (API 29) and later take the imgDownloadAfterQ path, and older
                        // versions take imgDownload. The dialog closes after the chosen call
                        // returns.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            clsCommon.imgDownloadAfterQ(imgUrl, fileName);
                        } else {
                            clsCommon.imgDownload(imgUrl, fileName);
                        }

                        clsDialog.closeDialog();
                    }
                });

                //dialog_cancel
                clsDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clsDialog.closeDialog();
                    }
                });

                clsDialog.showDialog();

            }
        });
    }

}
