/*
 * Static bitmap helpers built on one two-step decode. A bounds-only decode reads the picture size,
 * a power-of-two sample size is chosen from it, and then the real decode goes through decode(),
 * which turns an OutOfMemoryError into null. compressImgWithWH adds an exact scale-down through
 * fitInside, and the upload and preview helpers call it with fixed limits. ImageCompression
 * instead round-trips the picture through JPEG. The other helpers find a picked picture's file
 * path, check its name and size, rotate it and round avatar corners.
 */
package com.hs.ttmail.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers for picking, previewing, thumbnailing and uploading pictures, and for avatars.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** Largest picture accepted for upload, in bytes of the original file: 3 MiB. */
	private static final int IMAGE_MAX_SIZE = 3145728;
	/** Longest side of an uploaded picture after compression. */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/**
	 * JPEG quality, on the 0 to 100 scale, used by imageProcessing.
	 */
	private static final int UPLOAD_QUALITY = 80;
	/** Longest side of a picture decoded for showing on screen. */
	private static final int SHOW_MAX_SIDE = 1024;
	/** Corner radius of an avatar as a share of its shorter side. */
	private static final float ROUND_CORNER_RATIO = 0.125f;

	/**
	 * A copy of bmp with rounded corners (the corners become transparent); null for null.
	 */
	public static Bitmap createRoundcornerBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		// For a 96 x 80 avatar the corner radius is 80 x 0.125 = 10 pixels.
		float roundPx = Math.min(w, h) * ROUND_CORNER_RATIO;
		// The output starts fully transparent, so pixels outside the rounded rectangle stay
		// transparent after the SRC_IN draw.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// only the pixels inside the rounded rectangle take the picture
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the file scaled down to fit inside w x h, keeping its aspect ratio; a smaller
	 * picture keeps its size. A bound of 0 or less does not limit that side. Null when the file
	 * is missing or is no picture.
	 */
	public static Bitmap compressImgWithWH(String path, int w, int h) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no pixels
		// are allocated.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSizeFor(opts.outWidth, opts.outHeight, w, h);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = decode(path, opts);
		if (bmp == null) {
			return null;
		}
		// For a 4000 x 3000 file and a 1280 x 1280 box, the decode samples by 2 to 2000 x 1500,
		// and fitInside scales that by 0.64 to 1280 x 960.
		return fitInside(bmp, w, h);
	}

	/**
	 * Decodes the file subsampled by inSampleSize (more if its longer side would still pass
	 * SHOW_MAX_SIDE) and re-encodes it as JPEG at the given quality (0-100): a light bitmap for a
	 * thumbnail. Null when the file is no picture.
	 * @throws IOException when the file does not exist
	 */
	public static Bitmap ImageCompression(String path, int inSampleSize, int quality) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(String.valueOf(path));
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = Math.max(1, inSampleSize);
		// Doubles the sample size until the longer side fits: a 4000-pixel side with inSampleSize
		// 1 goes through 1, 2 and 4, ending at 1000 pixels.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > SHOW_MAX_SIDE) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = decode(path, opts);
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
		// The decoded bitmap is recycled once it is encoded; only the JPEG bytes are decoded
		// again.
		bmp.recycle();
		byte[] bytes = out.toByteArray();
		out.close();
		// The returned bitmap carries the lossy JPEG encoding; it is null if these bytes cannot be
		// decoded.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * File path of a picked picture: the "data" Uri of a gallery result.
	 */
	public static String getImagePath(Activity activity, Intent data) {
		if (data == null) {
			return null;
		}
		return getImagePath(activity, data.getData());
	}

	/**
	 * File path behind a picture Uri: the path itself for a file Uri, the MediaStore DATA column for
	 * a content Uri. Null when it cannot be found.
	 */
	public static String getImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column only; the finally block closes the cursor on
			// every path, including the early return.
			cursor = activity.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(proj[0]);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// a provider without that column, or one that refuses the query
			Log.w(TAG, "no path for " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Whether the file name has an accepted picture extension (jpg, jpeg, png, gif, bmp; any case).
	 */
	public static boolean isAllowImage(String path) {
		if (path == null) {
			return false;
		}
		String p = path.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
				|| p.endsWith(".bmp");
	}

	/**
	 * Whether the file is at most IMAGE_MAX_SIZE bytes. A file that cannot be read counts as 0
	 * bytes and passes, as in the preview screen.
	 */
	public static boolean canUploadImage(String path) {
		if (path == null) {
			return false;
		}
		return new File(path).length() <= IMAGE_MAX_SIZE;
	}

	/**
	 * The picture as JPEG bytes ready to upload, its longer side cut to UPLOAD_MAX_SIDE.
	 * @throws IOException when the file is missing or is no picture
	 */
	public static InputStream imageProcessing(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(String.valueOf(path));
		}
		// The same limit on both sides bounds the longer side whatever the picture's orientation.
		Bitmap bmp = compressImgWithWH(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
		if (bmp == null) {
			throw new IOException("not a picture: " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
		// The bitmap is no longer needed once its JPEG bytes are in out, because only those bytes
		// are returned.
		bmp.recycle();
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * The picture decoded for the preview screen, its longer side cut to SHOW_MAX_SIDE; null when
	 * it cannot be decoded.
	 */
	public static Bitmap imageShowProcessing(String path) {
		return compressImgWithWH(path, SHOW_MAX_SIDE, SHOW_MAX_SIDE);
	}

	/**
	 * A quarter turn clockwise.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp) {
		return rotateBitmap(bmp, 90);
	}

	/**
	 * A rotated copy (positive degrees turn clockwise); bmp itself when there is nothing to turn
	 * or no memory for the copy. bmp is left as it is.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
		// Multiples of 360, including 0 and -360, need no copy.
		if (bmp == null || degrees % 360 == 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			// The filter flag smooths the rotated pixels; a quarter turn of a 300 x 200 bitmap
			// gives 200 x 300.
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bmp;
		}
	}

	/**
	 * The largest power of two that still leaves the decoded picture at least as big as its fit
	 * inside maxW x maxH, so the last step is a smooth downscale.
	 */
	private static int sampleSizeFor(int srcW, int srcH, int maxW, int maxH) {
		int sample = 1;
		if (maxW <= 0 && maxH <= 0) {
			return sample;
		}
		// Keeps doubling while halving again would still leave a side at or above its limit. For
		// 4000 x 3000 into 1280 x 1280, sample 2 gives 2000 x 1500 and sample 4 would give 1000 x
		// 750, so 2 is kept.
		while ((maxW > 0 && srcW / (sample * 2) >= maxW) || (maxH > 0 && srcH / (sample * 2) >= maxH)) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Scales by the smaller of the two shrink factors so both limits hold; the input is recycled
	 * when a new bitmap is made, so callers must use only the returned one.
	 */
	private static Bitmap fitInside(Bitmap bmp, int maxW, int maxH) {
		float scale = 1f;
		if (maxW > 0 && bmp.getWidth() > maxW) {
			scale = Math.min(scale, (float) maxW / bmp.getWidth());
		}
		if (maxH > 0 && bmp.getHeight() > maxH) {
			scale = Math.min(scale, (float) maxH / bmp.getHeight());
		}
		if (scale >= 1f) {
			return bmp;
		}
		// Rounded and kept at 1 or more, so a very thin picture never gets a zero side.
		int w = Math.max(1, Math.round(bmp.getWidth() * scale));
		int h = Math.max(1, Math.round(bmp.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
		// createScaledBitmap returns the source itself when the size is unchanged, and recycling
		// it then would destroy the result.
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}

	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory decoding " + path);
			return null;
		}
	}
}
