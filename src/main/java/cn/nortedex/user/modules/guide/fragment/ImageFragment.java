/*
 * Renders one guide page: a full-size image, four position dots and an optional confirm button.
 * The owner must call setImage, setPosition and setShowSure before the view is created, because
 * onCreateView calls initView at once and initView reads those fields. The confirm click is handed
 * to the host activity through OnClickEnter. The host is captured in onAttach.
 */
package cn.nortedex.user.modules.guide.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseFragment;
import cn.nortedex.user.util.ImageLoaderUtil;

public class ImageFragment extends UserBaseFragment {
    private OnClickEnter listener;

    private int res;

    private int position;

    private boolean showSure = false;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnClickEnter; any other host makes this cast throw
        // ClassCastException when the fragment is attached.
        this.listener = (OnClickEnter)activity;
        super.onAttach(activity);
    }

    @Override
    protected void initView() {
        Button sureText = (Button)mView.findViewById(R.id.btn_sure);
        // This fragment is its own click listener, so onClick below receives taps from this button
        // only.
        sureText.setVisibility(showSure ? View.VISIBLE : View.GONE);
        sureText.setOnClickListener(this);

        ImageView back = (ImageView)mView.findViewById(R.id.img_back);
        ImageLoaderUtil<ImageFragment> imageLoader = new ImageLoaderUtil<>(this);
        // The image is loaded from the drawable id set by setImage; if setImage was never called,
        // res stays 0.
        imageLoader.display(res, back);

        ImageView pointOne = (ImageView)mView.findViewById(R.id.point_one);
        ImageView pointTwo = (ImageView)mView.findViewById(R.id.point_two);
        ImageView pointThree = (ImageView)mView.findViewById(R.id.point_three);
        ImageView pointFour = (ImageView)mView.findViewById(R.id.point_four);
        // Every dot is first reset to normal, so the switch only has to mark one as selected.
        pointOne.setBackgroundResource(R.mipmap.shape_point_normal);
        pointTwo.setBackgroundResource(R.mipmap.shape_point_normal);
        pointThree.setBackgroundResource(R.mipmap.shape_point_normal);
        pointFour.setBackgroundResource(R.mipmap.shape_point_normal);
        // Positions 1 to 4 mark the matching dot; any other value, including the default 0, leaves
        // all four dots normal.
        switch (position) {
            case 1:
                pointOne.setBackgroundResource(R.mipmap.shape_point_selected);
                break;
            case 2:
                pointTwo.setBackgroundResource(R.mipmap.shape_point_selected);
                break;
            case 3:
                pointThree.setBackgroundResource(R.mipmap.shape_point_selected);
                break;
            case 4:
                pointFour.setBackgroundResource(R.mipmap.shape_point_selected);
                break;
            default:
                break;
        }
        View pointLayout = findViewById(R.id.layout_points);
        pointLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout parameters are not resolved
        // against the pager.
        mView = inflater.inflate(R.layout.fragment_guide, null);

        initView();
        return mView;
    }

    @Override
    public void onClick(View v) {
        // The listener was set in onAttach; the only caller is the confirm button, which is
        // visible only when showSure is true.
        listener.onClickEnter();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShowSure(boolean showSure) {
        this.showSure = showSure;
    }

    public void setImage(int res) {
        this.res = res;
    }

    public interface OnClickEnter {
        void onClickEnter();
    }
}
