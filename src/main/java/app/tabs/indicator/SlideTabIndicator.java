/*
 * Moves a tab indicator drawable from tabStart's horizontal bounds toward tabEnd's as
 * slidePercentage grows. Each edge gets its own eased fraction, which InterpolationUtils.lerp
 * applies to the two tabs' left or right coordinates. Top and bottom bounds are left as they were.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.animation.InterpolationUtils;

/**
 * Slides the tab indicator to the new tab. The edge nearer the new tab moves
 * first, so the indicator stretches on the way and then catches up
 */
public final class SlideTabIndicator extends com.google.android.material.tabs.a_2 {

    @Override
    public final void b(TabLayout tabLayout,
                        View tabStart,
                        View tabEnd,
                        float slidePercentage,
                        Drawable tabIndicator) {

        RectF startTabBounds = com.google.android.material.tabs.a_2.a(tabLayout, tabStart);
        RectF endTabBounds = com.google.android.material.tabs.a_2.a(tabLayout, tabEnd);

        float leftFraction;
        float rightFraction;
        // Moving right, the right edge uses sin, which rises fast early, and the left edge uses 1
        // - cos, which rises slowly. At 0.5 they are about 0.707 and 0.293, so the indicator is
        // widest mid-way. Both are 0 at 0 and 1 at 1. Moving left swaps them, so the leading edge
        // still moves first.
        if (startTabBounds.left < endTabBounds.left) {
            leftFraction = (float) (1 - Math.cos(slidePercentage * Math.PI / 2));
            rightFraction = (float) Math.sin(slidePercentage * Math.PI / 2);
        } else {
            leftFraction = (float) Math.sin(slidePercentage * Math.PI / 2);
            rightFraction = (float) (1 - Math.cos(slidePercentage * Math.PI / 2));
        }

        tabIndicator.setBounds(
                InterpolationUtils.lerp(leftFraction, (int) startTabBounds.left, (int) endTabBounds.left),
                tabIndicator.getBounds().top,
                InterpolationUtils.lerp(rightFraction, (int) startTabBounds.right, (int) endTabBounds.right),
                tabIndicator.getBounds().bottom);
    }
}
