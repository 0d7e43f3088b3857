package com.valteza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.activity.i.ContextThreadLocal;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, which the tests start on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(StubServer.PORT);
		server.reset();
		// An activity of an earlier test may still be recorded as the foreground one.
		ContextThreadLocal.set(null);
	}

	/** Calls still running in the background fail now instead of reaching the next test's server. */
	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background calls post their results there). */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the account in as LoginFragment does, storing the user in the local database. */
	protected UserBean login(String username, String password) {
		AbstractUserService service = AbstractUserService.newInstance(RuntimeEnvironment.getApplication());
		if (service.login(username, password, false).resultCode != 0) {
			fail("login failed");
		}
		return service.getCurrentUser();
	}

	protected Intent nextStartedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts ContainerActivity the way the app does for a hosted fragment. */
	protected ContainerActivity startContainer(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), ContainerActivity.class);
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Follows the intent an activity started, as the system would. */
	protected <T extends Activity> T follow(Intent intent, Class<T> type) {
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected a start of " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys and rebuilds a fragment's view without a new onCreate, as a pager or the back stack does. */
	protected void rebuildView(Fragment fragment) {
		FragmentManager manager = fragment.getFragmentManager();
		manager.beginTransaction().detach(fragment).commitNow();
		manager.beginTransaction().attach(fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
