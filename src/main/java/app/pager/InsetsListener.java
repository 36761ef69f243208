/*
 * Lets a ViewPager share the window insets among its pages. onApplyWindowInsets applies the insets
 * to the pager itself, dispatches the result to each child, and returns those insets shrunk on
 * each side to the smallest value any child handed back. insetsRect serves as the working
 * rectangle and is overwritten on each call.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListener implements OnApplyWindowInsetsListener
{
	/**
	 * Scratch rectangle that is overwritten on every call.
	 */
	public final Rect insetsRect;
  	public final ViewPager pager;

	public InsetsListener(ViewPager viewPager)
	{
		pager = viewPager;
		insetsRect = new Rect();
	}

	// passes the insets to every page and keeps the smallest values any of them reports
	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat originalInsets)
	{
		WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(v, originalInsets);

		// Once the pager itself consumed the insets, there is nothing left to pass to the pages.
		if(applied.isConsumed())
			return applied;
		Rect res = insetsRect;
		int left = applied.getSystemWindowInsetLeft();

		res.left = left;
		res.top = applied.getSystemWindowInsetTop();
		res.right = applied.getSystemWindowInsetRight();
		res.bottom = applied.getSystemWindowInsetBottom();
		final ViewGroup vg = pager;
		int count = vg.getChildCount();
		for(int i = 0; i < count; ++i)
		{
			// Each child gets the pager's insets, not what the previous child returned, so all
			// pages start from the same values.
			WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(vg.getChildAt(i), applied);
			res.left = Math.min(childInsets.getSystemWindowInsetLeft(), res.left);
			res.top = Math.min(childInsets.getSystemWindowInsetTop(), res.top);
			res.right = Math.min(childInsets.getSystemWindowInsetRight(), res.right);
			res.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), res.bottom);
		}
		// Example: pager top inset 24, one child returns top 0 and another 24, so the returned top
		// inset is 0.
		return applied.replaceSystemWindowInsets(res.left, res.top, res.right, res.bottom);
	}
}
