/*
 * Stand-in for the Google Play services Tasks library, which can't be had here (it is served only
 * from Google's own Maven repository): the producer side of a Task, used by the Firebase
 * stand-ins to complete the tasks they hand out.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /** Completes the task as failed; its listeners then see isSuccessful() == false. */
    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
