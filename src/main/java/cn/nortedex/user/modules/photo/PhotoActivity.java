/*
 * Shows a swipeable gallery of image URLs with a "current/total" title. initData reads the URL
 * list and start index from a bundle; onCreate then builds the pager. The pager's pages load their
 * images back through displayImageInGallery, and each page change rewrites the title.
 */
package cn.nortedex.user.modules.photo;

import android.os.Bundle;
import android.widget.TextView;

import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class PhotoActivity extends UserBaseActivity implements UrlTouchImageView.GalleryImageLoader
{
    private List<String> pics;
    private int position;
    private ImageLoaderUtil pfImageLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Created before initView, because the pager adapter gets this activity as its loader and
        // calls displayImageInGallery for its pages.
        pfImageLoader = new ImageLoaderUtil(this);

        initView();
        setListener();
    }

    @Override
    protected void initView()
    {
        titleText = (TextView) findViewById(R.id.tv_title);
        // initView needs initData to have filled pics and position; starting at index 2 of 5
        // pictures shows "3/5".
        titleText.setText((position + 1) + "/" + pics.size());

        // This is a static field, so the value is shared by every UrlTouchImageView in the
        // process.
        UrlTouchImageView.defaultRes = R.mipmap.common_default_photo;

        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, pics, this);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition)
            {
                titleText.setText((currentPosition + 1) + "/" + pics.size());
            }
        });

        GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.gallery_photo);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void setListener()
    {
        findViewById(R.id.layout_title_left).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedBundle)
    {
        pics = savedBundle.getStringArrayList("data");
        position = savedBundle.getInt("position", 0);
        // A missing list becomes empty, so pics.size() never throws; the title then reads "1/0".
        if (pics == null)
        {
            pics = new ArrayList<>();
        }
    }

    @Override
    public void displayImageInGallery(TouchImageView touchImageView, String imageUrl)
    {
        pfImageLoader.displayInGallery(imageUrl, touchImageView, ImageLoaderUtil.LoadType.photoType);
    }
}
