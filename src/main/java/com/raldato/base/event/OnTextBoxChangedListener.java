/*
 * Single-method listener taking the changed text, usable as a lambda.
 */
package com.raldato.base.event;

// ESTextBox 的文本变化事件，参数为变化后的文本
public interface OnTextBoxChangedListener
{
	public void onTextBoxChanged(String text);
}
