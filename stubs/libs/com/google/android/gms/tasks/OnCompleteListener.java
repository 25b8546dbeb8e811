/*
 * Stand-in for the Google Play services Tasks library, which can't be had here (it is served only
 * from Google's own Maven repository): the listener a Task calls once it has completed.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
