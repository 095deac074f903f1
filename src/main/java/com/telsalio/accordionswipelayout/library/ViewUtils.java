/*
 * Returns a tinted copy of a drawable; wrapping and mutating first keeps the tint off other
 * drawables that share the same state.
 */
package com.telsalio.accordionswipelayout.library;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ViewUtils {
	public static Drawable setTint(final Drawable drawable, final int color) {
		final Drawable drawableWrap = DrawableCompat.wrap(drawable).mutate();

		DrawableCompat.setTint(drawableWrap, color);

		return drawableWrap.mutate();
	}
}
