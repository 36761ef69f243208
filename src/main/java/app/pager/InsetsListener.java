package app.pager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import l0.f0_2;
import l0.u_2;
import l0.v0_2;

public final class InsetsListener implements u_2
{
	public final Rect insetsRect;
  	public final ViewPager pager;

	public InsetsListener(ViewPager viewPager)
	{
		pager = viewPager;
		insetsRect = new Rect();
	}

	// passes the insets to every page and keeps the smallest values any of them reports
	@Override
	public final v0_2 a(View v, v0_2 originalInsets)
	{
		v0_2 applied = f0_2.y(v, originalInsets);

		// In this case the applied insets are returned as they are and no page is visited.
		if(applied.a.m())
			return applied;
		Rect res = insetsRect;
		int left = applied.b();

		res.left = left;
		res.top = applied.d();
		res.right = applied.c();
		res.bottom = applied.a();
		final ViewGroup vg = pager;
		int count = vg.getChildCount();
		// With no child pages, res keeps the pager's own values.
		for(int i = 0; i < count; ++i)
		{
			v0_2 childInsets = f0_2.b(vg.getChildAt(i), applied);
			res.left = Math.min(childInsets.b(), res.left);
			res.top = Math.min(childInsets.d(), res.top);
			res.right = Math.min(childInsets.c(), res.right);
			res.bottom = Math.min(childInsets.a(), res.bottom);
		}
		// The returned insets are built from the smallest values of the pager and its pages.
		return applied.f(res.left, res.top, res.right, res.bottom);
	}
}
