/*
 * Collects a bid price for a chosen ticket and hands it, in fen, to a PriceListener. initView
 * shows the ticket's face price, the quantity and, when positive, a suggested price, and show()
 * focuses the input and raises the keyboard. Confirming runs toJudgePriceReasonable, which
 * compares the offer with a threshold of the suggested or face price. A low offer is warned about
 * once per showing through hasShowTip, and confirming again submits it anyway. The close icon and
 * back key report onCancel instead.
 */
package cn.nortedex.user.modules.appointment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.common.util.EnableUtil;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Ticket;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.util.StringUtil;

import com.badoo.mobile.util.WeakHandler;

/**
 * 出价对话框
 */

public class PriceDialog extends Dialog implements View.OnClickListener {
    private UserEditText priceEt;
    private TextView suggestPriceTv;
    private TextView ticketPriceTv;
    private TextView ticketQuantityTv;
    private Button sureBtn;

    private WeakHandler handler;

    private Ticket ticket;
    private int ticketQuantity; // 票数

    public PriceDialog(Context context, Ticket chosenTicket, int ticketQuantity) {
        super(context, R.style.DialogTheme);
        this.ticket = chosenTicket;
        this.ticketQuantity = ticketQuantity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price);
        initView();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        priceEt = (UserEditText) findViewById(R.id.edit_price);
        suggestPriceTv = (TextView) findViewById(R.id.tv_suggest_price);
        ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        ticketQuantityTv = (TextView) findViewById(R.id.tv_ticket_quantity);
        sureBtn = (Button) findViewById(R.id.btn_sure);

        // A suggested price of zero or less means there is none, so its whole row is hidden.
        if (ticket.getSuggestPrice() <= 0) {
            findViewById(R.id.layout_suggest).setVisibility(View.GONE);
        } else {
            suggestPriceTv.setText("￥" + StringUtil.getPriceString(ticket.getSuggestPrice()));
        }


        ticketPriceTv.setText("票面价：￥" + StringUtil.getPriceString(ticket.price));
        ticketQuantityTv.setText("数量：×" + ticketQuantity);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        // The keyboard action runs the same check as the confirm button, while that button is
        // enabled (a price typed), and returning true consumes the action.
        priceEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (sureBtn.isEnabled()) toJudgePriceReasonable();
                return true;
            }
        });
        new EnableUtil(sureBtn).addEditText(priceEt);
    }

    /**
     * Reset to false in show() and set once the low-price toast appears, letting the next confirm
     * pass.
     */
    private boolean hasShowTip; // 仅提示一次

    /**
     * 判断输入的价格是否合理
     */
    private boolean isOfferPriceReasonable() {
        // The reference is the face price when there is no suggestion, else the suggestion. The
        // offer must be strictly above reference times alertThreshold: with a reference of 10000
        // fen and a threshold of 0.8, an offer of 8000 fen counts as too low.
        if (ticket.getSuggestPrice() <= 0) { // 合理范围参考票面价
            return getOfferPrice() > ticket.price * ticket.alertThreshold;
        } else { // 范围参考建议价格
            return getOfferPrice() > ticket.getSuggestPrice() * ticket.alertThreshold;
        }
    }

    /**
     * 获取出价因为单位为分
     */
    private long getOfferPrice() {
        // The field holds whole yuan, so trimmed text "25" becomes 2500 fen, the unit the ticket
        // prices use here.
        return Long.parseLong(priceEt.getText().toString().trim()) * 100;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                if (priceListener != null) {
                    priceListener.onCancel();
                }
                dismiss();
                break;
            case R.id.btn_sure:
                toJudgePriceReasonable();
                break;
        }

    }

    /**
     * 判断输入的价格是否合理
     */
    private void toJudgePriceReasonable() {
        // A reasonable offer, or any offer once the warning was shown, hides the keyboard, passes
        // the price to the listener and then closes the dialog.
        if (isOfferPriceReasonable() || hasShowTip) {
            hideKeyboard();
            if (priceListener != null) {
                priceListener.onSure(getOfferPrice());
            }
            dismiss();
        } else {
            ToastUtil.showToast(getContext().getApplicationContext(), "您的出价过低，约票成功的概率不高", Toast.LENGTH_LONG);
            // Marked after the toast, so the same low offer confirmed a second time is submitted.
            hasShowTip = true;
        }
    }

    /**
     * 显示对话框
     */
    @Override
    public void show() {
        super.show();
        // Cleared on each show so that a reopened dialog warns about a low price again.
        hasShowTip = false;
        handler = new WeakHandler();
        // The 100 ms delay lets the dialog window come up before focus is requested and the
        // keyboard is asked to appear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                priceEt.requestEditorFocus();
                // 自动弹出系统键盘
                InputMethodManager inputManager =
                        (InputMethodManager) priceEt.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(priceEt.getEditText(), 0);

            }
        }, 100);

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) priceEt.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit field's window token tells the input manager which window's keyboard to hide.
        // This runs only on the submit path, not on cancel.
        inputManager.hideSoftInputFromWindow(priceEt.getEditText().getWindowToken(), 0);
    }


    /**
     * 监听出价事件
     */
    public interface PriceListener {
        void onSure(long price);

        void onCancel();
    }

    private PriceListener priceListener;

    public void setPriceListener(PriceListener priceListener) {
        this.priceListener = priceListener;
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the close icon: the listener hears onCancel before
        // super.onBackPressed closes the dialog.
        if (priceListener != null) {
            priceListener.onCancel();
        }
        super.onBackPressed();
    }
}
