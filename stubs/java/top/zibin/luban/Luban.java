// Stand-in for the Luban image-compression library (not served by any registry): only what the app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses one image on a background thread into a JPEG in the target directory. Files of at most
 * ignoreBy KB are handed back as they are.
 */
public class Luban {
	/** Longest side kept after downsampling. */
	private static final int MAX_SIDE = 1280;

	public static Builder with(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private File file;
		private int ignoreBy = 100;
		private String targetDir;
		private OnCompressListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder load(File file) {
			this.file = file;
			return this;
		}

		public Builder ignoreBy(int size) {
			this.ignoreBy = size;
			return this;
		}

		public Builder setTargetDir(String targetDir) {
			this.targetDir = targetDir;
			return this;
		}

		public Builder setCompressListener(OnCompressListener listener) {
			this.listener = listener;
			return this;
		}

		public void launch() {
			final Handler handler = new Handler(Looper.getMainLooper());
			if (listener != null) {
				listener.onStart();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					File result = null;
					Throwable error = null;
					try {
						result = compress();
					} catch (Throwable e) {
						error = e;
					}
					final File out = result;
					final Throwable err = error;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener == null) {
								return;
							}
							if (err != null) {
								listener.onError(err);
							} else {
								listener.onSuccess(out);
							}
						}
					});
				}
			}).start();
		}

		private File compress() throws IOException {
			if (file == null || !file.isFile()) {
				throw new IOException("no image: " + file);
			}
			if (file.length() <= ignoreBy * 1024L) {
				return file;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int side = Math.max(options.outWidth, options.outHeight);
			if (side <= 0) {
				throw new IOException("not an image: " + file);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// The sample size only doubles until the longest side is at most 1280 px. The Luban
			// library picks inSampleSize in its own engine from the image's size and aspect ratio
			// instead, so output dimensions can differ from it.
			while (side / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				throw new IOException("not an image: " + file);
			}
			File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
			dir.mkdirs();
			File out = new File(dir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
			OutputStream os = new FileOutputStream(out);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os)) {
					throw new IOException("compress failed: " + file);
				}
			} finally {
				os.close();
				bitmap.recycle();
			}
			return out;
		}
	}
}
