/*
 * Decodes a page picture from a file in two passes. The first reads only its size, and the second
 * decodes it at a power-of-two sample size chosen from the wanted size. The sample size and
 * original size of the last successful decode are kept for getInSampleSize.
 */
package com.util.bmp;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 解码文档页图片, 按需要的尺寸压缩.
 */
public class DecodeBmp {

	// 最后一张图片的 "inSampleSize,原宽,原高"
	private static String mInSampleSize = null;

	/**
	 * Decodes the picture at path, sampled down by a power of two while both sides stay at least
	 * reqWidth x reqHeight. Null when the file is missing or is not a picture.
	 */
	public static Bitmap decodeSampledBitmapFromSdcardFile(String path, int reqWidth, int reqHeight) {
		// A null path, or one that is not a regular file, returns before BitmapFactory is touched.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		// 先只读尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// An unreadable or non-picture file leaves the bounds non-positive, so nothing more is
		// decoded.
		if (width <= 0 || height <= 0) {
			return null;
		}

		int inSampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		if (bmp != null) {
			// Recorded only on success, so a failed decode keeps the previous picture's values.
			mInSampleSize = inSampleSize + "," + width + "," + height;
		}
		return bmp;
	}

	/**
	 * "inSampleSize,width,height" of the last picture decoded (its original size), or null
	 * before the first one.
	 */
	public static String getInSampleSize() {
		return mInSampleSize;
	}

	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A non-positive wanted side means no reduction.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		// Doubles while half the original, divided by the current factor, still covers the wanted
		// size. For example, 1600x1200 wanted at 400x300 gives halves of 800x600. Factors 1 and 2
		// pass, and 4 fails and ends the loop, so the result is 4 and a 400x300 picture.
		while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
