/*
 * Downloads one attachment to a local file and hands that file to another app to open. onCreate
 * derives the target file from the configured attachment directory and the given file name, and
 * refresh picks the button label from whether that file exists with non-zero length. The download
 * button's label doubles as its state: depending on the text, a tap opens the file, starts a
 * download, or does nothing. download runs the transfer on a background thread and reports
 * progress and outcome back to the main thread through mHandler, then calls open on success. The
 * static open method chooses how to open the file from the extension of the URL or of the file
 * name.
 */
package com.valteza.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.ValtezaConfig;
import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.tools.HelpTools;
import com.valteza.tools.IntentUtils;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.List;

public class AttachmentDetailFragment extends ProgressFragment {

	/**
	 * Argument keys that getBundle writes and onCreate reads back.
	 */
	public static String ATTACHMENT_URL = "attachmentUrl";
	public static String FILE_NAME = "fileName";

	private String attachmentUrl;
	private String fileName;

	private View mContentView;
	private TextView downloadTextView;
	private TextView reDownloadTextView;
	private File destFile;
	/**
	 * 自动下载
	 */
	private boolean autoDownload = true;

	private boolean createView = false;

	/**
	 * Non-null only while a download runs; the worker thread clears it when it finishes, and
	 * onDestroyView stops it and clears it.
	 */
	SimpleDownloader simpleDownloader;

	public static Bundle getBundle(String attachmentUrl, String fileName) {
		Bundle bund = new Bundle();
		bund.putString(ATTACHMENT_URL, attachmentUrl);
		bund.putString(FILE_NAME, fileName);
		return bund;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			attachmentUrl = bundle.getString(ATTACHMENT_URL);
			fileName = bundle.getString(FILE_NAME);
		}

