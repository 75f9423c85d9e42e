/*
 * Lets the user tick photos in one album passed in the "data" extra, with the limit from "number"
 * (0 when missing) handed to PhotoAdapter. The adapter flips isSelected on the items of
 * imageBucket.imageList itself, so the sure button can hand back that same bucket under "result"
 * with RESULT_OK. While no photo is ticked, the screen stays open and shows a toast instead.
 */
package cn.nortedex.user.modules.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.gallery.adapter.PhotoAdapter;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;

public class ChooseInGalleryActivity extends UserBaseActivity {
  private int chooseAbleNumber;//可选数量
  private ImageBucket imageBucket;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery_choose);
    // initData must run before initView, which reads imageBucket and chooseAbleNumber to build the
    // adapter.
    initData();
    initView();
    setListener();
  }

  private void initData() {
    imageBucket = (ImageBucket) getIntent().getSerializableExtra("data");
    chooseAbleNumber = getIntent().getIntExtra("number", 0);
  }

  @Override
  public void initView() {
    initTitle(TitleStyle.LEFT, "选择图片");
    GridView photoGridView = (GridView) findViewById(R.id.grid_gallery);
    photoGridView.setAdapter(new PhotoAdapter(this, imageBucket.imageList, chooseAbleNumber));
  }

  @Override
  public void setListener() {
    titleLeftLayout.setOnClickListener(this);
    findViewById(R.id.btn_sure).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_sure:
        if (hasSelectedPhoto()) {
          Intent intent = new Intent();
          intent.putExtra("result", imageBucket);
          setResult(RESULT_OK, intent);
          finish();
        } else {
          ToastUtil.showToast(mContext, "请选择图片");
        }
        break;
    }
    // Runs for every click, the sure button included, so ids not handled in the switch still reach
    // the base class.
    super.onClick(v);
  }

  /**
   * Stops at the first selected item; an empty list returns false, which leads to the toast.
   */
  private boolean hasSelectedPhoto() {
    for (ImageItem imageItem : imageBucket.imageList) {
      if (imageItem.isSelected) {
        return true;
      }
    }
    return false;
  }
}
