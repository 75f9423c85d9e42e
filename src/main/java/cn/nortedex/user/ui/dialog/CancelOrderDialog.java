/*
 * Builds a PFDialog asking whether to cancel the order, with an empty second string and "don't
 * cancel" and "confirm cancel" labels.
 */
package cn.nortedex.user.ui.dialog;

import android.app.Activity;

import cn.nortedex.common.ui.dialog.PFDialog;

/**
 * ClassName: CancelOrderDialog
 * Description: 取消订单弹出框-订单信息
 */
public class CancelOrderDialog extends PFDialog {

    public CancelOrderDialog(Activity context) {
        super(context, "是否取消订单？","", "不取消","确认取消");
    }
}
