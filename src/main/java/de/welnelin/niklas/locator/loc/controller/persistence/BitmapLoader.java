/*
 * Decodes bitmaps from byte arrays, app resources and content URIs, scaled down toward either a
 * 48x48 thumbnail target or a 750x750 photo target. Each source uses the same two-pass scheme: it
 * reads only the image bounds, derives a sample size with calculateSampleSize, and then decodes
 * the downsampled pixels. Resource thumbnails are kept in a static map keyed by resource ID, so
 * every instance shares them. URI bitmaps are then rotated by the angle that AndroidDBLoader
 * reports for that URI. Resources and the content resolver are reached through
 * PersistenceController and its LocatorController.
 */
package de.welnelin.niklas.locator.loc.controller.persistence;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class BitmapLoader {

	/**
	 * Static, so one map serves every BitmapLoader in the process. Only loadThumbnailFromResources
	 * fills it, and nothing shown ever removes entries.
	 */
	public static final Map<Integer, Bitmap> BITMAP_FROM_RESOURCE_CACHE = new HashMap<>();

	private static final int REQUIRED_BITMAP_WIDTH_THUMBNAIL = 48;
	private static final int REQUIRED_BITMAP_HEIGHT_THUMBNAIL = 48;
	private static final int REQUIRED_BITMAP_WIDTH_HIGH_RESOLUTION_PHOTO = 750;
	private static final int REQUIRED_BITMAP_HEIGHT_HIGH_RESOLUTION_PHOTO = 750;
	private static final int REQUIRED_BITMAP_DENSITY = 0;

	private final PersistenceController persistenceController;

	public BitmapLoader(PersistenceController persistenceController) {
		this.persistenceController = persistenceController;
	}

	/**
	 * Returns null when BitmapFactory cannot decode the bytes.
	 */
	Bitmap loadThumbnailFromByteArray(byte[] byteArray) {
		Bitmap bitmap = decodeByteArray(REQUIRED_BITMAP_WIDTH_THUMBNAIL, REQUIRED_BITMAP_HEIGHT_THUMBNAIL,
				REQUIRED_BITMAP_DENSITY, byteArray);
		return bitmap;
	}

	Bitmap loadHighResolutionPhotoFromByteArray(byte[] byteArray) {
		Bitmap bitmap = decodeByteArray(REQUIRED_BITMAP_WIDTH_HIGH_RESOLUTION_PHOTO,
				REQUIRED_BITMAP_HEIGHT_HIGH_RESOLUTION_PHOTO, REQUIRED_BITMAP_DENSITY, byteArray);
		return bitmap;
	}

	/**
	 * The bounds pass returns no bitmap and only fills outWidth and outHeight. If the data is
	 * undecodable these are -1, the sample size falls to 1, and the second pass returns null. A
	 * null array throws at byteArray.length.
	 */
	private static Bitmap decodeByteArray(int requiredWidth, int requiredHeight, int requiredDensity, byte[] byteArray) {
		Bitmap bitmap;

		// First decode with inJustDecodeBounds=true
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(requiredWidth, requiredHeight, options.outWidth, options.outHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds must be switched back to false before this decode, otherwise the
		// second call would again return only bounds and a null bitmap.
		options.inTargetDensity = requiredDensity;
		bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

		return bitmap;
	}

	/**
	 * A null decode result is not stored, so a failed resource is decoded again on the next call.
	 * A hit returns the same Bitmap object to every caller.
	 */
	public Bitmap loadThumbnailFromResources(int resourceID) {
		Bitmap bitmap;

		if (BITMAP_FROM_RESOURCE_CACHE.containsKey(resourceID))
			bitmap = BITMAP_FROM_RESOURCE_CACHE.get(resourceID);
		else {
			bitmap = decodeResource(REQUIRED_BITMAP_WIDTH_THUMBNAIL, REQUIRED_BITMAP_HEIGHT_THUMBNAIL,
					REQUIRED_BITMAP_DENSITY, persistenceController.getLocatorController().getResources(), resourceID);
			if (bitmap != null)
				BITMAP_FROM_RESOURCE_CACHE.put(resourceID, bitmap);
		}

		return bitmap;
	}

	/**
	 * Not cached: every call decodes the resource again at the larger target size.
	 */
	public Bitmap loadHighResolutionPhotoFromResources(int resourceID) {
		Bitmap bitmap = decodeResource(REQUIRED_BITMAP_WIDTH_HIGH_RESOLUTION_PHOTO,
				REQUIRED_BITMAP_HEIGHT_HIGH_RESOLUTION_PHOTO, REQUIRED_BITMAP_DENSITY, persistenceController
						.getLocatorController().getResources(), resourceID);
		return bitmap;
	}

	private static Bitmap decodeResource(int requiredWidth, int requiredHeight, int requiredDensity,
			Resources resources, int resourceID) {
		Bitmap bitmap;

		// First decode with inJustDecodeBounds=true
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resourceID, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(requiredWidth, requiredHeight, options.outWidth, options.outHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inTargetDensity = requiredDensity;
		bitmap = BitmapFactory.decodeResource(resources, resourceID, options);

		return bitmap;
	}

	public Bitmap loadThumbnailFromUri(Uri uri) {
		Bitmap bitmap = decodePhotoFromUri(REQUIRED_BITMAP_WIDTH_THUMBNAIL, REQUIRED_BITMAP_HEIGHT_THUMBNAIL,
				REQUIRED_BITMAP_DENSITY, uri);
		// Rotation runs only on a successful decode, since rotateBitmapFromUriDependOnOrientation
		// reads the bitmap's width and height.
		bitmap = bitmap == null ? null : rotateBitmapFromUriDependOnOrientation(uri, bitmap);

		return bitmap;
	}

	public Bitmap loadHighResolutionPhotoFromUri(Uri uri) {
		Bitmap bitmap = decodePhotoFromUri(REQUIRED_BITMAP_WIDTH_HIGH_RESOLUTION_PHOTO,
				REQUIRED_BITMAP_HEIGHT_HIGH_RESOLUTION_PHOTO, REQUIRED_BITMAP_DENSITY, uri);
		bitmap = bitmap == null ? null : rotateBitmapFromUriDependOnOrientation(uri, bitmap);

		return bitmap;
	}

	/**
	 * Opens the URI twice because the bounds pass consumes the first stream. Returns null if
	 * either open fails or the final decode fails.
	 */
	private Bitmap decodePhotoFromUri(int requiredWidth, int requiredHeight, int requiredDensity, Uri uri) {
		Bitmap bitmap = null;

		// First decode with inJustDecodeBounds=true
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inputStream = getInputStreamFromUri(uri);
		if (inputStream != null) {
			BitmapFactory.decodeStream(inputStream, null, options);
			closeInputStream(inputStream);

			// Calculate inSampleSize
			options.inSampleSize = calculateSampleSize(requiredWidth, requiredHeight, options.outWidth,
					options.outHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inTargetDensity = requiredDensity;
			inputStream = getInputStreamFromUri(uri);
			if (inputStream != null) {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				closeInputStream(inputStream);
			}
		}

		return bitmap;
	}

	/**
	 * A missing file is logged as a warning and turned into a null return instead of an exception.
	 */
	private InputStream getInputStreamFromUri(Uri uri) {
		InputStream inputStream;

		try {
			inputStream = persistenceController.getLocatorController().getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException fileNotFoundException) {
			Log.w(getClass().getName(), fileNotFoundException.getLocalizedMessage(),
					fileNotFoundException);
			inputStream = null;
		}

		return inputStream;
	}

	private void closeInputStream(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException ioException) {
			Log.w(getClass().getName(), ioException.getLocalizedMessage(), ioException);
		}
	}

	/**
	 * Builds the rotated copy from the full source area with filtering off. For example, a
	 * 90-degree rotation turns a 48x36 bitmap into 36x48. The unrotated input bitmap is not
	 * recycled here.
	 */
	private Bitmap rotateBitmapFromUriDependOnOrientation(Uri uri, Bitmap bitmap) {
		int imageRotation = persistenceController.getAndroidDBLoader().getImageRotationForUri(uri);
		Matrix matrix = new Matrix();
		matrix.preRotate(imageRotation);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		return bitmap;
	}

	/**
	 * Takes the smaller of the two rounded ratios, so the larger overshooting side does not push
	 * the image below the target on the other side. Example: 3000x2000 against 750x750 gives
	 * round(2.67)=3 and round(4.0)=4, so the result is 3; BitmapFactory rounds that down to a
	 * power of two, 2, and decodes 1500x1000. A side far below target can round to 0, for example
	 * 50x10 against 48 gives min(1, 0)=0, which BitmapFactory treats like 1.
	 */
	private static int calculateSampleSize(int requiredWidth, int requiredHeight, int actualWidth, int actualHeight) {
		int sampleSize;
		if (actualHeight > requiredHeight || actualWidth > requiredWidth) {
			int sampleSizeHeight = Math.round((float) actualHeight / requiredHeight);
			int sampleSizeWidth = Math.round((float) actualWidth / requiredWidth);
			sampleSize = sampleSizeHeight < sampleSizeWidth ? sampleSizeHeight : sampleSizeWidth;
		} else
			sampleSize = 1;

		return sampleSize;
	}

}
