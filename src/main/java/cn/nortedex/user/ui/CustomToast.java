/*
 * Shows a short toast built from a custom layout, centered on screen and shifted 12 px right and
 * 40 px down; the no-message overload uses a fixed success text.
 */
package cn.nortedex.user.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.user.R;

public class CustomToast {
    public static void show(Context context) {
        show(context, "提交成功");
    }

    public static void show(Context context, String msg) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View layout = layoutInflater.inflate(R.layout.custom_toast_view, null);
        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);

        // Alpha runs from 0 to 255, so 60 leaves the background mostly transparent.
        layout.getBackground().setAlpha(60);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
