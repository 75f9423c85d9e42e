/*
 * Shows a grid of image file paths, each with a delete label, where an empty-string path stands
 * for an add tile. Subclasses supply add, delete and onDataSetChanged. The adapter calls add when
 * the add tile is tapped, and delete with the position of the tapped label. It calls
 * onDataSetChanged after every notifyDataSetChanged, including the one made by refresh.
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
import cn.nortedex.user.util.ImageLoaderUtil;

import java.io.File;
import java.util.List;

public abstract class GridAdapter extends BaseAdapter {
  private LayoutInflater layoutInflater;
  private List<String> pathes;
  private ImageLoaderUtil pfImageLoader;

  public GridAdapter(Context context, List<String> pathes) {
    this.pathes = pathes;
    layoutInflater = LayoutInflater.from(context);
    pfImageLoader = new ImageLoaderUtil(context);
  }

  /**
   * Swaps in the new list by reference, and through the override below this also triggers
   * onDataSetChanged.
   */
  public void refresh(List<String> pathes) {
    this.pathes = pathes;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return pathes.size();
  }

  @Override
  public Object getItem(int position) {
    return pathes.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    PhotoHolder holder;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_grid_image, null);
      holder = new PhotoHolder();
      holder.photoImage = (ImageView) convertView.findViewById(R.id.image_photo);
      holder.deleteText = (TextView) convertView.findViewById(R.id.text_delete);
    } else {
      holder = (PhotoHolder) convertView.getTag();
    }
    String path = pathes.get(position);
    // 空路径表示“添加图片”按钮
    if ("".equals(path)) {
      holder.isAdd = true;
      holder.deleteText.setVisibility(View.GONE);
      pfImageLoader.display(R.mipmap.icon_addpic_unfocused, holder.photoImage);
    } else {
      holder.isAdd = false;
      holder.deleteText.setVisibility(View.VISIBLE);
      pfImageLoader.display(new File(path), holder.photoImage, ImageLoaderUtil.LoadType.photoType);
    }
    convertView.setTag(holder);
    // The listener reads the holder from the tapped view's tag, so isAdd reflects that view's
    // latest bind rather than the position it was first created for; tapping a photo tile does
    // nothing.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PhotoHolder holder = (PhotoHolder) v.getTag();
        if (holder.isAdd) {
          add();
        }
      }
    });
    // Retagging on every bind keeps a recycled view's delete label pointing at its current
    // position; for example, a view first bound at 0 and reused for position 5 now reports 5.
    holder.deleteText.setTag(position);
    holder.deleteText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int position = (int) v.getTag();
        delete(position);
      }
    });
    return convertView;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    onDataSetChanged();
  }

  private class PhotoHolder {
    TextView deleteText;
    boolean isAdd;
    ImageView photoImage;
  }

  public abstract void add();

  public abstract void delete(int position);

  public abstract void onDataSetChanged();
}
