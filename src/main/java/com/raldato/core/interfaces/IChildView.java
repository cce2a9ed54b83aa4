/*
 * Implemented by containers; callers receive their Android child views as a java.util.List.
 */
package com.raldato.core.interfaces;

import android.view.View;

import java.util.List;

/** 
 * 返回容器下的子view
 */
public interface IChildView
{
	List<View> getViews();
}
