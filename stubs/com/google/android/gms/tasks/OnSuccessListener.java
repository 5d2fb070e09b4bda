/* Stand-in for the Tasks API of Google Play services: called with the result of a task that succeeded. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
