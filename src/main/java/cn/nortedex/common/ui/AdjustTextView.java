/*
 * A single-line TextView that shrinks its text until it fits the available width. onMeasure starts
 * from maxTextSize and steps down one pixel at a time, measuring with the view's own paint.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行显示、文字过长时自动缩小字号的 TextView
 */
public class AdjustTextView extends TextView {

	private float maxTextSize;

	public AdjustTextView(Context context) {
		super(context);
		setSingleLine(true);
		// Without setMaxTextSize, the starting size is the current text size in pixels.
		maxTextSize = getTextSize();
	}

	/**
	 * 最大字号（sp），文字放得下时按此字号显示
	 */
	public void setMaxTextSize(int maxTextSizeSp) {
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSizeSp,
				getResources().getDisplayMetrics());
		setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an unspecified width, or no room after padding, the size is left as it is. Example:
		// maxTextSize is 40 px, 300 px are available, and the text is 320 px wide at 40 px. The
		// loop lowers the size until the text measures 300 or less, which is about 37 px, and it
		// never goes below 1 px.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
			float size = maxTextSize;
			getPaint().setTextSize(size);
			String text = getText().toString();
			while (size > 1 && getPaint().measureText(text) > available) {
				size -= 1;
				getPaint().setTextSize(size);
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
