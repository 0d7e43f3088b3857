/*
 * Decrypts an encrypted media file into a cache file on a worker thread, then opens it in an
 * activity named by the caller. onCreate reads the source path and stops when the path is empty or
 * free external storage is smaller than the file. Otherwise it shows a cancelable progress dialog
 * and starts run on a new thread. run posts progress percentages to mHandler and, on success,
 * posts jump to the UI thread; jump moves the output to the caller's destination and starts the
 * target for a result. Cancelling sets the shared stop flag, and returning from the target deletes
 * the decrypted file.
 */
package com.valteza.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.valteza.ValtezaConfig;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.util.EncryptionTool;
import com.valteza.comm.util.EncryptionTool2;

import java.io.File;
import java.io.FileInputStream;

public class DecryptActivity extends BaseFragmentActivity implements DialogInterface.OnCancelListener,Runnable{
	/**
	 * Extra keys: PATH is the encrypted source, CLASSNAME the activity to open, BUNDLE extras
	 * passed on to it, and DESTPATH where the decrypted file ends up.
	 */
	public static final String PATH = "path";
	public static final String CLASSNAME = "className";
	public static final String BUNDLE = "Bundle";
	public static final String DESTPATH = "destPath";
	ProgressDialog dialog;
	String path;
	int courseId;
	/**
	 * The first output file sits in the cache directory and is named by a millisecond timestamp;
	 * jump later points this field at the final destination.
	 */
	String destPath=ValtezaConfig.getInstance().getCachePath()+File.separator+"temp"+System.currentTimeMillis();
	/**
	 * Set by onCancel on the UI thread and read by the worker in run to drop progress updates and
	 * discard the output.
	 */
	boolean stop=false;
	boolean finsh=false;
	/**
	 * Receives the percentage as msg.what and updates the dialog text; the null check covers
	 * messages that arrive after the dialog is dismissed.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.setMessage("解密中"+msg.what+"%");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v=new View(this);
		v.setBackgroundResource(android.R.color.black);
		setContentView(v);
		
		path=getIntent().getStringExtra(PATH);
		
		// flag is true only when free space is below the file size; if a lookup throws, as for a
		// null path, it stays false and the path check below decides.
		boolean flag=false;
		try {
			flag=getSDAvaiableSpace()<getFileSize(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(path==null|| "".equals(path)){
			Toast.makeText(DecryptActivity.this, "路径错误", Toast.LENGTH_LONG).show();
			finish();
		}else if(flag){
			Toast.makeText(DecryptActivity.this, "SD卡空间不足，请删除不需要的文件！", Toast.LENGTH_LONG).show();
			finish();
		}else{
			showProgressDialog();
			new Thread(this).start();
		}
	}
	
	/**
	 * A missing file gives 0, so the space check then passes.
	 */
	private long getFileSize(File f) throws Exception{
		long size = 0;
		if (f.exists()){
			FileInputStream fis = new FileInputStream(f);
			size = fis.available(); 
		}
		return size;
	}
	
	//获取sd卡可用空间
	private long getSDAvaiableSpace() {
		File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		
		// Free space is available blocks times block size in long arithmetic; 1000 free blocks of
		// 4096 bytes gives 4,096,000.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		
		return availableBlocks * blockSize;
	}
	
	void showProgressDialog(){
		dialog=new ProgressDialog(this); 
		dialog.setTitle("提示"); 
		dialog.setMessage("解密中..."); 
		dialog.setIndeterminate(false); 
		// The back key cancels the dialog but a touch outside does not, so only a back press
		// reaches onCancel.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(this);
		dialog.show();
	}
	
	void dismissProgressDialog(){
		if(dialog!=null){ 
			dialog.dismiss(); 
			dialog=null;
		} 
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The worker is not interrupted; once decryption returns, run sees stop and deletes the
		// output instead of opening it.
		stop=true;
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result the target returns, the decrypted file at the destination path is
		// deleted.
		new File(destPath).delete();
		finish();
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
	
	
	/**
	 * Request code for the target; onActivityResult ignores it and reacts to any result.
	 */
	public static final int GOPLAY=1001;
	
	private void jump(){
		// An existing file at the destination is deleted before the output is renamed onto it, and
		// destPath follows so cleanup removes the right file.
		File f=new File(getIntent().getStringExtra(DESTPATH));
		f.delete();
		new File(destPath).renameTo(f);
		destPath=f.getPath();
		Intent intent=new Intent();
		intent.setClassName(this, getIntent().getStringExtra(CLASSNAME));
		Bundle bundle=getIntent().getBundleExtra(BUNDLE);
		if(bundle!=null){
			intent.putExtras(bundle);
		}
		
		// The decrypted file's path goes in as the intent's data URI, which VideoPlayActivity
		// reads with getData.
		intent.setData(Uri.parse(destPath));
		
		startActivityForResult(intent, GOPLAY);
	}

	@Override
	public void run() {
		// Files ending in ".valteza2" use EncryptionTool2. All other files use EncryptionTool.
		if(path.endsWith(".valteza2")){
			// This tool takes File objects and an extra int array besides the key string.
			boolean flag=new EncryptionTool2(){
				@Override
				public void progress(long size,long readed){
					if(!stop){
						// Percent is readed*100/size in long arithmetic before the int cast, so
						// 512 of 2048 bytes gives 25; the zero case skips the division, which
						// covers a size of 0.
						if(readed==0)
							mHandler.sendEmptyMessage(0);
						else
							mHandler.sendEmptyMessage((int)(readed*100/size));
					}
				}
			}.decrypt(new File(path), new File(destPath), "ENCRYPTION_KEY_PLACEHOLDER",new int[]{1,0,0,0,0,1,0,0,0,0,1});
			// Success without cancel opens the file, failure without cancel reports and closes,
			// and any cancelled run only deletes the output on the worker thread.
			if(flag && !stop)
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						jump();
					}
				});
			else if(!stop){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(DecryptActivity.this, "解密失败，建议重新下载", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}else
				new File(destPath).delete();
		}else{
			// Same flow as above, but this tool takes path strings and only the key.
			boolean flag=new EncryptionTool(){
				@Override
				public void progress(long size,long readed){
					if(!stop){
						if(readed==0)
							mHandler.sendEmptyMessage(0);
						else
							mHandler.sendEmptyMessage((int)(readed*100/size));
					}
				}
			}.decrypt(path, destPath, "ENCRYPTION_KEY_PLACEHOLDER");
			if(flag && !stop)
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						jump();
					}
				});
			else if(!stop){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(DecryptActivity.this, "解密失败，建议重新下载", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}else
				new File(destPath).delete();
		}
	}
	
}
