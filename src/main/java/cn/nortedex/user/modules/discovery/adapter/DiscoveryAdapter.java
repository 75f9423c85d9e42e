/*
 * Binds each Show in a list to a row view and opens the ticket-ordering screen when a row is
 * tapped. setItem fills the name, time, venue, bottom statement and cover image, then toggles the
 * sold-out badge. It stores the Show on the row under the layout resource id, and the click
 * listener reads that tag back to build the Intent.
 */
package cn.nortedex.user.modules.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.activity.DiscoveryOrderTicketActivity;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

import java.util.List;

public class DiscoveryAdapter extends ListAdapter<Show> {
    /**
     * Built once from the constructor's context and reused for every row's cover image.
     */
    private ImageLoaderUtil pfImageLoader;

    public DiscoveryAdapter(Context context, List data, int layoutRes) {
        super(context, data, layoutRes);
        pfImageLoader = new ImageLoaderUtil(context);
    }

    @Override
    protected void setItem(View convertView, Show data, int position) {
        TextView
                sNameTv = ViewHolder.get(convertView, R.id.tv_show_name),
                sTimeTv = ViewHolder.get(convertView, R.id.tv_show_time),
                sPlaceTv = ViewHolder.get(convertView, R.id.tv_show_venue),
                bottomStatementTv = ViewHolder.get(convertView, R.id.tv_bottom_statement);
        ImageView
                bigImgIv = ViewHolder.get(convertView, R.id.iv_cover),
                soldOutIv = ViewHolder.get(convertView, R.id.iv_sold_out);

        // Setting both max and min lines to 2 keeps every name box two lines tall, so rows have
        // the same height whether the name is short or long.
        sNameTv.setMaxLines(2);
        sNameTv.setMinLines(2);

        sNameTv.setText(data.name);
        sTimeTv.setText(data.getRangeTime());
        sPlaceTv.setText(data.venueName);
        bottomStatementTv.setText(StringUtil.getSpannableStringOfDiscovery(data));
        // cover is a relative path joined to the fixed API base, so a cover of "img/a.jpg" loads
        // from the base URL followed by "img/a.jpg".
        pfImageLoader.display("http://user.ticketapp.example/user-api/" + data.cover, bigImgIv, ImageLoaderUtil.LoadType.nortedexType);

        // Both branches set visibility because convertView can be a reused row; setting only
        // VISIBLE would leave the badge on a later row whose show is not sold out.
        soldOutIv.setVisibility(data.isSoldOut() ? View.VISIBLE : View.GONE);

        ViewHolder.get(convertView, R.id.divider).setVisibility(View.VISIBLE);

        // The tag is keyed by mLayoutRes, so the listener reads whichever Show the row holds when
        // it is clicked.
        convertView.setTag(mLayoutRes, data);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show discovery = (Show) v.getTag(mLayoutRes);
                Intent intent = new Intent(mContext, DiscoveryOrderTicketActivity.class);
                // Putting the Show in the Intent requires Show to be Serializable or Parcelable
                // for this putExtra call to compile.
                intent.putExtra("show", discovery);
                mContext.startActivity(intent);
            }
        });
    }
}
