/*
 * Lists shows in the chosen city through UserRefreshFragment. doAfterInit sets the list URL and
 * refreshes, insertRequestParameters adds the city filter, parseModel turns each item into a Show,
 * and ShowAdapter renders the rows. The title bar's left, centre and right open city choice,
 * search and live ticket requests. A city chosen via onActivityResult updates the title, reloads
 * this list and asks MainActivity to reload the discovery tab.
 */
package cn.nortedex.user.modules.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserRefreshFragment;
import cn.nortedex.user.model.City;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.appointment.adapter.ShowAdapter;
import cn.nortedex.user.modules.live.activity.LiveActivity;
import cn.nortedex.user.modules.main.activity.LocationActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.activity.SearchActivity;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 约票：所选城市的演出，标题栏选城市、搜索、现场求票
 */
public class AppointmentFragment extends UserRefreshFragment<Show> {

    private static final int REQUEST_LOCATION = 101;

    @Override
    protected List<NameValuePair> insertRequestParameters() {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // With no city code, the request is sent without a cityCode parameter.
        if (!StringUtil.isNull(getUserApplication().getChosenCity().cityCode)) {
            data.add(new NameValuePair("cityCode", getUserApplication().getChosenCity().cityCode));
        }
        return data;
    }

    @Override
    protected void initAdapter() {
        // The subclass adds a click listener after super.setItem, which must run first because it
        // stores the show tag that the listener reads.
        adapter = new ShowAdapter(activity, dataSource, R.layout.item_homepage, new ImageLoaderUtil<>(this)) {
            @Override
            protected void setItem(View convertView, Show data, int i) {
                super.setItem(convertView, data, i);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OrderTicketActivity.class);
                        // Show is Serializable, so the whole object travels as the "show" extra.
                        intent.putExtra("show", (Show) v.getTag(R.layout.item_homepage));
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    protected void doAfterInit() {
        setUrl("http://user.ticketapp.example/user-api/show/listByKeyword");
        refresh();
    }

    @Override
    protected Show parseModel(Object object) {
        // Each item is turned back into JSON text and parsed into a Show.
        return JSON.parseObject(object.toString(), Show.class);
    }

    @Override
    protected void initView() {
        // The centre shows the search hint, the left the city name or a placeholder, and the right
        // the live ticket entry.
        initTitle(TitleStyle.BOTH, "搜索演出、场馆", cityName(), "现场求票");
        findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        emptyIv.setImageResource(R.mipmap.home_page_no_such_type_show);
        emptyTv.setText("该城市暂无演出");
    }

    private String cityName() {
        String name = getUserApplication().getChosenCity().name;
        // An empty or missing city name shows the choose-city placeholder instead.
        return StringUtil.isNull(name) ? "选择城市" : name;
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleCenterLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_left:
                startActivityForResult(new Intent(mContext, LocationActivity.class), REQUEST_LOCATION);
                break;
            case R.id.layout_title_center:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.layout_title_right:
                startActivity(new Intent(mContext, LiveActivity.class));
                break;
        }
        // The superclass still gets every click, including ones handled above.
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result changes the city; a cancelled pick leaves the current city and list
        // alone.
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
            getUserApplication().setChosenCity((City) data.getSerializableExtra("city"));
            // The title changes at once, before the reload returns.
            titleLeftText.setText(cityName());
            refreshList();
            ((MainActivity) activity).refreshDiscovery();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
