/*
 * Receives the picked row of each level, in level order, once selection ends.
 */
package com.bralavio.sanwang.widget.selector;

import com.raldato.core.parse.DataCollection;

import java.util.ArrayList;

public interface SelectedListener {
    public void onSelected(ArrayList<DataCollection> items);
}
