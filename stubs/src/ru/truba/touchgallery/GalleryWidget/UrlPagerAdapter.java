package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.TouchView.UrlTouchImageView;

/**
 * Stand-in for TouchGallery's UrlPagerAdapter (library not served by any registry), written from
 * this app's callers: one UrlTouchImageView page per image URL, loaded through the given loader.
 */
public class UrlPagerAdapter extends BasePagerAdapter {
    private final UrlTouchImageView.GalleryImageLoader imageLoader;

    public UrlPagerAdapter(Context context, List<String> resources, UrlTouchImageView.GalleryImageLoader imageLoader) {
        super(context, resources);
        this.imageLoader = imageLoader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView page = new UrlTouchImageView(context);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.setUrl(resources.get(position), imageLoader);
        return page;
    }
}
