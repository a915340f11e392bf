/*
 * Starting MainActivity with every network cut shows the network-check dialog. Its retry button
 * checks again and, still offline, shows a new dialog. Its end button finishes the activity.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

    @Test
    public void offlineStartShowsNetworkCheckDialogWhoseButtonsRestartOrEnd() {
        // Must come before setup, because the network check runs while the activity starts.
        AppTestBase.disconnectNetworks();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("네트워크 연결 상태를 확인해 주세요.", text(dialog, R.id.pushMsgTitle));
        assertEquals("다시 시도", text(dialog, R.id.networkStatusRestartBtn));
        assertEquals("종료", text(dialog, R.id.networkStatusEndBtn));

        dialog.findViewById(R.id.networkStatusRestartBtn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Retry shows a fresh dialog instead of reusing the first one, and it shows again only
        // because the network stays cut.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        again.findViewById(R.id.networkStatusEndBtn).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Casts to TextView, so an id for any other view type throws ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
