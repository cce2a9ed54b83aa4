package com.bralavio.sanwang.widget.bottom;

import com.raldato.core.parse.DataTable;

public interface DataProvider {
    /**
     * @param tabIndex   标示tab的索引。0开始。
     * @param parentValue 上级的选中值。
     * @param receiver   接受用的Receiver
     */
    void provideData(int tabIndex, String parentValue, DataTable parent, DataReceiver receiver);

    /**
     * ESSelector moves to the next tab only inside send, so each request must call it.
     */
    interface DataReceiver {
        /**
         * @param result 提供tab使用的data，注意，对应的tab索引见provideData
         */
        void send(DataTable result);
    }
}
