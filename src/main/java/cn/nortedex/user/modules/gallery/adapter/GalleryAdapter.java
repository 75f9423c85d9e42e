/*
 * Feeds a grid with one tile per ImageBucket, showing the bucket's first image as a cover and its
 * bucketName as the caption. Rows reuse inflated views through a holder kept in the view's tag,
 * and the position doubles as the item id.
 */
package cn.nortedex.user.modules.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.util.ImageLoaderUtil;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
  private List<ImageBucket> bucketList;
  private LayoutInflater inflater;
  private ImageLoaderUtil pfImageLoader;

  public GalleryAdapter(Context context, List<ImageBucket> bucketList) {
    this.bucketList = bucketList;
    inflater = LayoutInflater.from(context);
    pfImageLoader = new ImageLoaderUtil(context);
  }

  @Override
  public int getCount() {
    return bucketList.size();
  }

  @Override
  public Object getItem(int position) {
    return bucketList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GalleryHolder holder;
    // A fresh view gets a new holder with its two child views looked up once; a recycled view
    // takes the holder stored on it by an earlier call.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_gallery, null);
      holder = new GalleryHolder();
      holder.galleryImage = (ImageView) convertView.findViewById(R.id.iv_gallery);
      holder.galleryText = (TextView) convertView.findViewById(R.id.tv_gallery);
    } else {
      holder = (GalleryHolder) convertView.getTag();
    }
    ImageBucket bucket = bucketList.get(position);
    // Each bucket needs at least one image here, since get(0) picks its cover.
    pfImageLoader.display(bucket.imageList.get(0).imagePath, holder.galleryImage, ImageLoaderUtil.LoadType.nortedexType);
    holder.galleryText.setText(bucket.bucketName);
    // Storing the holder after binding is what lets the else branch above find it when this view
    // is recycled.
    convertView.setTag(holder);
    return convertView;
  }

  private class GalleryHolder {
    ImageView galleryImage;
    TextView galleryText;
  }
}
