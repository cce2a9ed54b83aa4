/*
 * Supplies one selector level's rows, handing them back through DataReceiver.send instead of
 * returning them.
 */
package com.bralavio.sanwang.widget.selector;

import com.raldato.core.parse.DataTable;

public interface DataProvider {
    public void provideData(int position, String parentSeqNo, DataTable parentTable, DataReceiver receiver);

    public interface DataReceiver{
        public void send(DataTable table);
    }
}
