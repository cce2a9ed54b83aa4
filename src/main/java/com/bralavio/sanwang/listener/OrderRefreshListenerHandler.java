/*
 * Keeps one process-wide static list of OrderRefreshListener objects. iteration passes the same id
 * and DataCollection to each one, in the order they were added.
 */
package com.bralavio.sanwang.listener;

import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;
import java.util.List;

public class OrderRefreshListenerHandler {
    private static List<OrderRefreshListener> orderRefreshListeners = new LinkedList<OrderRefreshListener>();

    public static void add(OrderRefreshListener orderRefreshListener) {
        // Removing the listener before appending it keeps a single copy per equals match, and
        // re-adding a listener moves it to the end.
        orderRefreshListeners.remove(orderRefreshListener);
        orderRefreshListeners.add(orderRefreshListener);
    }

    public static void remove(OrderRefreshListener orderRefreshListener) {
        orderRefreshListeners.remove(orderRefreshListener);
    }

    public static void iteration(int id, DataCollection dataCollection){
        // Goes over the live list, not a copy.
        for (OrderRefreshListener orderRefreshListener : orderRefreshListeners) {
            orderRefreshListener.orderRefreshListener(id, dataCollection);
        }
    }
}
