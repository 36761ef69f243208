/*
 * Fades a tab indicator drawable between two tabs as slidePercentage runs from 0 to 1. Below 0.5
 * it sits under tabStart's horizontal bounds and fades out; from 0.5 on it sits under tabEnd's and
 * fades in, with alpha taken from InterpolationUtils.lerpInRange over that half. Top and bottom
 * bounds are kept.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.animation.InterpolationUtils;

/**
 * Fades the indicator out under the old tab and back in under the new one
 */
public final class FadeTabIndicator extends com.google.android.material.tabs.a_2 {

    @Override
    public final void b(TabLayout tabLayout,
                        View tabStart,
                        View tabEnd,
                        float slidePercentage,
                        Drawable tabIndicator) {
        RectF tabBounds = com.google.android.material.tabs.a_2.a(
                tabLayout, slidePercentage < 0.5f ? tabStart : tabEnd);

        float alpha = slidePercentage < 0.5f ?
                InterpolationUtils.lerpInRange(1, 0, 0, 0.5f, slidePercentage) :
                InterpolationUtils.lerpInRange(0, 1, 0.5f, 1, slidePercentage);

        tabIndicator.setBounds(
                (int) tabBounds.left,
                tabIndicator.getBounds().top,
                (int) tabBounds.right,
                tabIndicator.getBounds().bottom);

        // The alpha fraction is scaled to 0..255 and truncated, so 1 gives 255 and 0.5 gives 127.
        tabIndicator.setAlpha((int) (alpha * 255));
    }
}
