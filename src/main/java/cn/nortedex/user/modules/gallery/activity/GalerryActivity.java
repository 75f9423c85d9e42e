package cn.nortedex.user.modules.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.gallery.adapter.GalleryAdapter;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;
import cn.nortedex.user.modules.gallery.util.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Lists albums; a tap opens ChooseInGalleryActivity, and its result replaces that album's items
 * before the full bucket list is returned.
 */
public class GalerryActivity extends UserBaseActivity {
  private int chooseAbleNumber = 0;
  private List<ImageBucket> bucketList;
  private ImageBucket chosenBucket;
  private GridView galleryGridView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    initData();
    // Recreated while the photo chooser was open: the album it was opened for.
    if (savedInstanceState != null && savedInstanceState.getInt("chosen", -1) >= 0) {
      chosenBucket = bucketList.get(savedInstanceState.getInt("chosen"));
    }
    initView();
    setListener();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled choice leaves this screen open so another album can be picked.
    if (resultCode == RESULT_OK) {
      ImageBucket resultBucket = (ImageBucket) data.getSerializableExtra("result");
      // chosenBucket is an element of bucketList, so this swap updates the list returned below; it
      // is set by the item click, or again from the saved state after a recreate.
      chosenBucket.imageList = resultBucket.imageList;
      Intent intent = new Intent();
      intent.putExtra("result", (Serializable) bucketList);
      setResult(RESULT_OK, intent);
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("chosen", bucketList.indexOf(chosenBucket));
  }

  private void initData() {
    chooseAbleNumber = getIntent().getIntExtra("number", 0);
    // A list passed in by the caller keeps its earlier ticks; only a fresh scan is cleared.
    bucketList = (List<ImageBucket>) getIntent().getSerializableExtra("data");
    if (bucketList == null) {
      AlbumHelper helper = AlbumHelper.getHelper();
      helper.init(getApplicationContext());
      bucketList = helper.getImagesBucketList(false);
      // A fresh scan starts with nothing ticked.
      deleteAllInBucket();
    }
  }

  @Override
  public void initView() {
    initTitle(TitleStyle.LEFT, "选择相册");
    galleryGridView = (GridView) findViewById(R.id.grid_gallery);
    GalleryAdapter adapter = new GalleryAdapter(this, bucketList);
    galleryGridView.setAdapter(adapter);
  }

  @Override
  public void setListener() {
    titleLeftLayout.setOnClickListener(this);
    galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0// The AdapterView where the
        // click happened
        , View convertView// The view within the AdapterView that was clicked
        , int position// The position of the view in the adapter
        , long id// The row id of the item that was clicked
      ) {
        // Remembered so onActivityResult knows which bucket to overwrite.
        chosenBucket = bucketList.get(position);
        Intent intent = new Intent(GalerryActivity.this, ChooseInGalleryActivity.class);
        intent.putExtra("data", chosenBucket);
        intent.putExtra("number", chooseAbleNumber);
        startActivityForResult(intent, 0);
      }
    });
  }

  private void deleteAllInBucket() {
    if (bucketList != null) {
      for (ImageBucket bucket : bucketList) {
        for (ImageItem item : bucket.imageList) {
          item.isSelected = false;
        }
      }
    }
  }
}
