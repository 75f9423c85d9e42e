/*
 * An ImageView that plays one of two rotate animations loaded from resources. Successive rotate()
 * calls switch between the two.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.nortedex.common.R;

public class RotateView extends ImageView {
    private Context context;
    private boolean turned = false;
    private boolean isRotating = false;//是否正在旋转

    public RotateView(Context context) {
        super(context);

        this.context = context;
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public void rotate() {
        if (!isRotating) {
            isRotating = true;
            Animation ra = AnimationUtils.loadAnimation(
                    context,
                    turned ? R.anim.rotate_image_turn : R.anim.rotate_image);
            ra.setRepeatMode(-1);
            // Keeps the animation's final transformation on the view after it ends, rather than
            // snapping back.
            ra.setFillAfter(true);
            ra.setRepeatCount(0);

            startAnimation(ra);
            // Flipping after each start means the next call loads the other animation.
            turned = !turned;
            isRotating = false;
        }
    }
}
