/*
 * Stand-in for the Firebase Cloud Messaging library, which can't be had here (it is served only
 * from Google's own Maven repository): the switch for automatic token registration. With no push
 * server it only records the setting.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
