/*
 * Lets the buyer rate a finished order and tell the seller what they thought. On open it posts the
 * order's sid to fetch the seller's avatar, name, stars and deal count. It then shows
 * rating-dependent tags that the buyer can toggle. The rating field is shared state set by the
 * hand rating bar: it decides which tags are rebuilt, whether the low-score tip shows and whether
 * submit is enabled. Submitting posts the stars, the trimmed comment and the labels of the checked
 * tags, and on success returns RESULT_OK and closes. A non-cancelable loading dialog covers both
 * requests.
 */
package cn.nortedex.user.modules.order.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.FlowLayout;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.main.model.CommentTag;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.model.EvaluateModel;
import cn.nortedex.user.modules.order.ui.CommentTagTextView;
import cn.nortedex.user.util.ImageLoaderUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持评价页面
 *
 */
public class CommentActivity extends UserBaseActivity {

    private EditText commentEt;
    private TextView tipTv;

    private TextView nameTv;
    private RatingBar userRatingBar;
    private TextView starTv;
    private TextView dealCountTv;
    private RatingBar handRatingBar;
    private ImageView coverIv;
    private FlowLayout flowLayout;
    // 手动评分值
    private float rating = 5f;

    /**
     * Shared by the initial fetch and the submit; each request shows it non-cancelable and each of
     * its callbacks dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Read only from the saved bundle in initData; its sid keys both the preEvaluate and evaluate
     * requests.
     */
    private Order order;

