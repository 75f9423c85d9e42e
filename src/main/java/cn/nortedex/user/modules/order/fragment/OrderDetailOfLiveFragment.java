/*
 * Live-order detail that reuses the parent's header and labels the price "售价" after it.
 */
package cn.nortedex.user.modules.order.fragment;

import cn.nortedex.user.modules.main.model.Order;

public class OrderDetailOfLiveFragment extends OrderDetailFragment {

    @Override
    public void initHeadView(Order order) {
        super.initHeadView(order);
        priceInfoView.setOfferPricePreText("售价");
    }
}
