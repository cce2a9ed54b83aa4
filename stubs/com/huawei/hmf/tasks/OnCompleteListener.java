// Stand-in for the Huawei HMF tasks OnCompleteListener (com.huawei.hmf.tasks, not served by any
// registry here): told when a Task has completed.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