    private ImageLoaderUtil pfImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize instead of pan so the comment box stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_comment);

        // 头像显示
        pfImageLoader = new ImageLoaderUtil<>(this, DisplayUtil.dip2px(mContext, 30f));

        loadingDialog = new LoadingDialog(this);

        // Views are bound before listeners are attached and before getData, whose callbacks write
        // into those views.
        initView();
        setListener();

        // Back cannot close the dialog, so the user waits until the fetch ends in one of its four
        // callbacks.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        getData();
    }

    @Override
    protected void initData(Bundle savedBundle) {
        // Without a bundle, order is left as it was.
        if (savedBundle != null)
            order = (Order) savedBundle.getSerializable("order");
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        handRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The parameter shadows the field, hence the qualified name; the field must be
                // stored before insertFlowTexts because findTags filters on it.
                CommentActivity.this.rating = rating;
                doCheck();
                insertFlowTexts();
                // A score below 4, e.g. 3.5, shows the complaint prompt; 4 or more hides it again.
                if (rating < 4f) {
                    tipTv.setVisibility(View.VISIBLE);
                    tipTv.setText("请把您的不满告诉我们");
                } else {
                    tipTv.setVisibility(View.GONE);
                }
            }
        });

        commentEt.addTextChangedListener(mWatcher);
    }

    public void initView() {
        this.initTitle(TitleStyle.BOTH, R.string.evaluate, null, "提交");
        // A color state list, so the submit text looks different while doCheck has it disabled.
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));

        commentEt = (EditText) findViewById(R.id.edit_comment);
        tipTv = (TextView) findViewById(R.id.tv_comment_tip);

        nameTv = (TextView) findViewById(R.id.tv_name);
        userRatingBar = (RatingBar) findViewById(R.id.user_ratingbar);
        starTv = (TextView) findViewById(R.id.tv_stars);
        dealCountTv = (TextView) findViewById(R.id.tv_deal_count);
        handRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        coverIv = (ImageView) findViewById(R.id.iv_head);
        flowLayout = (FlowLayout) findViewById(R.id.container_flow);

        // Builds the first tag set from the default rating of 5.
        insertFlowTexts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_right:
                // Submits only while doCheck has left the title button enabled.
                if (titleRightText.isEnabled())
                    doComment();
                break;
            default:
                break;
        }
        // Every click, including submit, is also passed to the base class.
        super.onClick(v);
    }

    /**
     * 获取用户信息
     */
    private void getData() {
        new HttpRequest(this, "http://user.tickets.example/user-api/order/preEvaluate") {
            @Override
            protected void onSuccess(String res) {
                // The response is parsed before the dialog closes; the dialog is dismissed only if
                // it is still showing.
                EvaluateModel userDetailModel = JSON.parseObject(res, EvaluateModel.class);
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                initUserData(userDetailModel);
            }

            @Override
            protected void onFailed(BaseResponse result) {
                super.onFailed(result);
                loadingDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
            }
        }.addParameter("orderSid", order.sid).post();
    }

    private void initUserData(EvaluateModel model) {
        // The avatar path from the model is appended to the API base to form the image address.
        pfImageLoader.display("http://user.tickets.example/user-api/" + model.data.brokerAvatar, coverIv, ImageLoaderUtil.LoadType.avatarType);
        nameTv.setText("卖家：" + model.data.getBrokerName());
        // brokerStars is turned into text and parsed back, e.g. 4.8 becomes "4.8" and then 4.8f,
        // so the bar accepts any numeric type the model holds.
        userRatingBar.setRating(Float.parseFloat(model.data.brokerStars + ""));
        starTv.setText(model.data.brokerStars + "");
        dealCountTv.setText("交易次数：" + model.data.brokerDealNum + "次");
    }

    /**
     * 评论
     */
    private void doComment() {
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        new HttpRequest(this, "http://user.tickets.example/user-api/order/evaluate") {
            @Override
            protected void onSuccess(String res) {
                // The result is set before finish so the caller receives RESULT_OK. The toast uses
                // the application context because this activity is finishing.
                CommentActivity.this.setResult(Activity.RESULT_OK);
                finish();
                ToastUtil.showToast(getApplicationContext(), "评价成功");
                loadingDialog.dismiss();
            }

            @Override
            protected void onFailed(BaseResponse result) {
                super.onFailed(result);
                // Each failure path shows the same failure toast and leaves the screen open, so
                // the user can submit again.
                ToastUtil.showToast(getApplicationContext(), "评价失败");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                ToastUtil.showToast(getApplicationContext(), "评价失败");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                ToastUtil.showToast(getApplicationContext(), "评价失败");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }.addParameter("orderSid", order.sid).
                addParameter("stars", rating + "").addParameter("content", commentEt.getText().toString().trim())
                .addParameter("tagsArray[]", getCommentTags()).post();
    }

    /**
     * 判断是否已输入，设置提交按钮可用
     */
    protected void doCheck() {
        // Any nonzero rating enables submit; clearing the bar to 0 disables it.
        titleRightText.setEnabled(rating == 0 ? false : true);
    }

    /**
     * 加载评论标签
     */
    private void insertFlowTexts() {
        // The tags are rebuilt from scratch on every rating change, so any checked state from the
        // previous score is lost.
        flowLayout.removeAllViews();
        List<CommentTag> tagList = findTags();
        LayoutInflater mInflater = LayoutInflater.from(this);

        for (CommentTag tag : tagList) {
            // Inflated with no parent; the flow layout becomes its parent through addView below.
            View view = mInflater.inflate(R.layout.item_comment_tag, null);
            CommentTagTextView textView = (CommentTagTextView) view.findViewById(R.id.tv_tag);
            textView.setText(tag.tag);
            textView.setChecked(false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the checked state; getCommentTags reads that state at submit
                    // time.
                    CommentTagTextView checkableTextView = (CommentTagTextView) v;
                    checkableTextView.setChecked(!checkableTextView.isChecked());
                }
            });
            flowLayout.addView(view);
        }
    }

    /**
     * 返回选中的标签
     */
    private List<String> getCommentTags() {
        int count = flowLayout.getChildCount();
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // tv_tag is looked up inside each child, matching the item layout inflated in
            // insertFlowTexts; labels come out trimmed and in display order, and the list is empty
            // if nothing is checked.
            CommentTagTextView textView = (CommentTagTextView) flowLayout.getChildAt(i).findViewById(R.id.tv_tag);
            if (textView.isChecked()) {
                result.add(textView.getText().toString().trim());
            }
        }
        return result;
    }

    /**
     * 加载标签
     */
    private List<CommentTag> findTags() {
        List<CommentTag> list = new ArrayList<CommentTag>();
        List<CommentTag> tags = getUserApplication().getCommentTags();
        for (CommentTag tag : tags) {
            // Both bounds are inclusive: at rating 3, a tag spanning 1–3 is kept and a tag
            // spanning 4–5 is dropped.
            if (rating >= tag.minStars && rating <= tag.maxStars) {
                list.add(tag);
            }
        }
        return list;
    }

}
