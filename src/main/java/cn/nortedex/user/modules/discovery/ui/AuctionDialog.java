/*
 * Shows a bid-entry dialog for an Auction. The bid is stepped by data.bidding between a floor and
 * a ceiling derived from the auction's current top price, and the dialog shows both the bid and
 * the amount still to pay (bid minus data.lastPrice). The constructor only stores data. onCreate
 * binds the views, attaches the click handler and computes the bounds. setLowerPrice touches the
 * views, so it may only be called after onCreate. The chosen bid is handed to the AuctionListener,
 * and the close icon notifies it before dismissing.
 */
package cn.nortedex.user.modules.discovery.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.model.Auction;
import cn.nortedex.user.util.StringUtil;

public class AuctionDialog extends Dialog implements View.OnClickListener {

    private Auction data;
    private TextView titleTv;
    private ImageView deleteDialogIv;
    private ImageView minusIv;
    private ImageView plusIv;
    private TextView showchangeAuctionPriceTv;
    private TextView superiorWhorlPriceTv;
    private TextView needPayTv;
    private Button rightAwayAuction;
    /**
     * Bounds kept in step: minPrice = current top + bidding, maxPrice = current top +
     * data.maxPrice, and showPrice moves in bidding steps from minPrice. Example: top 1000,
     * bidding 100, maxPrice 500 gives min 1100, max 1500, start 1100.
     */
    private long minPrice, maxPrice, showPrice;

    public AuctionDialog(Context context, Auction data) {
        super(context, R.style.DialogTheme);
        this.data = data;
        setCanceledOnTouchOutside(false);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // A negative y offset moves the window up from its gravity position; this edits the
        // attributes object returned by the window.
        lp.y = -250;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before setListener and initData2View, since both dereference the
        // view fields.
        setContentView(R.layout.dialog_auction);
        initView();
        setListener();
        initData2View();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        deleteDialogIv = (ImageView) findViewById(R.id.iv_delete_dialog);
        minusIv = (ImageView) findViewById(R.id.iv_minus);
        plusIv = (ImageView) findViewById(R.id.iv_plus);
        showchangeAuctionPriceTv = (TextView) findViewById(R.id.tv_show_min_auction_price);
        superiorWhorlPriceTv = (TextView) findViewById(R.id.tv_superior_whorl_price);
        needPayTv = (TextView) findViewById(R.id.tv_need_pay);
        rightAwayAuction = (Button) findViewById(R.id.btn_right_away_auction);
    }

    private void setListener() {
        deleteDialogIv.setOnClickListener(this);
        minusIv.setOnClickListener(this);
        plusIv.setOnClickListener(this);
        rightAwayAuction.setOnClickListener(this);
    }

    public void initData2View() {
        showPrice = data.currentMaxPrice + data.bidding;
        maxPrice = data.maxPrice + data.currentMaxPrice;
        minPrice = data.currentMaxPrice + data.bidding;
        // The bid starts at the floor, so there is nothing to subtract; changeButtonStatus in
        // resetPriceTextViews reaches the same result.
        minusIv.setEnabled(false);
        titleTv.setText("当前价：￥" + StringUtil.getPriceString(data.currentMaxPrice));
        superiorWhorlPriceTv.setText("￥" + StringUtil.getPriceString(data.lastPrice));
        resetPriceTextViews();
    }

    /**
     * Rebases the bounds on a newer top price. payPrice is not read; the buttons are re-evaluated
     * for the new bounds.
     */
    public void setLowerPrice(long currentMaxPrice, long payPrice) {

        // Uses the passed top price rather than data.currentMaxPrice, so data keeps its old value
        // while the bounds, title and pay text move to the new price; showPrice is reset to the
        // new floor.
        showPrice = data.bidding + currentMaxPrice;
        maxPrice = data.maxPrice + currentMaxPrice;
        minPrice = data.bidding + currentMaxPrice;

        titleTv.setText("当前价：￥" + StringUtil.getPriceString(currentMaxPrice));
        showchangeAuctionPriceTv.setText(StringUtil.getPriceString(showPrice));
        needPayTv.setText("￥" + StringUtil.getPriceString(showPrice-data.lastPrice));
        changeButtonStatus();
    }

    private void resetPriceTextViews() {
        showchangeAuctionPriceTv.setText(StringUtil.getPriceString(showPrice));
        needPayTv.setText("￥" + StringUtil.getPriceString(showPrice - data.lastPrice));
        changeButtonStatus();
    }

    /**
     * Plus is disabled once another step would pass the ceiling. With ceiling 1500 and step 100, a
     * bid of 1400 still allows 1500, but at 1500 the next value 1600 > 1500 disables it. Minus is
     * disabled at or below the floor.
     */
    private void changeButtonStatus() {
        if ((showPrice + data.bidding) > maxPrice)
            plusIv.setEnabled(false);
        else
            plusIv.setEnabled(true);
        if (showPrice <= minPrice)
            minusIv.setEnabled(false);
        else
            minusIv.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_dialog:
                if (null != listener)
                    listener.refresh();
                dismiss();
                break;
            case R.id.iv_minus:
                // Minus can only be tapped while enabled, i.e. above the floor, so showPrice does
                // not drop below minPrice through this path.
                showPrice -= data.bidding;
                resetPriceTextViews();
                break;
            case R.id.iv_plus:
                showPrice += data.bidding;
                // The toast fires when the bid just reached is the last allowed step, e.g.
                // stepping to 1500 with ceiling 1500; it names data.maxPrice as the per-bid raise
                // limit.
                if ((showPrice + data.bidding) > maxPrice)
                    ToastUtil.showToast(getContext(), "每次最高加价" + StringUtil.getPriceString(data.maxPrice) + "元");
                resetPriceTextViews();
                break;
            case R.id.btn_right_away_auction:
                // Reads the previous bid back from the label, so lastBidPrice is the formatted
                // getPriceString text without the currency sign.
                String lastBidPrice = superiorWhorlPriceTv.getText().toString().replace("￥", "");
                if (null != listener)
                    listener.rightAwayAuction(data, (int) (showPrice - data.lastPrice), (int) showPrice, lastBidPrice);
                break;
        }
    }

    /**
     * Optional; both callbacks are guarded by null checks in onClick.
     */
    private AuctionListener listener;

    public void setAuctionListener(AuctionListener listener) {
        this.listener = listener;
    }

    /**
     * refresh is called on close just before dismiss; rightAwayAuction receives the auction, pay
     * amount, bid and previous-bid text.
     */
    public interface AuctionListener {
        void refresh();
        void rightAwayAuction(Auction data, int needPay, int price, String lastBidPrice);
    }
}
