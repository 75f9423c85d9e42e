/*
 * Binds a list of ImageItem photos to a grid, each with a check mark mirroring isSelected. A tap
 * flips isSelected on the item itself and redraws the grid. The exception is a tap on an
 * unselected item once the limit is reached, which shows a toast instead. The limit is the number
 * passed in plus the items already selected when the adapter is built.
 */
package cn.nortedex.user.modules.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.gallery.model.ImageItem;
import cn.nortedex.user.util.ImageLoaderUtil;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
  private List<ImageItem> items;
  private ImageLoaderUtil pfImageLoader;
  private int chooseAbleNumber;
  private LayoutInflater inflater;
  private Context context;

  public PhotoAdapter(Context context, List<ImageItem> items, int chooseAbleNumber) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
    pfImageLoader = new ImageLoaderUtil(context);
    this.chooseAbleNumber = chooseAbleNumber;
    // 已选中的照片也计入可选数量
    for (ImageItem imageItem : items) {
      if (imageItem.isSelected) {
        this.chooseAbleNumber++;
      }
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    PhotoHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_photo, null);
      holder = new PhotoHolder();
      holder.photoImage = (ImageView) convertView.findViewById(R.id.iv_photo);
      holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
    } else {
      holder = (PhotoHolder) convertView.getTag();
    }
    holder.item = items.get(position);
    pfImageLoader.display(new File(holder.item.imagePath), holder.photoImage, ImageLoaderUtil.LoadType.photoType);
    holder.checkImage.setImageResource(holder.item.isSelected ? R.mipmap.icon_check_true : R.mipmap.icon_check_false);
    convertView.setTag(holder);
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PhotoHolder holder = (PhotoHolder) v.getTag();
        // Unticking is always allowed, even at the limit; only ticking a new item is blocked.
        if (isNumberFull() && !holder.item.isSelected) {
          Toast.makeText(context, "已达到可选最大数量", Toast.LENGTH_SHORT).show();
        } else {
          holder.item.isSelected = !holder.item.isSelected;
          notifyDataSetChanged();
        }
      }
    });
    return convertView;
  }

  /**
   * Recounts the selected items on each tap, so the result always matches the current flags; with
   * the limit of 5 from the example above, the fifth tick makes this true.
   */
  private boolean isNumberFull() {
    int count = 0;
    for (ImageItem imageItem : items) {
      if (imageItem.isSelected) {
        count++;
      }
    }
    return count == chooseAbleNumber;
  }

  private class PhotoHolder {
    ImageItem item;
    ImageView checkImage;
    ImageView photoImage;
  }
}