		if (!TextUtils.isEmpty(attachmentUrl)) {
			// destFile stays null when the URL is empty, and refresh then leaves the labels as
			// inflated.
			String destPath = ValtezaConfig.getInstance().getAttachmentPath() + File.separator + fileName;
			destFile = new File(destPath);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_attachmentdetail,container, false);
		downloadTextView = mContentView.findViewById(R.id.download);
		downloadTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label text is the state: downloaded ("choose another app to open"), idle
				// ("download") or failed ("download again"). While the label shows a progress
				// percentage none of these match, so taps are ignored.
				if ("已下载，选择其他应用打开".equals(downloadTextView.getText().toString())) {
					open();
				} else if ("下载".equals(downloadTextView.getText().toString())) {
					download();
				} else if ("重新下载（下载失败）".equals(downloadTextView.getText().toString())) {
					download();
				}

			}
		});
		reDownloadTextView = mContentView.findViewById(R.id.reDownload);
		reDownloadTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletes the existing copy first so the download writes a fresh file; the label
				// then goes through the same progress and result text as a first download.
				destFile.delete();
				download();
				reDownloadTextView.setVisibility(View.GONE);
			}
		});

		// mContentView is not returned here; onActivityCreated hands it to setContentView instead.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		createView = true;
		// refresh runs only after the content view is installed, because it sets labels on views
		// inside it.
		refresh();
	}

	private void open() {
		open(attachmentUrl, fileName, destFile, getActivity());
	}

	/**
	 * When no app handles the intent, shows msg and falls back to a market search for appname; if
	 * no market app exists either, a second toast says so.
	 */
	private static void startActivity(Intent intent, String msg, String appname, Context context) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://search?q=" + appname));
				context.startActivity(i);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, "您的手机上没有安装Android应用市场", Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
		}
	}

	public static void open(String attachmentUrl, String fileName, File destFile, Context context) {
		// The checks run in a fixed order and the URL is tested before the name, so the first
		// match wins. For example, a URL ending in .pdf with a name ending in .doc opens as Word,
		// because the Word check comes first and accepts either string.
		if (isWord(attachmentUrl) || isWord(fileName)) {
			startActivity(IntentUtils.getWordFileIntent(destFile),
					"请先下载word软件", "word", context);
		} else if (isPpt(attachmentUrl) || isPpt(fileName)) {
			startActivity(IntentUtils.getPPTFileIntent(destFile),
					"请先下载ppt软件", "ppt", context);
		} else if (isTxt(attachmentUrl) || isTxt(fileName)) {
			startActivity(IntentUtils.getTextFileIntent(destFile),
					"请先下载txt软件", "txt", context);
		} else if (isExcel(attachmentUrl) || isExcel(fileName)) {
			startActivity(IntentUtils.getExcelFileIntent(destFile),
					"请先下载excel软件", "excel", context);
		} else if (isPdf(attachmentUrl) || isPdf(fileName)) {
			startActivity(IntentUtils.getPdfFileIntent(destFile),
					"请先下载pdf软件", "pdf", context);
		} else if (isPicture(attachmentUrl) || isPicture(fileName)) {
			// Pictures open in the app's own image viewer rather than through an Intent.
			HelpTools.showImageDetail(context, destFile.getAbsolutePath());
		} else if (isRar(attachmentUrl) || isRar(fileName)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(destFile);
			// ZIP files also arrive here, since isRar accepts .zip, and are sent with the RAR MIME
			// type.
			intent.setDataAndType(uri, "application/x-rar-compressed");
			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> resInfo = manager.queryIntentActivities(intent, 0);
			// A lone QQ handler can't actually extract archives, so send the user to the market
			if (resInfo.size() == 1) {
				if ("com.tencent.mobileqq".equals(resInfo.get(0).activityInfo.packageName)) {
					Toast.makeText(context, "请先下载rar工具", Toast.LENGTH_LONG).show();
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://search?q=rar"));
						context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, "您的手机上没有安装Android应用市场", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					startActivity(intent, "请先下载rar工具", "rar", context);
				}
			} else {
				startActivity(intent, "请先下载rar工具", "rar", context);
			}
		} else {
			// Reached for any other extension, including upper-case ones such as .PDF, which only
			// isPicture would accept.
			Toast.makeText(context, "格式不支持", Toast.LENGTH_SHORT).show();
		}
	}

	private void download() {
		// A downloader left over from an earlier run is reused; otherwise a new one is built from
		// the current URL and destFile.
		if (simpleDownloader == null) {
			simpleDownloader = new SimpleDownloader(attachmentUrl, destFile.getAbsolutePath());
		}
		// The label leaves "下载" at once, so a second tap before the first progress message starts
		// no second download.
		downloadTextView.setText("下载中(0%)");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Downloader.StatePrinter statePrinter = new Downloader.StatePrinter(){
					@Override
					public void print(long number, long size) {
						// Skips reports while the size is unknown (0) to avoid dividing by zero;
						// 512 of 2048 bytes sends 25, which handleMessage shows as 下载中(25%).
						if(size!=0){
							mHandler.sendEmptyMessage((int)(number*100/size));
						}
					}
				};
				// On success, sends a final 100% message, then in a posted task switches to the
				// downloaded label, shows the re-download option and opens the file.
				if (simpleDownloader.download(statePrinter)) {
					mHandler.sendEmptyMessage(100);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							 downloadTextView.setText("已下载，选择其他应用打开");
							 reDownloadTextView.setVisibility(View.VISIBLE);
							open();
						}
					});
				} else {
					// A failed transfer removes the partial file so that refresh will not treat it
					// as downloaded.
					destFile.delete();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							downloadTextView.setText("重新下载（下载失败）");
						}
					});
				}
				// Cleared on the worker thread so the next tap builds a new downloader.
				simpleDownloader = null;
			}
		}).start();
	}

	/**
	 * Message.what carries the percentage, not a message type.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Ignores progress once the fragment is no longer attached.
			if (!isAdded())
				return;
			downloadTextView.setText("下载中(" + msg.what + "%)");
		};
	};

	@Override
	public void refresh() {
		super.refresh();
		setContentEmpty(false);
		setContentShown(true);
		if (destFile != null) {
			// A zero-length file counts as not downloaded.
			if (destFile.exists() && 0 != destFile.length()) {
				downloadTextView.setText("已下载，选择其他应用打开");
				reDownloadTextView.setVisibility(View.VISIBLE);
			} else {
				downloadTextView.setText("下载");
				reDownloadTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lower-cases the path and matches suffixes without the dot, so "photo.JPG" counts as a
	 * picture.
	 */
	public static boolean isPicture(String path) {
		if (path == null)
			return false;
		path = path.toLowerCase();
		if (path.endsWith("png") || path.endsWith("jpg") || path.endsWith(
				"jpeg")
				|| path.endsWith("bmp")) {
			return true;
		}
		return false;
	}

	/**
	 * This check and the five below match suffixes including the dot and are case-sensitive; a
	 * null path never matches.
	 */
	public static boolean isExcel(String path) {
		if (path == null)
			return false;

		if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
			return true;
		}
		return false;
	}

	public static boolean isTxt(String path) {
		if (path == null) {
			return false;
		}
		if (path.endsWith(".txt")) {
			return true;
		}
		return false;
	}

	public static boolean isPpt(String path) {
		if (path == null)
			return false;

		if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
			return true;
		}
		return false;
	}

	public static boolean isWord(String path) {
		if (path == null)
			return false;

		if (path.endsWith(".doc") || path.endsWith(".docx")) {
			return true;
		}
		return false;
	}

	public static boolean isPdf(String path) {
		if (path == null)
			return false;
		if (path.endsWith(".pdf")) {
			return true;
		}
		return false;
	}

	public static boolean isRar(String path) {
		if (path == null)
			return false;

		if (path.endsWith(".rar") || path.endsWith(".zip")) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroyView() {
		createView = false;
		// Removes queued messages whose what is 0, then asks any running downloader to stop and
		// drops it.
		mHandler.removeMessages(0);
		if(simpleDownloader!=null){
			simpleDownloader.stop();
			simpleDownloader = null;
		}
		super.onDestroyView();
	}
}
