/*
 * Base for the fragments hosted by OrderDetailActivity, which owns the current Order that they
 * read through getOrder. doGetData posts that order's sid; on success it closes the loading
 * dialog, ends the list's refresh, stores the parsed order back in the activity, calls the
 * subclass's refreshView and then tells the registered DataChangeListener, passing the page set
 * along with it. Every failure callback only closes the dialog.
 */
package cn.nortedex.user.modules.order.fragment;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.user.base.UserBaseFragment;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.response.OrderDetailResponse;
import cn.nortedex.user.modules.order.activity.OrderDetailActivity;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

import zrc.widget.ZrcListView;

/**
 * 订单详情页面每个Fragment的基类
 */
public abstract class BaseOrderFragment extends UserBaseFragment {
    protected LoadingDialog loadingDialog;
    protected ZrcListView zrcListView;
    protected DataChangeListener dataChangeListener;
    /**
     * Recorded with the listener and passed back to it after each successful load.
     */
    protected int page;

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    protected OrderDetailActivity getOrderDetailActivity() {
        // The host activity must be an OrderDetailActivity, or this cast throws
        // ClassCastException.
        return (OrderDetailActivity) activity;
    }

    protected Order getOrder() {
        return getOrderDetailActivity().getOrder();
    }

    /**
     * 获取订单详情
     */
    protected void doGetData() {
        new HttpRequest(activity, "http://user.example/user-api/order/viewInfo") {
            @Override
            protected void onSuccess(String res) {
                BaseOrderFragment.this.dismissLoading();
                // zrcListView must be assigned by the subclass before a response arrives, as it is
                // used unchecked here.
                BaseOrderFragment.this.zrcListView.setRefreshSuccess("");
                OrderDetailResponse result = JSON.parseObject(res, OrderDetailResponse.class);
                if (result != null) {
                    // insertData2Order runs on the response before its order is handed to the
                    // activity.
                    result.insertData2Order();
                }
                // The stored order is replaced and refreshView called only when the whole chain
                // down to result.data.order is present; otherwise the old order stays on screen.
                if (BaseOrderFragment.this.getOrderDetailActivity() != null && result != null && result.data != null && result.data.order != null) {
                    BaseOrderFragment.this.getOrderDetailActivity().setOrder(result.data.order);
                    BaseOrderFragment.this.refreshView();
                }

                // The listener is notified after any successful response, even one whose order
                // could not be read.
                if (BaseOrderFragment.this.dataChangeListener != null) {
                    BaseOrderFragment.this.dataChangeListener.notifyDataChanged(BaseOrderFragment.this.page);
                }
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                BaseOrderFragment.this.dismissLoading();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                BaseOrderFragment.this.dismissLoading();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                BaseOrderFragment.this.dismissLoading();
            }
        }.addParameter("orderSid", getOrder().sid).post();
    }

    /**
     * 刷新（带loading）
     */
    protected void refreshWithLoading() {
        // The dialog is created on first use and reused; every request callback closes it through
        // dismissLoading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        doGetData();
    }

    protected void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setOnDataChangeListener(DataChangeListener dataChangeListener, int page) {
        this.dataChangeListener = dataChangeListener;
        this.page = page;
    }

    /**
     * Called after a new order is stored in the activity, so implementations should rebuild their
     * views from getOrder().
     */
    public abstract void refreshView();

    /**
     * 订单数据更新监听
     */
    public interface DataChangeListener {
        public void notifyDataChanged(int except);
    }
}
