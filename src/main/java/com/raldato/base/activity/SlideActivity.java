/*
 * Watches every touch gesture before normal dispatch and, on a mostly horizontal rightward swipe,
 * still delivers the final event and then calls rightSlide, which by default finishes the screen.
 */
package com.raldato.base.activity;

import android.view.MotionEvent;

/**
 * 可右滑的界面：向右滑动（水平距离超过 80dp 且大于竖直距离的两倍）时调用 rightSlide()。
 */
public class SlideActivity extends Activity
{
	private float mDownX;

	private float mDownY;

	/**
	 * True only between a DOWN and its UP or CANCEL, so an UP with no tracked DOWN is ignored.
	 */
	private boolean mTracking;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mTracking = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				break;
			case MotionEvent.ACTION_UP:
				if (mTracking)
				{
					mTracking = false;
					float dx = event.getX() - mDownX;
					float dy = Math.abs(event.getY() - mDownY);
					// If dip2px(this, 80) returns 160, then dx 200 with dy 90 passes (200 > 180),
					// while dy 110 fails (200 < 220); a leftward swipe gives a negative dx and
					// never passes.
					if (dx > dip2px(this, 80) && dx > 2 * dy)
					{
						// The UP is dispatched before rightSlide, so the views see the gesture end
						// before the screen is finished.
						boolean handled = super.dispatchTouchEvent(event);
						rightSlide();
						return handled;
					}
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	// 向右滑动：默认结束本界面
	protected void rightSlide()
	{
		finish();
	}
}
