/*
 * Order detail for discovery orders. The header labels the price "售价" and shows the delivery fee
 * only for non-face trades. Show links open DiscoveryShowDetailActivity and skip the lottery and
 * auction branches.
 */
package cn.nortedex.user.modules.order.fragment;

import android.content.Intent;

import cn.nortedex.user.modules.discovery.activity.DiscoveryShowDetailActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.util.StringUtil;

public class OrderDetailOfDiscoveryFragment extends OrderDetailFragment {


    @Override
    public void initHeadView(Order order) {
        super.initHeadView(order);
        // Set after super, so this label replaces any auction or bidding prefix.
        priceInfoView.setOfferPricePreText("售价");
        priceInfoView.setDeliveryFeeVisible(!order.isFaceType());

    }

    @Override
    protected void jump2ShowDetail() {
        // Without a showSid the click does nothing.
        if (!StringUtil.isNull(getOrder().showSid)) {
            Show show = new Show();
            show.sid = getOrder().showSid;

            Intent intent = new Intent(mContext, DiscoveryShowDetailActivity.class);
            intent.putExtra("show", show);
            intent.putExtra("data", true);
            startActivity(intent);
        }
    }
}
