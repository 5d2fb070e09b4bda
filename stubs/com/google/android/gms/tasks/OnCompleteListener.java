/* Stand-in for the Tasks API of Google Play services: called once a task completes. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
