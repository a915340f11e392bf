package kcp;

import android.app.Application;
import android.net.Uri;

/**
 * The app's Application. It holds the payment state that outlives PayCardActivity while the card
 * or ISP app is in front: whether the PayPin result was confirmed, and the ISP app's return
 * address.
 */
public class PayApplication extends Application {
    /**
     * These are static, so they outlive any activity but not the process.
     */
    public static boolean b_type = false;
    public static Uri m_uriResult = null;
}
