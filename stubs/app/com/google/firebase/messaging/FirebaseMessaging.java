// Stand-in for Firebase Messaging's settings object: it only keeps the auto-init flag.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance = null;
    private boolean autoInitEnabled = false;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Kept only in memory; Firebase's flag lasts across restarts.
     */
    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
