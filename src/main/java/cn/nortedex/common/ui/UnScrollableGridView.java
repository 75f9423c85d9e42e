/*
 * A GridView measured against a practically unlimited height, so it takes the full height of all
 * its rows and leaves scrolling to an outer container.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容撑开高度的 GridView，可放在 ScrollView 中
 */
public class UnScrollableGridView extends GridView {

	public UnScrollableGridView(Context context) {
		super(context);
	}

	public UnScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The value is MAX_VALUE >> 2 because a measure spec keeps its mode in the top two bits,
		// leaving 30 bits for the size. AT_MOST lets the grid report its content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
