/*
 * Checks how the user service copes with an expired token, a failed re-login and an unreachable
 * server. Each test logs in against the stub `server` from `AppTestCase`, then changes that
 * server: it expires tokens, edits a stored password or stops it. The test then checks the result
 * codes, the cached data, the toasts and the activities that are started.
 */
package com.valteza.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valteza.AppTestCase;
import com.valteza.MainActivity;
import com.valteza.activity.LoginActivity;
import com.valteza.api.bean.StringJsonSerializer;
import com.valteza.api.bean.user.PersonalInfoResult;
import com.valteza.api.impl.AbstractUserApi;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.AuthRoutes;

public class HttpHelperTest extends AppTestCase {

	/**
	 * Each call builds a new service, so the checks that read state across calls only pass if the
	 * login state outlives the instance.
	 */
	private AbstractUserService service() {
		return AbstractUserService.newInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void expiredTokenLogsInAgainAndRetriesOnce() {
		String oldToken = login("student1", "123456").token;
		// After login, expiring the tokens makes the next request take the re-login path. The
		// differing token checked below shows that a fresh login happened.
		server.expireTokens();

		PersonalInfoResult result = service().getpPersonalInfoResult();

		assertEquals(0, result.resultCode);
		UserBean user = service().getCurrentUser();
		assertNotEquals(oldToken, user.token);
		assertTrue(!service().isHaslogout());
	}

	@Test
	public void failedReLoginSendsTheUserBackToLogin() {
		login("student1", "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Changing the stored password makes the automatic re-login fail, which should give
		// resultCode -1.
		AuthRoutes.findUser(server, "student1").addProperty("password", "changed");
		server.expireTokens();

		assertEquals(-1, service().getpPersonalInfoResult().resultCode);
		// The toast and the activity start arrive asynchronously, so `await` polls until both are
		// present.
		await(() -> "请重新登陆!".equals(ShadowToast.getTextOfLatestToast())
				&& shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent intent = nextStartedActivity(main.get());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The mask checks only that `FLAG_ACTIVITY_CLEAR_TOP` is set; other flags may also be
		// present.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		main.newIntent(intent);
		assertEquals(LoginActivity.class.getName(), nextStartedActivity(main.get()).getComponent().getClassName());
	}

	@Test
	public void cachedLookupAnswersWhenTheServerIsDownButLoginNeverDoes() {
		login("student1", "123456");
		// This online call fills the cache that the offline call below must answer from. Matching
		// names show the data came from that cache.
		PersonalInfoResult online = service().getpPersonalInfoResult();
		server.stop();

		PersonalInfoResult offline = service().getpPersonalInfoResult();
		assertEquals(0, offline.resultCode);
		assertEquals(online.getData().name, offline.getData().name);
		// Login gets no cached answer, so with the server stopped it yields null.
		assertNull(AbstractUserApi.getInstance().login("student1", "123456"));
		awaitToast("无法连接服务器!");
	}

	@Test
	public void stringSerializerWritesPlainStrings() {
		Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new StringJsonSerializer()).create();
		assertEquals("{\"name\":\"张三\"}", gson.toJson(Collections.singletonMap("name", "张三")));
	}

	@Test
	public void networkFailureWithNothingCachedGivesNull() {
		login("student1", "123456");
		server.stop();

		// No online lookup ran first, so nothing is cached and the lookup yields null.
		assertNull(service().getpPersonalInfoResult());
		// Idling the main looper runs the posted toast before its text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("无法连接服务器!", ShadowToast.getTextOfLatestToast());
	}
}
