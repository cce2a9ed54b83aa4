/*
 * Static helpers that assemble a screen and then work over its view tree. layoutOf finds a layout
 * id from @SetContentView, build stacks the navigation bar above that inflated layout, and bind
 * fills @BindView fields from the finished tree. The other methods walk the tree in pre-order
 * through views or add and act on each view by the interface it implements. release pushes named
 * Data into IReleasable views, collect gathers Data from ICollectible views of one group, validate
 * stops at the first shown IValidatible that fails, and protectStates toggles IStateProtected
 * views against a hidden TextView.
 */
package com.raldato.base.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.core.interfaces.ICollectible;
import com.raldato.core.interfaces.IReleasable;
import com.raldato.core.interfaces.IStateProtected;
import com.raldato.core.interfaces.IValidatible;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESAttrs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础界面共用的布局、绑定与控件树操作。
 */
final class Screens
{
	/**
	 * The private constructor allows no instances, so the class only holds static methods.
	 */
	private Screens()
	{
	}

	// 类（或其父类）上 @SetContentView 的布局id，没有时为 0
	static int layoutOf(Class<?> cls)
	{
		// Walks up from cls, so a subclass without the annotation uses the nearest annotated
		// ancestor's layout, and the nearest annotation wins over those further up.
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
		{
			SetContentView annotation = c.getAnnotation(SetContentView.class);
			if (annotation != null)
			{
				return annotation.value();
			}
		}
		return 0;
	}

	// 标题栏在上、布局在下的竖直布局；layoutId 为 0 时只有标题栏
	static LinearLayout build(android.content.Context context, UINavigationBar bar, int layoutId, View[] content)
	{
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The bar is added first, so it sits at index 0 above any content.
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (layoutId != 0)
		{
			// Inflating with root as parent but attachToRoot false resolves the layout's own
			// params, while the explicit addView below decides how it is placed.
			View view = LayoutInflater.from(context).inflate(layoutId, root, false);
			// A height of 0 with weight 1 makes the content fill whatever height is left below the
			// bar.
			root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			// content is an out-parameter: slot 0 receives the inflated view for the caller, and
			// it is left untouched when layoutId is 0.
			content[0] = view;
		}
		return root;
	}

	// 给 target 中带 @BindView 的字段赋值（从 target 的类到 stop 之前的各级类）
	static void bind(Object target, Class<?> stop, View root)
	{
		// stop itself is excluded, so fields declared in stop and its ancestors are not touched; a
		// null stop walks all the way up to Object.
		for (Class<?> c = target.getClass(); c != null && c != stop; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				BindView annotation = field.getAnnotation(BindView.class);
				if (annotation == null)
				{
					continue;
				}
				// With a null root every annotated field is set to null, and an id that
				// findViewById cannot find also yields null.
				View view = root == null ? null : root.findViewById(annotation.value());
				try
				{
					// setAccessible lets private fields be assigned.
					field.setAccessible(true);
					field.set(target, view);
				}
				catch (IllegalArgumentException e)
				{
					throw new RuntimeException("@BindView " + c.getSimpleName() + "." + field.getName() + ": view "
							+ view.getClass().getName() + " is not a " + field.getType().getName(), e);
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException("@BindView " + c.getSimpleName() + "." + field.getName(), e);
				}
			}
		}
	}

	// root 及其全部子控件，先序
	static List<View> views(View root)
	{
		List<View> list = new ArrayList<View>();
		if (root != null)
		{
			// skipGone is false here, so every view is listed whatever its visibility.
			add(root, list, false);
		}
		return list;
	}

	private static void add(View view, List<View> list, boolean skipGone)
	{
		// When skipping, returning before the recursion also drops all children of a GONE group.
		if (skipGone && view.getVisibility() == View.GONE)
		{
			return;
		}
		list.add(view);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				add(group.getChildAt(i), list, skipGone);
			}
		}
	}

	// 按名称（不区分大小写）把数据填入可映射的控件
	static void release(View root, DataCollection dc)
	{
		if (dc == null || dc.isEmpty())
		{
			return;
		}
		for (View view : views(root))
		{
			if (!(view instanceof IReleasable))
			{
				continue;
			}
			IReleasable releasable = (IReleasable) view;
			List<String> request = releasable.getRequest();
			if (request == null)
			{
				continue;
			}
			// Iterates over a copy of dc, so a release call that changes dc does not disturb this
			// loop.
			for (Data data : new ArrayList<Data>(dc))
			{
				if (data == null || data.getName() == null)
				{
					continue;
				}
				for (String name : request)
				{
					if (data.getName().equalsIgnoreCase(name))
					{
						releasable.release(null, data);
						// The break stops after the first matching name, so one Data is released
						// at most once per view even if several requested names match it.
						break;
					}
				}
			}
		}
	}

	// 采集签名含 group 的控件的数据
	static DataCollection collect(View root, String group)
	{
		DataCollection dc = new DataCollection();
		for (View view : views(root))
		{
			if (!(view instanceof ICollectible))
			{
				continue;
			}
			ICollectible collectible = (ICollectible) view;
			String[] signs = collectible.getCollectSign();
			if (signs == null)
			{
				continue;
			}
			for (String sign : signs)
			{
				// Signs are trimmed and compared without case, so " Group " matches "group"; a
				// null group matches nothing because equalsIgnoreCase(null) is false.
				if (sign != null && sign.trim().equalsIgnoreCase(group))
				{
					dc.addAll(collectible.collect());
					// The break keeps a view with two matching signs from being collected twice.
					break;
				}
			}
		}
		return dc;
	}

	// 依次校验显示中的控件，第一个不合法的控件提示后返回 false
	static boolean validate(View root)
	{
		List<View> list = new ArrayList<View>();
		if (root != null)
		{
			// Only views that are not GONE and not under a GONE parent are checked, in pre-order.
			add(root, list, true);
		}
		for (View view : list)
		{
			if (view instanceof IValidatible)
			{
				Boolean valid = ((IValidatible) view).dataValidator();
				// A null result from dataValidator counts as invalid.
				if (valid == null || !valid)
				{
					return false;
				}
			}
		}
		return true;
	}

	// 期望状态等于状态隐藏控件的值时显示，否则隐藏；未设期望状态或找不到隐藏控件的不变
	static void protectStates(View root)
	{
		// The list is built once and reused both for the outer pass and for finding the hidden
		// TextView.
		List<View> list = views(root);
		for (View view : list)
		{
			if (!(view instanceof IStateProtected))
			{
				continue;
			}
			IStateProtected protectedView = (IStateProtected) view;
			String wanted = protectedView.getWantedStateValue();
			if (wanted == null)
			{
				continue;
			}
			String hiddenId = protectedView.getStateHiddenId();
			if (hiddenId == null || hiddenId.length() == 0)
			{
				// With no configured id, the hidden view is looked up under the name "state".
				hiddenId = "state";
			}
			TextView hidden = null;
			for (View candidate : list)
			{
				// The match uses the name from ESAttrs.name, not the Android id, and the first
				// TextView in pre-order with that name is used.
				if (candidate instanceof TextView && hiddenId.equalsIgnoreCase(ESAttrs.name(candidate)))
				{
					hidden = (TextView) candidate;
					break;
				}
			}
			if (hidden == null)
			{
				continue;
			}
			// Both sides are trimmed and compared with case: wanted " 2" against hidden text "2 "
			// gives true, while "a" against "A" gives false.
			protectedView.protectState(wanted.trim().equals(hidden.getText().toString().trim()));
		}
	}
}
