/*
 * Callbacks for a MaterialTab becoming selected, being selected again, or being deselected.
 */
package com.bralavio.sanwang.listener;

import com.bralavio.sanwang.widget.materialtabs.MaterialTab;

/**
 * 底部标签切换监听
 */
public interface MaterialTabListener{
	public void onTabSelected(MaterialTab tab);
	public void onTabReselected(MaterialTab tab);
	public void onTabUnselected(MaterialTab tab);
}
