package com.valteza.comm.test.activity.i;

/**
 * Takes a photo with the system camera, handed out by getSystemService("camera_service").
 */
public interface Camera {

	/**
	 * Writes a JPEG to outputPath, then runs onSuccess (photo taken) or onFail (cancelled, no
	 * camera app). Either runnable may be null.
	 */
	void getPhotoFromCamera(String outputPath, Runnable onSuccess, Runnable onFail);
}
