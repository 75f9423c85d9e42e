/*
 * Base fragment for a pull-to-refresh list that loads rows from a server URL in pages of 20 and
 * shows an empty, server-error, offline or frozen view when it has nothing to list. onCreateView
 * inflates the layout, finds the state views, sets up the pull header and load-more footer, and
 * then lets the subclass build its adapter and finish setup. Pull-down, load-more and the public
 * refresh methods all go through doGetDataByPage. That method posts one request at a time, turns
 * JSON objects in the reply into models with parseModel, and merges them into dataSource before
 * refreshing the adapter. Each reply callback overridden there calls a resetState variant, which
 * frees the lock, closes the loading dialog and ends the list's spinner.
 */
package cn.nortedex.user.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.model.CommonRefreshResponse;
import cn.nortedex.user.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * T is the row model type. Subclasses supply the adapter, the request parameters and the
 * JSON-to-model conversion, and set url through setUrl before a request is made, since every
 * request is built from it.
 */
public abstract class UserRefreshFragment<T> extends UserBaseFragment {
    protected ZrcListView listView;
    protected WeakHandler handler;

    /**
     * dataSource 数据源
     * adapter 数据源适配器
     */
    protected ListAdapter<T> adapter;
    protected List<T> dataSource;
    /**
     * Address each page request is posted to.
     */
    protected String url;
    /**
     * When true, no start or pageSize parameters are sent, so the server decides what one request
     * returns.
     */
    protected boolean isNotPageable = false;

    /**
     * Set while a request is in flight, and cleared by either resetState.
     */
    protected boolean isLocked;

    protected Button loginBtn;

    protected boolean isLastPage;

    /**
     * Counted in pages of 20 rows. A request for page p sends start = p * 20.
     */
    protected int currentPage = 0;//当前页

    protected LoadingDialog loadingDialog;

    protected View dataSizeZeroView;
    protected View serverErrorView;
    protected View noWifiView;
    protected View frozenView;
    protected View noLoginView;
    protected View headerView;
    protected Button emptyBtn;
    protected ImageView emptyIv;
    protected TextView emptyTv;

    /**
     * When false, the reply callbacks leave the empty and error views hidden even if dataSource is
     * empty.
     */
    protected boolean allowErrorViewShow = true;

    /**
     * Must assign adapter. It runs after dataSource exists, and again on the first successful
     * reply if adapter is still null.
     */
    protected abstract void initAdapter();

    /**
     * Returns the extra parameters added to every request.
     */
    protected abstract List<NameValuePair> insertRequestParameters();

    /**
     * Receives each element of the reply's data list that is a JSONObject and returns the model
     * that replaces it.
     */
    protected abstract T parseModel(Object object);

