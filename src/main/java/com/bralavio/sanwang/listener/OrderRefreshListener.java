/*
 * Callback that receives an int id and a DataCollection from
 * OrderRefreshListenerHandler.iteration.
 */
package com.bralavio.sanwang.listener;

import com.raldato.core.parse.DataCollection;

public interface OrderRefreshListener {
    void orderRefreshListener(int id, DataCollection dataCollection);
}
