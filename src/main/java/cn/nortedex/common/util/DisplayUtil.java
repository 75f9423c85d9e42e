/*
 * Static conversions between dp, sp and pixels using the context's display metrics, plus a
 * baseline offset for centring text vertically.
 */
package cn.nortedex.common.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * 尺寸单位换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 15 dp at density 2.75 is 41.25, plus 0.5, which truncates to 41 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity also reflects the user's font size setting, unlike density.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static float px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Unlike the other conversions, this result is not rounded.
		return pxValue / fontScale;
	}

	/**
	 * 文字垂直居中时基线相对中心的偏移
	 */
	public static float getFontHeightOff(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Half the text height minus the descent. Drawing with the baseline at centreY plus this
		// value puts the middle of the text on centreY. For example, ascent -30 and descent 8 give
		// 19 - 8 = 11.
		return (fm.descent - fm.ascent) / 2 - fm.descent;
	}
}
