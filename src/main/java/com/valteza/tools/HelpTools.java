/*
 * Static UI and file helpers for screens. They build a loading dialog and placeholder views for
 * empty content, and format a number with one decimal. getFilePathByUri turns a picked Uri into a
 * readable local path, copying content into the cache when it has to. playVideo routes an
 * encrypted courseware file through DecryptActivity before it is played. showImageDetail opens one
 * local image in ImagesFragment hosted by ContainerActivity. No state is kept between calls.
 */
package com.valteza.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DecryptActivity;
import com.valteza.activity.VideoPlayActivity;
import com.valteza.fragment.ImagesFragment;
import com.valteza.xmuedu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class HelpTools {

	/**
	 * 只创建对话框，由调用者设置内容并显示
	 */
	public static ProgressDialog getProgressDialog(Context context, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		// The caller's flag only controls the back key; a touch outside never dismisses the
		// dialog, whatever cancelable is.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(context.getString(R.string.loading));
		return dialog;
	}

	public static View getContentIsNullView(Context context, String msg) {
		// Inflating with a null parent means the layout's root parameters are not applied until
		// the caller attaches the view somewhere.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_null, null);
		((TextView) view.findViewById(R.id.tv_null_content)).setText(msg);
		return view;
	}

	public static View getContentIsNullView(Context context, String msg, int imageRes) {
		View view = getContentIsNullView(context, msg);
		ImageView image = view.findViewById(R.id.iv_null_content);
		// Only this overload makes the image visible; the text-only version leaves it as the
		// layout declares it.
		image.setImageResource(imageRes);
		image.setVisibility(View.VISIBLE);
		return view;
	}

	public static View getNullDataView(Context context, int imageRes, String msg) {
		// Same result as the three-argument getContentIsNullView, with the image and message
		// arguments in the other order.
		return getContentIsNullView(context, msg, imageRes);
	}

	public static String doubleFormat(double value) {
		// Locale.US keeps the '.' separator on any device locale; 3.14159 gives "3.1".
		return String.format(Locale.US, "%.1f", value);
	}

	/**
	 * 把选择文件返回的 Uri 转为本地路径；content 类型的文件复制到缓存目录下各自的子目录（同名文件不互相覆盖）；取不到时返回 ""
	 */
	public static String getFilePathByUri(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		// A file Uri, or one with no scheme, yields its path directly, without checking that the
		// file exists.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		// This stays the fallback name when the query gives no display name or fails.
		String name = uri.getLastPathSegment();
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// The DATA column is returned only when it names a file that exists; otherwise the
				// content is copied below.
				if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
					return cursor.getString(data);
				}
				int display = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				if (display >= 0 && cursor.getString(display) != null) {
					name = cursor.getString(display);
				}
			}
		} catch (Exception e) {
			// A failed query is not fatal: the method falls through to copying the stream.
			e.printStackTrace();
		}
		// A fresh directory per call, named with nanoTime, keeps two picks with the same display
		// name from overwriting each other.
		File dir = new File(context.getCacheDir(), "pick" + System.nanoTime());
		dir.mkdirs();
		// getName strips any directory parts from the name, so the copy always lands inside dir; a
		// null name becomes the literal "null".
		File dest = new File(dir, new File(String.valueOf(name)).getName());
		// Any failure while opening or copying returns "" as documented.
		try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return dest.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 播放已下载的加密课件：先解密到缓存目录，再打开播放页
	 */
	public static void playVideo(Context context, String title, String encryptedPath, int coursewareId) {
		// DecryptActivity receives the encrypted source, the activity class to start afterwards,
		// the decrypted destination and a bundle of VideoPlayActivity keys. Each play writes the
		// same "play.tmp" file under the cache path.
		Intent intent = new Intent(context, DecryptActivity.class);
		intent.putExtra(DecryptActivity.PATH, encryptedPath);
		intent.putExtra(DecryptActivity.CLASSNAME, VideoPlayActivity.class.getName());
		intent.putExtra(DecryptActivity.DESTPATH, ValtezaConfig.getInstance().getCachePath() + "play.tmp");
		Bundle bundle = new Bundle();
		bundle.putString(VideoPlayActivity.TITLE, title);
		bundle.putInt(VideoPlayActivity.COURSEID, coursewareId);
		intent.putExtra(DecryptActivity.BUNDLE, bundle);
		context.startActivity(intent);
	}

	public static void showImageDetail(Context context, String localPath) {
		Intent intent = new Intent(context, ContainerActivity.class);
		// ContainerActivity hosts the fragment named by className, with bundleExtra1 as its
		// bundle; here it is a one-image array opened at index 0.
		intent.putExtra("className", ImagesFragment.class.getName());
		intent.putExtra("bundleExtra1", ImagesFragment.getBundle(new String[] { localPath }, 0));
		intent.putExtra("showTitleBar", false);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
