package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures of the chat made small: read (from a file or a content uri) no larger than asked,
 * turned by their orientation, and kept as JPEG files; and the chat's thumbnails, whose longer side
 * is at most THUMB_SIZE pixels and which are cut to at most 3:1.
 */
public class ThumbnailUtils {
	private static final int THUMB_SIZE = 240;
	private static final float MAX_RATIO = 3f;

	/** "GIF", "JPG", "PNG" or "BMP" by the data's first bytes; "" for anything else. */
	public static String getType(byte[] data) {
		// Four bytes are needed because the PNG check reads data[3].
		if (data == null || data.length < 4) {
			return "";
		}
		if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "GIF";
		} else if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "JPG";
		} else if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "PNG";
		} else if (data[0] == 'B' && data[1] == 'M') {
			return "BMP";
		}
		return "";
	}

	/** {thumbnail width, height, width and height cut from the picture's middle}. */
	public static int[] getResizedDimension(int width, int height) {
		int cropWidth = width;
		int cropHeight = height;
		// The longer side is cut to 3 times the shorter: 1000 x 200 keeps its middle 600 x 200.
		if (width > height * MAX_RATIO) {
			cropWidth = (int) (height * MAX_RATIO);
		} else if (height > width * MAX_RATIO) {
			cropHeight = (int) (width * MAX_RATIO);
		}
		// Only shrinks: 600 x 200 scales by 240 / 600 = 0.4 to 240 x 80, while 100 x 50 stays as
		// it is.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(cropWidth, cropHeight));
		return new int[] { Math.max(1, Math.round(cropWidth * scale)), Math.max(1, Math.round(cropHeight * scale)),
				cropWidth, cropHeight };
	}

	/**
	 * The middle cropWidth x cropHeight of source scaled to width x height; source itself when that
	 * is all of it at its size.
	 */
	public static Bitmap getCropAndScaledBitmap(Bitmap source, int width, int height, int cropWidth, int cropHeight,
			boolean recycleSource) {
		// Nothing to cut or scale: source comes back and is not recycled, even with recycleSource
		// set.
		if (width == source.getWidth() && height == source.getHeight() && cropWidth == width && cropHeight == height) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.setScale((float) width / cropWidth, (float) height / cropHeight);
		// The offsets center the cut: 1000 wide with 600 kept starts at x = 200.
		Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
				(source.getHeight() - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
		// createBitmap can hand back source itself, which must then stay usable.
		if (recycleSource && result != source) {
			source.recycle();
		}
		return result;
	}

	/** The picture at filePath within maxWidth x maxHeight, turned by orientation, saved as savePath. */
	public static Bitmap compressFileAndRotateToBitmapThumb(String filePath, int maxWidth, int maxHeight,
			int orientation, String savePath) {
		// null when reading fails; the file is written only when decoding gave a picture.
		try {
			return save(decode(read(new FileInputStream(filePath)), maxWidth, maxHeight, orientation), savePath);
		} catch (IOException e) {
			return null;
		}
	}

	/** The picture of file within maxWidth x maxHeight, saved as name in the IM folder. */
	public static Bitmap getImageThumbnail(File file, int maxWidth, int maxHeight, String name, boolean rotate) {
		try {
			// 0 leaves the picture as it lies when rotate is false.
			int orientation = rotate ? ImageUtils.getOrientation(file.getPath(), null, null) : 0;
			return save(decode(read(new FileInputStream(file)), maxWidth, maxHeight, orientation),
					Constants.rootPath + File.separator + name);
		} catch (IOException e) {
			return null;
		}
	}

	/** The picture at uri within maxWidth x maxHeight, turned by orientation, saved as name in the IM folder. */
	public static Bitmap getImageThumbnailFromAlbum(Context context, Uri uri, int maxWidth, int maxHeight, String name,
			int orientation) {
		try {
			return save(decode(read(context.getContentResolver().openInputStream(uri)), maxWidth, maxHeight,
					orientation), Constants.rootPath + File.separator + name);
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		// openInputStream can return null; it becomes the IOException the callers catch.
		if (in == null) {
			throw new IOException("no stream");
		}
		// The stream is closed on failure too.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(byte[] data, int maxWidth, int maxHeight, int orientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// A quarter turn swaps the sides, so the limits are checked against the picture as it will
		// be shown.
		boolean turned = orientation == 90 || orientation == 270;
		int width = turned ? options.outHeight : options.outWidth;
		int height = turned ? options.outWidth : options.outHeight;
		int sample = 1;
		// Doubles the sample while the halved picture still covers both limits: 4000 x 3000 into
		// 1000 x 1000 gives 2 (2000 x 1500), as 4 would give 1000 x 750.
		while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		// The rest is scaled exactly: 2000 x 1500 into 1000 x 1000 gives min(0.5, 0.67) = 0.5.
		float scale = Math.min(1f, Math.min((float) maxWidth / (turned ? bitmap.getHeight() : bitmap.getWidth()),
				(float) maxHeight / (turned ? bitmap.getWidth() : bitmap.getHeight())));
		if (scale == 1f && orientation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static Bitmap save(Bitmap bitmap, String path) {
		if (bitmap != null) {
			File file = new File(path);
			// Always written as JPEG, whatever the extension in the name.
			FileTools.writeBitmap(file.getParent(), file.getName(), bitmap, "JPEG");
		}
		return bitmap;
	}
}
