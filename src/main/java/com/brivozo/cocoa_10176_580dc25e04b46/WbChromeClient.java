package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The web views' common chrome client. Each screen hands it its Activity and overrides what it
 * handles itself.
 */
public class WbChromeClient extends WebChromeClient {

    /**
     * The screen this client belongs to, set by the constructor; it is null only if a caller
     * passes null.
     */
    protected Activity wbChromeAct = null;

    public WbChromeClient(Activity activity) {
        this.wbChromeAct = activity;
    }

    // 5.0 미만 웹뷰의 파일 선택(<input type="file">), 각 화면에서 재정의
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
