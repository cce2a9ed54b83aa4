/*
 * One callback with no arguments, no result and no checked exceptions.
 */
package com.bralavio.sanwang.listener;

public interface OrderLoadData {
    /**当有数据加载完成的时候执行自身类的加载*/
    void loadData();
}
