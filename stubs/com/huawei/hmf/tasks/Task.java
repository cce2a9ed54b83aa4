// Stand-in for the Huawei HMF tasks Task (com.huawei.hmf.tasks, not served by any registry here):
// an already completed operation; listeners added to it are told at once.
package com.huawei.hmf.tasks;

public class Task<TResult> {

    private final Exception exception;

    /** A completed task; successful when exception is null. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
