/*
 * Converts dp to pixels using the display density.
 */
package com.selroria.ipcall750.util;

import android.content.Context;

public final class UnitTransformUtil {
	UnitTransformUtil() {
	}

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 3dp at density 1.5 is 4.5, and + 0.5 truncates to 5.
		return (int) (dp * scale + 0.5f);
	}
}
