/*
 * Shows a full-screen, four-page swipe guide and moves on to the main screen when the user
 * confirms on the last page. Each page is an ImageFragment that is given its image and position
 * through setters before it goes into a PagerFragmentAdapter. The fourth page alone shows the
 * confirm button. That button calls back into this activity through OnClickEnter. The activity
 * then starts MainActivity and finishes.
 */
package cn.nortedex.user.modules.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import cn.nortedex.common.adapter.PagerFragmentAdapter;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.guide.fragment.ImageFragment;
import cn.nortedex.user.modules.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ImageFragment.OnClickEnter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws because
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        initView();
    }

    @Override
    protected void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        // A limit of 3 keeps every one of the four pages alive, so swiping never rebuilds a page.
        viewPager.setOffscreenPageLimit(3);
        List<Fragment> fragments = new ArrayList<>();
        ImageFragment one = new ImageFragment();
        one.setImage(R.mipmap.guide_one);
        one.setPosition(1);
        fragments.add(one);

        ImageFragment two = new ImageFragment();
        two.setImage(R.mipmap.guide_two);
        two.setPosition(2);
        fragments.add(two);

        ImageFragment three = new ImageFragment();
        three.setImage(R.mipmap.guide_three);
        three.setPosition(3);
        fragments.add(three);

        ImageFragment four = new ImageFragment();
        four.setImage(R.mipmap.guide_four);
        four.setPosition(4);
        // Only this page turns the confirm button on, so the guide can be left only from the last
        // page.
        four.setShowSure(true);
        fragments.add(four);

        PagerFragmentAdapter adapter = new PagerFragmentAdapter(this.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClickEnter() {
        startActivity(new Intent(mContext, MainActivity.class));
        // Finishing removes the guide from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
