package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/***
 * 剩余时间
 */
public class RemainingTimeText extends TextView {

    private Handler handler;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the text is updated, so stopCount inside this run
            // must remove it again.
            if (handler != null && isCounting) {
                handler.postDelayed(this, SECOND_TIME);
                setText(getTextFromRemainingTime());
                // Text shows the time before this decrement, so "00:00" comes one tick after the
                // last second shown.
                remainingTime -= SECOND_TIME;
                // 结束计数
                if (remainingTime < 0) {
                    stopCount();
                    setText("00:00");
                    if (listener != null) {
                        listener.onCountFinish(RemainingTimeText.this);
                        // The listener is cleared, so it fires at most once per registration.
                        listener = null;
                    }
                }
            }
        }
    };

    private static final long HOUR_TIME = 60 * 60 * 1000l;
    private static final long MINUTE_TIME = 60 * 1000l;
    private static final long SECOND_TIME = 1000l;
    /** 是否继续设置固定时间 **/
    private boolean isCounting;
    /** 剩余时间 **/
    private long remainingTime;

    private CountFinishListener listener;

    public RemainingTimeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemainingTimeText(Context context) {
        super(context);
    }

    /***
     * 开始计数
     * @param millSeconds 剩余时间
     */
    public void setRemainingTime(long millSeconds) {
        remainingTime = millSeconds;
        // A tick already queued is taken off in startCount, so the count keeps one tick a second.
        startCount();
    }

    /***
     * 开始计数
     */
    public void startCount() {
        isCounting = true;
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    /**
     * 停止计数
     */
    public void stopCount() {
        isCounting = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Taken off its window (its screen closed), the view stops counting; a list that shows the row
     * again binds it again, which starts the count anew.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopCount();
        super.onDetachedFromWindow();
    }

    /***
     * 剩余时间转换
     * @return String, 00:00:01
     */
    private String getTextFromRemainingTime() {
        long remainingInterval = remainingTime;
        String text = "";
        // 剩余时间大于0
        if (remainingInterval > 0) {
            long hours = remainingInterval / HOUR_TIME;
            remainingInterval = remainingInterval % HOUR_TIME;
            long minutes = remainingInterval / MINUTE_TIME;
            long seconds = remainingInterval % MINUTE_TIME / SECOND_TIME;
            // Hours appear only when they are above zero, e.g. 3 725 000 ms gives 01:02:05; zero
            // or negative time gives an empty string.
            text = (hours > 0 ? getFillTenString(hours) + ":" : "") + getFillTenString(minutes) + ":"
                    + getFillTenString(seconds);
        }
        return text;
    }

    /**
     * 数字不足2位 补齐10 eg.9 => 09
     * @param time
     * @return
     */
    private String getFillTenString(long time) {
        return (time >= 10 ? "" + time : "0" + time);
    }

    /***
     * 倒计时结束监听
     */
    public interface CountFinishListener {
        void onCountFinish(View v);
    }

    /***
     * 倒计时结束监听
     * @param listener
     */
    public void setCountFinishListener(CountFinishListener listener) {
        this.listener = listener;
    }

}
