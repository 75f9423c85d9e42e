/*
 * Lets the user file an appeal on an order with a reason, a contact phone and up to three photos,
 * all posted in one request. A photo from the camera or the gallery first goes through the system
 * crop activity. The returned bitmap is then saved as a JPEG under ROOT_PATH and its path appended
 * to paths, which the grid adapter shows together with a trailing add-photo cell. Submit is
 * enabled only while the trimmed reason is 5 to 400 characters long. isLocked and the loading
 * dialog block a second submit until a success, failure, error or network-down callback clears
 * them.
 */
package cn.nortedex.user.modules.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.ImageUtils;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.gallery.activity.GalerryActivity;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.ui.popup.PhotoPopupWindow;
import cn.nortedex.user.util.ImageLoaderUtil;

import com.litesuits.http.exception.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppealActivity extends UserBaseActivity {

	private GridView photoGridView;

	private LoadingDialog loadingDialog;
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 100;
	private static final int REQUEST_CODE_CROP_PHOTO = 101;
	private static final int REQUEST_CODE_CHOOSE_PHOTO = 102;
	/**
	 * Upper bound on attached photos; the grid drops its add cell once paths holds exactly this
	 * many.
	 */
	private static final int MAX_PHOTO_NUMBER = 3;
	/**
	 * Sentinel the adapter returns for the extra cell; setItem and the cell click compare against
	 * it to tell the add cell from a real photo path.
	 */
	private static final String DEFAULT_ADD_PHOTO = "drawable://2130903041";
	private static final String ROOT_PATH = UserApplication.getInstance().SDCARD_PATH;

	/**
	 * Source image for the next crop request, set by the camera or gallery path before cropFile is
	 * called.
	 */
	private Uri unCroppedUri;
	private File unCroppedFile;

	/**
	 * Gallery buckets from the last pick, sent back to the gallery on the next pick after their
	 * selections are cleared; null before the first pick.
	 */
	private List<ImageBucket> buckets = null;
	/**
	 * Local paths of the cropped photos, shared with the grid adapter, encoded into the request
	 * and deleted after a successful submit.
	 */
	private List<String> paths = new ArrayList<>();
	private ImageLoaderUtil pfImageLoader = new ImageLoaderUtil<>(this);
	private PhotoPopupWindow selectPopupWindow;

	private Order order;
	private EditText reasonEt;
	private UserEditText phoneEt;
	/**
	 * True while a submit request is in flight, so doAppeal ignores further taps until
	 * finishAppeal runs.
	 */
	private boolean isLocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal);
		this.loadingDialog = new LoadingDialog(this);

		initView();
		setListener();
	}

	@Override
	protected void setListener() {
		titleRightLayout.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);

		titleRightText.setEnabled(false);

		reasonEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String str = editable.toString().trim();
				// Example: a trimmed reason of 4 characters keeps submit disabled, 5 enables it,
				// and 401 disables it again.
				if (str.length() >= 5 && str.length() <= 400) {
					titleRightText.setEnabled(true);
				} else {
					titleRightText.setEnabled(false);
				}
			}
		});

		phoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Returning false leaves the editor action's default handling in place after the
				// keyboard is hidden.
				phoneEt.clearFocus();
				AppealActivity.this.hideKeybord();
				return false;
			}
		});

		// These touch listeners return false, so touches still reach the views; they only dismiss
		// the keyboard on any touch of the page or the photo grid.
		findViewById(R.id.layout_all).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				AppealActivity.this.hideKeybord();
				return false;
			}
		});

		findViewById(R.id.grid_photo).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				AppealActivity.this.hideKeybord();
				return false;
			}
		});
	}

	@Override
	public void initView() {
		initTitle(TitleStyle.BOTH, R.string.title_appeal, null, "提交");

		titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
		titleRightText.setEnabled(false);

		reasonEt = (EditText)findViewById(R.id.edit_reason);
		phoneEt = (UserEditText)findViewById(R.id.edit_phone);
		photoGridView = (GridView)findViewById(R.id.grid_photo);
		photoGridView.setAdapter(new GridAdapter(this, paths, R.layout.item_grid_appeal));

		// Dereferences order, so initData must have set it before this runs.
		phoneEt.setText(order.receiverCellphone);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_title_right:
				// Only the reason watcher enables the right title text, so a disabled state here
				// means the reason is out of range; the toast names only the too-short case.
				if(titleRightText.isEnabled()) {
					doAppeal();
				}else{
					ToastUtil.showToast(mContext, "申诉理由过短，不能少于5个字");
				}
				break;
		}
		super.onClick(view);
	}

	private void doAppeal() {
		if(!isLocked) {
			isLocked = true;
			loadingDialog.show();

			final String url = "http://api.example/user-api/order/appeal1";
			// Each photo is compressed and Base64 encoded on the calling thread before the request
			// is built, keeping the order of paths.
			List<String> base64Paths = new ArrayList<>();
			for (String path : paths) {
				base64Paths.add(ImageUtils.bitmapToBase64(ImageUtils.compressImageFromFile(path)));
			}

			new HttpRequest(this, url){

				@Override
				protected void onSuccess(String body) {
					// Releases the lock, deletes the local cropped files now that their data has
					// been sent, then calls moveToOrderFragment.
					finishAppeal();
					deleteFileByPath(paths);
					moveToOrderFragment();
				}

				@Override
				protected void onFailed(BaseResponse response) {
					// Each failure path also calls finishAppeal, so the dialog closes and the user
					// can submit again.
					super.onFailed(response);
					finishAppeal();
				}

				@Override
				protected void onError(HttpException e) {
					super.onError(e);

					finishAppeal();
				}

				@Override
				protected void onNetworkDown() {
					super.onNetworkDown();

					finishAppeal();
				}
			}
					.addParameter("orderSid", order.sid)
					.addParameter("reason", reasonEt.getText().toString().trim())
					.addParameter("telephone", phoneEt.getText().toString().trim())
					.addParameter("appealPics[]", base64Paths)
					.post();
		}
	}

	private void finishAppeal(){
		loadingDialog.dismiss();
		isLocked = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The camera has already written the photo to unCroppedUri, so it goes straight to
				// cropping.
				case REQUEST_CODE_CAPTURE_CAMERA:
					this.cropFile();
					break;
				case REQUEST_CODE_CROP_PHOTO:
					// The crop intent asked for return-data, so the cropped bitmap arrives in the
					// result extras, not in a file.
					Bitmap bitmap = data.getParcelableExtra("data");
					File croppedImageFile = null;
					FileOutputStream fOut = null;
					try {
						// The timestamp in the name keeps each cropped file distinct, so earlier
						// photos are not overwritten.
						croppedImageFile = new File(ROOT_PATH + "cropped" + System.currentTimeMillis() + ".jpg");
						if (!croppedImageFile.exists()) {
							try {
								croppedImageFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						fOut = new FileOutputStream(croppedImageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fOut != null) fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Appending and refreshing turns the old add cell into this photo and shows a
					// new add cell unless the limit has been reached.
					paths.add(croppedImageFile.getPath());
					((ListAdapter)photoGridView.getAdapter()).refresh(paths);
					break;
				case REQUEST_CODE_CHOOSE_PHOTO: {
					// Makes sure ROOT_PATH exists before a later crop result is written there.
					new File(ROOT_PATH).mkdirs();
					// The gallery returns the whole bucket list with isSelected flags; the inner
					// break stops after the first selected item in each bucket.
					buckets = (List<ImageBucket>) data.getSerializableExtra("result");
					List<ImageItem> items;
					for (ImageBucket bucket : buckets) {
						items = bucket.imageList;
						for (ImageItem item : items) {
							if (item.isSelected) {
								this.unCroppedFile = new File(item.imagePath);
								this.unCroppedUri = Uri.fromFile(unCroppedFile);
								this.cropFile();
								break;
							}
						}
					}
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initData(Bundle bundle) {
		order = (Order)bundle.getSerializable("order");
	}

	private void addPhoto(){
		hideKeybord();
		// The popup is built on the first tap and reused afterwards.
		if(selectPopupWindow == null){
			selectPopupWindow = new PhotoPopupWindow(this) {
				@Override
				public void onTake() {
					getImageFromCamera();
					dismiss();
				}

				@Override
				public void onPick() {
					getImageFromPhotos();
					dismiss();
				}

				@Override
				public void onCancel() {
					dismiss();
				}
			};
			selectPopupWindow.setTagText("请选择获得图片的方式");
		}

		selectPopupWindow.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Camera capture needs mounted external storage, since the output file lives under
		// ROOT_PATH.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File rootFile = new File(ROOT_PATH);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			// Creates an empty timestamped target and passes its Uri through EXTRA_OUTPUT, so the
			// camera writes the photo into this file.
			this.unCroppedFile = new File(ROOT_PATH + "uncropped" + System.currentTimeMillis() + ".jpg");
			if (!this.unCroppedFile.exists()) {
				try {
					this.unCroppedFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.unCroppedUri = Uri.fromFile(this.unCroppedFile);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, this.unCroppedUri);
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			ToastUtil.showToast(mContext, "请确认已经插入SD卡");
		}
	}

	private void getImageFromPhotos() {
		// Clears earlier selections so the gallery opens with nothing checked; on the first pick
		// buckets is null and null is passed as the data extra.
		deleteAllInBucket();
		Intent intentFromGallery = new Intent(mContext, GalerryActivity.class);
		intentFromGallery.putExtra("data", (Serializable) buckets);
		// Limits the gallery to one image per pick.
		intentFromGallery.putExtra("number", 1);
		startActivityForResult(intentFromGallery, REQUEST_CODE_CHOOSE_PHOTO);
	}

	private void deleteAllInBucket(){
		if(buckets != null) {
			for (ImageBucket bucket : buckets) {
				List<ImageItem> items = bucket.imageList;
				for (ImageItem item : items) {
					item.isSelected = false;
				}
			}
		}
	}

	private void cropFile() {
		Intent intent = new Intent();
		// Asks the system crop activity for a square 1:1 crop of unCroppedUri, scaled to 300 by
		// 300 and returned inline as a bitmap.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(this.unCroppedUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}

	private class GridAdapter extends ListAdapter<String>{

		public GridAdapter(Context context, List<String> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public int getCount() {
			// one extra cell for the "add photo" item until the limit is reached
			int count = super.getCount();
			// Example: with 2 paths the grid shows 3 cells, the last being the add cell; with 3
			// paths it shows exactly the 3 photos.
			if(count != MAX_PHOTO_NUMBER){
				count = count + 1;
			}

			return count;
		}

		@Override
		public String getItem(int position) {
			// Positions past the real paths map to the add-cell sentinel.
			if(position >= super.getCount()){
				return DEFAULT_ADD_PHOTO;
			}

			return super.getItem(position);
		}

		@Override
		protected void setItem(View view, final String data, int position) {
			ImageView coverView = ViewHolder.get(view, R.id.iv_cover);
			ImageView deleteView = ViewHolder.get(view, R.id.iv_grid_delete);

			// The add cell shows a placeholder cover and hides its delete button, while a photo
			// cell loads its file and shows delete.
			if(DEFAULT_ADD_PHOTO.equals(data)){
				deleteView.setVisibility(View.GONE);
				pfImageLoader.display(R.mipmap.appeal_default_cover, coverView);
			}else{
				pfImageLoader.display(new File(data), coverView);
				deleteView.setVisibility(View.VISIBLE);
			}

			// Removes this cell's path from paths and redraws the grid; the file stays on disk.
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					paths.remove(data);
					GridAdapter.this.notifyDataSetChanged();
				}
			});

			// Only the add cell reacts to a tap, opening the source chooser; photo cells do
			// nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(DEFAULT_ADD_PHOTO.equals(data)){
						addPhoto();
					}
				}
			});
		}
	}

	/**
	 * Deletes each listed file from storage, skipping paths that no longer exist.
	 */
	private void deleteFileByPath(List<String> paths){
		for (String path : paths) {
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
	}
}
