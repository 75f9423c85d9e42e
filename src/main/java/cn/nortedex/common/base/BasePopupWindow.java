/*
 * Shows a popup at full width and wrapped height that is focusable and has a colour background. It
 * animates the view pop_layout in on showAtLocation and out on dismiss. Subclasses set the content
 * view and then call initView to apply these settings.
 */
package cn.nortedex.common.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import cn.nortedex.common.R;

public class
		BasePopupWindow extends PopupWindow implements View.OnClickListener {
	protected Context context;

	public BasePopupWindow(Context context) {
		this.context = context;
	}

	protected void initView() {
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					// Errors are swallowed so that a missing content view or pop_layout does not
					// stop the dismiss.
					getContentView()
							.findViewById(R.id.pop_layout)
							.setAnimation(
									AnimationUtils.loadAnimation(context,
											R.anim.push_bottom_out));
				} catch (Exception e) {
					// context和contentview不一定有值
				}
			}
		});

		// Setting focusable together with a background drawable lets touches outside the popup
		// dismiss it.
		setParams();
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	private void setParams() {
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		setBackgroundDrawable(dw);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The animation is applied after showing, and a failure leaves the popup shown without
		// one.
		try {
			getContentView().findViewById(R.id.pop_layout).setAnimation(
					AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		} catch (Exception e) {
			// context和contentview不一定有值
		}
	}

	@Override
	public void onClick(View v) {

	}

	protected View findViewById(int resId) {
		return getContentView().findViewById(resId);
	}
}
