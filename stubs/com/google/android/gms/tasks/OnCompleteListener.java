package com.google.android.gms.tasks;

/** Stand-in for Play services tasks: told when a Task completes, on the main thread. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
