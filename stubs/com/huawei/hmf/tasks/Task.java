// Stand-in for Huawei's com.huawei.hmf.tasks.Task (HMS Core, not served by any registry here): an already
// finished task whose success listeners are called on the main thread; it never fails.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /**
     * Ignored: unlike HMS, this task never fails.
     */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
