/*
 * Order screen for discovery and live orders. It picks the detail page by order type, allows
 * cancelling only on enableOfCancel, and pays through the discovery pay screen with the remaining
 * time recomputed. Cancelling posts to the close-order endpoint: the title action asks first in a
 * cancel dialog, while the end of the pay countdown closes the order at once.
 */
package cn.nortedex.user.modules.order.activity;

import android.content.Intent;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.modules.discovery.activity.DiscoveryPayActivity;
import cn.nortedex.user.modules.discovery.response.PayInfoResponse;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.fragment.OrderDetailOfDiscoveryFragment;
import cn.nortedex.user.modules.order.fragment.OrderDetailOfLiveFragment;
import cn.nortedex.user.modules.order.fragment.OrderStatusFragment;
import cn.nortedex.user.ui.dialog.CancelOrderDialog;

import com.litesuits.http.exception.HttpException;

public class OrderDetailOfDiscoveryActivity extends OrderDetailActivity {
    /**
     * Created on the first foreground cancel and reused after that.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected boolean isCancelEnable(Order order) {
        // Unlike the parent, enableOfPay alone does not allow cancelling.
        return order.enableOfCancel;
    }

    @Override
    protected void addFragment() {
        orderStatusFragment = new OrderStatusFragment();
        orderStatusFragment.setOnDataChangeListener(this, 0);
        list.add(orderStatusFragment);
        // Reads order, so it must already be set when the pages are built. Live orders get the
        // live detail page.
        orderDetailFragment = order.isLiveType() ? new OrderDetailOfLiveFragment() : new OrderDetailOfDiscoveryFragment();
        orderDetailFragment.setOnDataChangeListener(this, 1);
        list.add(orderDetailFragment);
    }

    @Override
    protected void toPay() {
        // PayInfo is an inner class, so creating it needs an outer PayInfoResponse instance.
        PayInfoResponse.PayInfo payInfo = new PayInfoResponse().new PayInfo();
        payInfo.setInfoWithOrder(order);
        // Remaining pay time measured from when the order was loaded
        payInfo.payRemainingTime = order.startCountTime + order.payRemainingTime - System.currentTimeMillis();
        Intent intent = new Intent(mContext, DiscoveryPayActivity.class);
        // For example, with 900000 ms allowed and 120000 ms passed since loading, the pay screen
        // receives 780000 ms.
        intent.putExtra("data", payInfo);
        intent.putExtra("price", payInfo.postingPrice);
        // Started without a request code, so onActivityResult never sees this payment and this
        // screen stays open.
        startActivity(intent);
    }

    @Override
    protected void toCancelOrder() {
        PFDialog cancelDialog = new CancelOrderDialog(this);
        cancelDialog.setCancelListener(new PFDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                doCancel(false);
            }
        });
        cancelDialog.show();
    }

    /**
     * When doInBackground is true, the loading dialog and all UI work in the callbacks are
     * skipped, including the base failure handling, but success still sets RESULT_OK. Both callers
     * here pass false.
     */
    private void doCancel(final boolean doInBackground) {
        if (!doInBackground) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(OrderDetailOfDiscoveryActivity.this);
            }
            loadingDialog.show();
        }

        new HttpRequest(this, "http://user.example/user-api/order/closeOrder") {

            @Override
            protected void onSuccess(String res) {
                setResult(RESULT_OK);
                if (!doInBackground) {
                    loadingDialog.dismiss();
                    orderStatusFragment.refresh();
                    orderDetailFragment.refresh();
                }
            }

            @Override
            protected void onFailed(BaseResponse response) {
                if (!doInBackground) {
                    super.onFailed(response);
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onError(HttpException e) {
                if (!doInBackground) {
                    super.onError(e);
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onNetworkDown() {
                if (!doInBackground) {
                    super.onNetworkDown();
                    loadingDialog.dismiss();
                }
            }
        }
                .addParameter("orderSid", order.sid)
                .addParameter("remark", "")
                .post();
    }

    @Override
    public void onCountFinish() {
        doCancel(false);
    }
}
