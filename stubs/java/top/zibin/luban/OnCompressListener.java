// Stand-in for the Luban image-compression library (not served by any registry): only what the app calls.
package top.zibin.luban;

import java.io.File;

/**
 * Callbacks of a compression, all on the main thread.
 */
public interface OnCompressListener {

	void onStart();

	void onSuccess(File file);

	void onError(Throwable e);
}
