/*
 * Static bitmap helpers: scaling to a given size, reading a file with power-of-two subsampling,
 * and JPEG encoding to Base64 text.
 */
package cn.nortedex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class ImageUtils {

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the aspect ratio changes unless the new size
		// keeps it; filtering (true) smooths the result.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按 800x480 以内采样读取图片文件
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while both halved sides stay at least 480 wide and 800 high. Example:
		// for 3000x4000, 1500x2000 passes (sample 2) and 750x1000 passes (sample 4). 375x500
		// fails, so the image is decoded at 750x1000.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * JPEG 压缩后转为 Base64 字符串
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			// A null bitmap yields an empty string rather than null.
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP keeps the whole encoding on one line without line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
