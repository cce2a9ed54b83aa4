/*
 * Marks a field with the id of the view to assign to it; runtime retention makes the mark readable
 * by reflection.
 */
package com.raldato.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件绑定：放在界面类的字段上，值为控件的资源id（R.id.x）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView
{
	int value();
}
