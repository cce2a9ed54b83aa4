package com.bralavio.sanwang.listener;

import com.raldato.core.parse.DataTable;

/**
 * Desc 异步任务回调接口
 */

public interface IAsyncTask {
    /**
     * ExecuteBefore
     */
    void post();

    /**
     * 执行成功时回调
     *
     * @param result 执行成功时的返回值
     */
    void onSuccess(DataTable result) throws Exception;

    /**
     * 执行失败时回调
     *
     * @param msg 失败时的返回描述
     */
    void onFail(int msg_Code, String msg) throws Exception;
}
