/*
 * Marks a screen class with its layout id; runtime retention lets the layout be looked up by
 * reflection on the class.
 */
package com.raldato.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面布局：放在界面类上，值为布局的资源id（R.layout.x）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SetContentView
{
	int value();
}
