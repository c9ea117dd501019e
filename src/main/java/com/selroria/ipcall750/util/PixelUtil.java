/*
 * Makes a rounded-corner copy of a bitmap: a rounded rectangle is drawn as a mask, then the source
 * is drawn through it.
 */
package com.selroria.ipcall750.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class PixelUtil {
	PixelUtil() {
	}

	/**
	 * A copy of bitmap with its corners rounded by radius dp.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is in dp: 8 at density 2 gives 16 pixels.
		float px = dip2px(context, radius);
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		// SRC_IN keeps the bitmap's pixels only where the mask was drawn, so the corners stay
		// transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		return UnitTransformUtil.dip2px(context, dp);
	}
}
