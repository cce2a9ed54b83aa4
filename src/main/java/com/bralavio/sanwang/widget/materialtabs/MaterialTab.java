package com.bralavio.sanwang.widget.materialtabs;

/**
 * 底部标签（MaterialTabListener 的回调参数）
 */
public class MaterialTab {
}
