/*
 * Loads and shows the list of live shows. It sends the current city code through
 * insertRequestParameters, falling back to a default city. Each returned item is parsed into a
 * Show and bound through ShowAdapter. Tapping a row opens LiveOrderTicketActivity with that row's
 * Show. doAfterInit switches to non-paged mode and sets the list URL before calling refresh, so
 * the first load already uses both.
 */
package cn.nortedex.user.modules.live.fragment;

import android.content.Intent;
import android.view.View;

import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.base.UserRefreshFragment;
import cn.nortedex.user.modules.appointment.adapter.ShowAdapter;
import cn.nortedex.user.modules.live.activity.LiveOrderTicketActivity;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends UserRefreshFragment<Show> {

    @Override
    protected List<NameValuePair> insertRequestParameters() {
        UserApplication application = getUserApplication();
        List<NameValuePair> extraData = new ArrayList<>();
        // If StringUtil.isNull reports no current city code, "shanghai" is sent instead, so the
        // request always carries a cityCode.
        extraData.add(new NameValuePair("cityCode", StringUtil.isNull(application.currentCityCode) ? "shanghai" : application.currentCityCode));
        return extraData;
    }

    @Override
    protected void initAdapter() {
        ImageLoaderUtil pfImageLoader = new ImageLoaderUtil<>(this);
        adapter = new ShowAdapter(activity, dataSource, R.layout.item_homepage,
                pfImageLoader) {
            @Override
            protected void setItem(View convertView, Show data, int i) {
                super.setItem(convertView, data, i);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LiveOrderTicketActivity.class);
                        // The Show comes from the clicked view's tag, keyed by the item layout id,
                        // and not from the data captured in setItem, so the listener sends
                        // whatever that tag holds at click time.
                        intent.putExtra("show", (Show) v.getTag(R.layout.item_homepage));
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    protected void initPull() {

    }

    @Override
    protected void doAfterInit() {
        // The live list is fetched as a single unpaged request, and the flag is set before refresh
        // so the first load honours it.
        isNotPageable = true;
        setUrl("http://user.shows.example/user-api/show/listForLive");
        refresh();
    }

    @Override
    protected Show parseModel(Object object) {
        // Each list item arrives as an untyped object, which is turned back into JSON text with
        // toString and parsed into a Show.
        return JSON.parseObject(object.toString(), Show.class);
    }

    @Override
    protected void initView() {
        // The image and text for the empty state, shown when no shows come back.
        emptyIv.setImageResource(R.mipmap.live_no_data_icon);
        emptyTv.setText("美好的事情即将发生");
    }

    @Override
    protected void setListener() {

    }


}
