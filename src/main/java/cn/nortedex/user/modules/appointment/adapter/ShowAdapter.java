/*
 * Binds one show to a list row: the cover image, title, schedule text, venue and starting price.
 * It then stores the show on the row as a tag so that a subclass's click handler can read back the
 * row's show. The image loader comes from the caller and is used for every cover.
 */
package cn.nortedex.user.modules.appointment.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

import java.util.List;

/**
 * 演出列表适配器（item_homepage）。每行以 R.layout.item_homepage 为键把演出存在 tag 里，
 * 供子类的点击事件取用
 */
public class ShowAdapter extends ListAdapter<Show> {

    private ImageLoaderUtil imageLoader;

    public ShowAdapter(Activity activity, List<Show> list, int layoutRes, ImageLoaderUtil imageLoader) {
        super(activity, list, layoutRes);
        this.imageLoader = imageLoader;
    }

    /**
     * Rows are reused as the list scrolls, so both price branches set both text views; otherwise a
     * row with no price would keep the price of the show it last showed.
     */
    @Override
    protected void setItem(View convertView, Show data, int position) {
        ImageView coverImage = ViewHolder.get(convertView, R.id.iv_cover);
        TextView titleText = ViewHolder.get(convertView, R.id.tv_event_title);
        TextView timeText = ViewHolder.get(convertView, R.id.tv_event_time);
        TextView placeText = ViewHolder.get(convertView, R.id.tv_event_place);
        TextView priceText = ViewHolder.get(convertView, R.id.tv_start_price);
        TextView priceTailText = ViewHolder.get(convertView, R.id.tv_start_price_tail);

        // The cover is a path relative to the API base, so it is prefixed with the base URL before
        // loading.
        imageLoader.display("http://user.shows.example/user-api/" + data.cover, coverImage, ImageLoaderUtil.LoadType.nortedexType);
        titleText.setText(data.name);
        timeText.setText(data.getRangeTime());
        placeText.setText(data.venueName);
        // A negative minPrice means the show has no price yet.
        if (data.minPrice >= 0) {
            priceText.setText(StringUtil.getPriceString(data.minPrice));
            priceTailText.setText("元起");
        } else {
            priceText.setText("");
            priceTailText.setText("暂无价格");
        }
        // setTag with a key needs an app resource id, so the layout id serves as the key;
        // AppointmentFragment reads the show back with the same key.
        convertView.setTag(R.layout.item_homepage, data);
    }
}
