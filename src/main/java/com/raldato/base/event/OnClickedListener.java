/*
 * Single-method listener with no arguments, so it can be given as a lambda.
 */
package com.raldato.base.event;

// ESButton 的点击事件
public interface OnClickedListener
{
	public void onClicked();
}
