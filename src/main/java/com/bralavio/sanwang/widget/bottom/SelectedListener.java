/*
 * Callback given one chosen row per level, null where none, when a selection ends.
 */
package com.bralavio.sanwang.widget.bottom;

import com.raldato.core.parse.DataCollection;

import java.util.ArrayList;

public interface SelectedListener {
    void onSelected(ArrayList<DataCollection> result);
}