    /**
     * Runs last in onCreateView, after the list, state views and adapter are in place.
     */
    protected abstract void doAfterInit();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The state views must be found before initView, setListener and initPull run, because
        // subclass code in those hooks may use them.
        mView = inflater.inflate(R.layout.fragment_pull_to_refresh, container, false);
        listView = (ZrcListView) mView.findViewById(R.id.listview);
        dataSizeZeroView = findViewById(R.id.layout_no_data);
        frozenView = findViewById(R.id.layout_frozen);
        emptyBtn = (Button) findViewById(R.id.btn_empty);
        serverErrorView = findViewById(R.id.layout_server_error);
        noWifiView = findViewById(R.id.layout_no_net_wifi);
        emptyIv = (ImageView) findViewById(R.id.iv_empty);
        emptyTv = (TextView) findViewById(R.id.tv_empty);
        noLoginView = findViewById(R.id.layout_no_login);
        loginBtn = (Button) findViewById(R.id.btn_login);
        initView();
        setListener();
        initPull();
        // Created before initAdapter so the adapter can be built around the same list that replies
        // fill.
        dataSource = new ArrayList<>();
        initAdapter();
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        doAfterInit();
        return mView;
    }

    /**
     * Only valid after onCreateView, since listView is created there.
     */
    protected void setHeaderView(View headerView) {
        this.headerView = headerView;
        listView.addHeaderView(this.headerView);
    }

    protected void doGetDataByPage(final int page, final int pageSize) {
        // Only one request runs at a time. A refresh or load-more started while one is in flight
        // is dropped, but the spinner is still stopped so the list does not hang in its loading
        // state; the lock stays with the request in flight.
        if (isLocked) {
            resetState();
            isLocked = true;
            return;
        }
        isLocked = true;
        insertRequestParameters();
        // The reply callbacks below pick which state view shows only when dataSource is empty and
        // allowErrorViewShow is true. Otherwise they hide the state views, except onError and
        // onFrozen, which leave them as they are.
        HttpRequest request = new HttpRequest(activity, url) {
            @Override
            protected void onSuccess(String res) {
                logResponse(res);
                resetState(true);
                // fastjson fills data with generic values, so JSON objects are swapped in place
                // for typed models. Elements that are not JSONObject stay as parsed.
                CommonRefreshResponse<T> result = JSON.parseObject(res, CommonRefreshResponse.class);
                Object object;
                T t;
                for (int index = 0; index < result.data.size(); index++) {
                    object = result.data.get(index);
                    if (object instanceof JSONObject) {
                        t = parseModel(object);
                        result.data.remove(index);
                        result.data.add(index, t);
                    }
                }
                // Page 0 is a refresh, so the new rows replace the old ones instead of being
                // appended.
                if (page == 0) {
                    dataSource.clear();
                }
                dataSource.addAll(result.data);
                if (adapter == null) {
                    initAdapter();
                }
                adapter.refresh(dataSource);
                // a full page means more data may follow
                if (result.data.size() >= pageSize) {
                    dataSizeZeroView.setVisibility(View.GONE);
                    // After page 0 the next page to load is the one after all the pages just
                    // loaded; after any other page it is one past the current value.
                    currentPage = page == 0 ? pageSize / 20 : currentPage + 1;
                    isLastPage = false;
                } else {
                    // A short page stays the current one, so refreshAllList still asks for all of it.
                    currentPage = page == 0 ? pageSize / 20 - 1 : page;
                    isLastPage = true;
                    listView.stopLoadMore();
                }
                if (dataSource.isEmpty() && allowErrorViewShow) {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.VISIBLE);
                } else {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.GONE);
                }

            }

            @Override
            protected void onFailed(BaseResponse response) {
                resetState(false);
                // A failed request with nothing loaded shows the no-data view, not the
                // server-error view.
                if (dataSource.isEmpty() && allowErrorViewShow) {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.VISIBLE);
                    frozenView.setVisibility(View.GONE);
                } else {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.GONE);
                }
                super.onFailed(response);
            }

            @Override
            protected void onError(HttpException e) {
                resetState(false);
                if (dataSource.isEmpty() && allowErrorViewShow) {
                    serverErrorView.setVisibility(View.VISIBLE);
                    noWifiView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.GONE);
                }
                super.onError(e);
            }

            @Override
            protected void onNetworkDown() {
                resetState(false);
                if (dataSource.isEmpty() && allowErrorViewShow) {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.VISIBLE);
                    dataSizeZeroView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.GONE);
                } else {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.GONE);
                }
                super.onNetworkDown();
            }

            @Override
            protected void onFrozen(BaseResponse result) {
                resetState(false);
                if (dataSource.isEmpty() && allowErrorViewShow) {
                    serverErrorView.setVisibility(View.GONE);
                    noWifiView.setVisibility(View.GONE);
                    dataSizeZeroView.setVisibility(View.GONE);
                    frozenView.setVisibility(View.VISIBLE);
                    // The frozen view's text comes from the message in the server's response.
                    TextView tv = (TextView) findViewById(R.id.tv_frozen);
                    tv.setText(result.message);
                }
            }

            @Override
            protected void onInvalid() {
                // Uses the argument-less reset, which ends a pull-down as a success with empty
                // text.
                resetState();
                super.onInvalid();
            }

            @Override
            protected void onNullResult() {
                resetState(false);
                super.onNullResult();
            }
        }.addParameter(insertRequestParameters());
        if (!isNotPageable) {
            // start is a row offset, always page * 20 whatever pageSize is, so refreshAllList's
            // larger pageSize still starts at row 0.
            request.addParameter("start", "" + page * 20)
                    .addParameter("pageSize", "" + pageSize);
        }
        request.post();
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * isSuccess only matters for a pull-down. A load-more in progress is always ended as a
     * success. Any exception thrown while updating the list, for example from getResources when
     * the fragment is no longer attached, is printed instead of leaving the callback.
     */
    protected void resetState(boolean isSuccess) {
        try {
            isLocked = false;
            dismissLoading();
            if (listView.isRefreshing()) {
                if (isSuccess) {
                    listView.setRefreshSuccess(getResources().getString(R.string.load_success));
                    // Turns load-more back on after a refresh, since an earlier short page may
                    // have stopped it.
                    listView.startLoadMore();
                } else {
                    listView.setRefreshFail("加载失败");
                }
            } else if (listView.isLoadingMore()) {
                listView.setLoadMoreSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used where the outcome should not be reported, such as a dropped duplicate request or an
     * invalid reply. Unlike resetState(boolean), it does not catch exceptions.
     */
    protected void resetState() {
        isLocked = false;
        dismissLoading();
        if (listView.isRefreshing()) {
            listView.setRefreshSuccess("");
        } else if (listView.isLoadingMore()) {
            listView.setLoadMoreSuccess();
        }
    }

    protected void initPull() {
        // WeakHandler holds its runnables weakly, so the delayed starts below do not keep the
        // fragment alive on their own.
        handler = new WeakHandler();
        SimpleHeader header = new SimpleHeader(mContext);
        // Colors are ARGB with full alpha.
        header.setTextColor(0xff666666);
        header.setCircleColor(0xffe04e44);
        listView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xffe04e44);
        listView.setFootable(footer);
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // The fetch starts 300 ms after the pull begins. listRefresh runs first as a hook
                // for subclasses, then refresh loads page 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listRefresh();
                        refresh();
                    }
                }, 300);
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 300);
            }
        });
        // Load-more is on from the start; a short page turns it off.
        listView.startLoadMore();
    }

    /**
     * Empty hook, called just before refresh on a pull-down.
     */
    protected void listRefresh() {

    }

    protected void refresh() {
        // Cleared here because a new page-0 fetch starts the paging over.
        isLastPage = false;
        doGetDataByPage(0, 20);
    }

    protected void loadMore() {
        // Asks for the page after the last full one, as computed in onSuccess.
        doGetDataByPage(currentPage, 20);
    }

    public void refreshList() {
        refresh();
    }

    public void refreshWithLoading() {
        if (loadingDialog == null) {
            // Created once and reused. dismissLoading closes it when the request ends.
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        // Scrolls back to the top before the list is reloaded.
        listView.setSelection(0);
        refresh();
    }

    public void refreshAllList() {
        // Reloads every page seen so far in one request of (currentPage + 1) * 20 rows, so the
        // list keeps its length after a change. Page 0 clears dataSource first.
        doGetDataByPage(0, (currentPage + 1) * 20);
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only hides the views. Allowing them again shows nothing until the next reply decides which
     * one applies.
     */
    protected void checkErrorViews() {
        if (!allowErrorViewShow) {
            serverErrorView.setVisibility(View.GONE);
            noWifiView.setVisibility(View.GONE);
            dataSizeZeroView.setVisibility(View.GONE);
            frozenView.setVisibility(View.GONE);
        }
    }

    protected void setAllowErrorViewShow(boolean allowErrorViewShow) {
        this.allowErrorViewShow = allowErrorViewShow;
        checkErrorViews();
    }

    protected void logResponse(String res) {
        LogUtil.log("refresh res = " + res);
    }

}
