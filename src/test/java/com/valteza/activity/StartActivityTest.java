/*
 * Tests StartActivity's permission gate with Robolectric's permission shadow. When all four
 * permissions are granted, it starts LoginActivity and finishes. When one is denied in the result,
 * it finishes without starting LoginActivity.
 */
package com.valteza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.valteza.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartActivityTest extends AppTestCase {
	/**
	 * The test grants or denies these four; the last one is the one refused in the result below.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA };

	@Test
	public void grantedPermissionsOpenTheLoginScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDeniedPermissionClosesTheApp() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Denied permissions make the activity ask for them with request code 0.
		assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Only the CAMERA entry is denied, and that alone is enough to close the app.
		activity.onRequestPermissionsResult(0, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });

		assertTrue(activity.isFinishing());
		// The only recorded start is the permission request itself; the queue is empty after it,
		// so LoginActivity was never started.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStartedActivity(activity).getAction());
		assertNull(nextStartedActivity(activity));
	}
}
