/*
 * Lists Show items that match a keyword in the user's chosen city, on top of a refreshable list
 * fragment. doAfterInit sets the search URL and the empty-state text, and insertRequestParameters
 * supplies the city code and the current searchKey. parseModel turns each result into a Show with
 * fastjson. searchByKey stores the keyword and then either clears the list or refreshes it.
 */
package cn.nortedex.user.modules.discovery.fragment;

import android.view.View;

import cn.nortedex.user.R;
import cn.nortedex.user.base.UserRefreshFragment;
import cn.nortedex.user.modules.discovery.adapter.DiscoveryAdapter;
import cn.nortedex.user.modules.main.model.Show;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class DiscoverySearchFragment extends UserRefreshFragment<Show> {
    /**
     * Starts empty and is read when the request parameters are built, so searchByKey must set it
     * before listView.refresh for the new keyword to be sent.
     */
    private String searchKey = "";

    @Override
    protected List<NameValuePair> insertRequestParameters() {
        List<NameValuePair> data = new ArrayList<>();
        data.add(new NameValuePair("cityCode", getUserApplication().getChosenCity().cityCode));
        data.add(new NameValuePair("keyword", searchKey));
        return data;
    }

    @Override
    protected void initAdapter() {
        adapter = new DiscoveryAdapter(activity, dataSource, R.layout.item_find_list);
    }

    @Override
    protected void doAfterInit() {
        emptyIv.setImageResource(R.mipmap.discovery_no_data);
        emptyTv.setText("特价，因我而来，敬请期待");
        emptyBtn.setText("重新加载");
        emptyBtn.setVisibility(View.VISIBLE);

        setUrl("http://user.ticketapp.example/user-api/show/listByKeywordForPostTicket");
    }

    @Override
    protected Show parseModel(Object result) {
        // Turns the result back into a JSON string with toString and parses that as a Show; a null
        // result throws here.
        return JSON.parseObject(result.toString(), Show.class);
    }

    @Override
    protected void initView() {
        listView.setDivider(getResources().getDrawable(R.drawable.shape_line_divider));
    }

    @Override
    protected void setListener() {

    }

    public void searchByKey(String key){
        searchKey = key;
        // An empty key skips the refresh and empties the list directly; a null key throws at
        // isEmpty.
        if(searchKey.isEmpty()){
            dataSource.clear();
            adapter.refresh(dataSource);
        } else {
            listView.refresh();
        }
    }
}
