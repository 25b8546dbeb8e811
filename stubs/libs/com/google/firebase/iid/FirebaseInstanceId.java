/*
 * Stand-in for the Firebase Instance ID library, which can't be had here (it is served only from
 * Google's own Maven repository). A token can only be issued by Firebase's push servers, which
 * can't be reached here either, so every request completes unsuccessfully with the error the
 * library reports when its service is unavailable; listeners are called on the main looper.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Asks for this instance's id and token; with no push server the task fails. */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setException(new IOException("SERVICE_NOT_AVAILABLE"));
        return source.getTask();
    }
}
