/*
 * Appends three dots to a TextView's text, each under a span whose baseline shift a repeating
 * 1.3-second animator raises in turn, and cancels the animator when the view is detached.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the JumpingBeans library (no registry serves it), written from this app's one
 * caller: {@code with(textView).appendJumpingDots().build()} appends three dots to the text that
 * hop up one after another until the view leaves the window.
 */
public final class JumpingBeans {

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static final class Builder {
        private final TextView textView;
        private boolean dots;

        private Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            if (dots) {
                jump(textView);
            }
            // The returned object has no methods here, unlike the library's handle with
            // stopJumping(), so the dots stop only when the view leaves its window.
            return new JumpingBeans();
        }
    }

    private JumpingBeans() {
    }

    private static void jump(final TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText()).append("...");
        final DotSpan[] spans = new DotSpan[3];
        for (int i = 0; i < spans.length; i++) {
            spans[i] = new DotSpan();
            text.setSpan(spans[i], text.length() - 3 + i, text.length() - 2 + i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1300);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = (Float) animation.getAnimatedValue();
                float height = textView.getTextSize() / 4;
                for (int i = 0; i < spans.length; i++) {
                    // each dot rises and falls in its own quarter of the cycle
                    float phase = time * 4 - i;
                    spans[i].shift = phase > 0 && phase < 1 ? -(int) (Math.sin(Math.PI * phase) * height) : 0;
                }
                textView.invalidate();
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        animator.start();
    }

    private static class DotSpan extends MetricAffectingSpan {
        int shift;

        @Override
        public void updateMeasureState(TextPaint paint) {
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.baselineShift += shift;
        }
    }
}
