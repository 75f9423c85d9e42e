/*
 * A button that counts down after startCount. It disables itself, shows the seconds left and
 * reposts tick every second until lastTime reaches 0, then restores the idle label and enables
 * itself. The setEnabled override keeps it disabled while lastTime is above 0.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：startCount 后倒计时，倒计时期间不可点击
 */
public class TimeCountButton extends Button {

	/**
	 * 倒计时总秒数
	 */
	protected int maxTime = 60;
	/**
	 * 剩余秒数，为 0 时倒计时结束
	 */
	protected int lastTime;
	/**
	 * 未倒计时时显示的文字
	 */
	protected String text;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (lastTime <= 0) {
				// stopped from outside (lastTime zeroed): only the label comes back, the caller decides on enabling
				setText(text);
				return;
			}
			// Example with maxTime 3: startCount shows 3, the next ticks show 2 and then 1, and
			// the third tick reaches 0 and restores the button about 3 s after the start.
			lastTime--;
			if (lastTime > 0) {
				setText(lastTime + "秒后重发");
				postDelayed(this, 1000);
			} else {
				lastTime = 0;
				setText(text);
				setEnabled(true);
			}
		}
	};

	public TimeCountButton(Context context, int maxTime) {
		super(context);
		this.maxTime = maxTime;
		this.text = "发送验证码";
		setText(text);
	}

	public TimeCountButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.text = getText().toString();
	}

	/**
	 * 开始倒计时
	 */
	public void startCount() {
		// Any pending tick is dropped first, so a restart never runs two countdowns at once.
		removeCallbacks(tick);
		lastTime = maxTime;
		super.setEnabled(false);
		setText(lastTime + "秒后重发");
		postDelayed(tick, 1000);
	}

	/**
	 * 倒计时期间保持不可点击
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled && lastTime <= 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ticking stops when the view leaves the window. lastTime keeps its value, so
		// setEnabled(true) has no effect until a new count finishes.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
