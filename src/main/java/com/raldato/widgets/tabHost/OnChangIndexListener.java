/*
 * Single-method callback that is handed an int index through changed.
 */
package com.raldato.widgets.tabHost;

public interface OnChangIndexListener {
	public void changed(int index);
}
