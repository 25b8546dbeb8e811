/*
 * Stand-in for the Firebase Instance ID library, which can't be had here (it is served only from
 * Google's own Maven repository): what a successful instance-id request yields.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    /** The push registration token of this app instance. */
    String getToken();
}
