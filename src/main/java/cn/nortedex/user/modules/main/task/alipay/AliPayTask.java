/*
 * Runs the Alipay PayTask with the order's code off the main thread, then reacts to the result
 * back on the main thread in onPostExecute.
 */
package cn.nortedex.user.modules.main.task.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.modules.main.model.Order;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在后台调用支付宝付款。只有付款成功才给 handler 发消息（各支付界面把任何消息都当作支付成功），
 * 未付款只提示
 */
public class AliPayTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private Order order;
    private Handler handler;

    public AliPayTask(Activity activity, Order order, Handler handler) {
        this.activity = activity;
        this.order = order;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // order.code is the whole payment request passed to Alipay.
        return new PayTask(activity).pay(order.code);
    }

    @Override
    protected void onPostExecute(Boolean paid) {
        if (paid) {
            handler.sendEmptyMessage(0);
        } else {
            // The application context is used, so the toast does not depend on the activity.
            ToastUtil.showToast(activity.getApplicationContext(), "支付未完成");
        }
    }
}
