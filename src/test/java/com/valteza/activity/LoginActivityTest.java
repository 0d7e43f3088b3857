/*
 * Tests of the login screen driven through its real widgets. Each one fills in the username and
 * password, sets the auto-login box and clicks the login button. The outcome is then checked
 * through the started activity, the toast, and the user and logout state that AbstractUserService
 * keeps in the local database. The last two tests depend on the first login's stored state
 * carrying over to a second LoginActivity.
 */
package com.valteza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.valteza.AppTestCase;
import com.valteza.MainActivity;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestCase {

	private LoginActivity loginWith(String username, String password, boolean autoLogin) {
		// setup runs the activity through create, start and resume, so the fields exist before
		// they are filled in.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_username)).setText(username);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.cb_auto_login)).setChecked(autoLogin);
		// click idles the main looper, so anything posted synchronously by the handler has run on
		// return.
		click(activity, R.id.btn_login);
		return activity;
	}

	@Test
	public void rightPasswordOpensTheMainScreenAndStoresTheUser() {
		LoginActivity activity = loginWith("student1", "123456", false);
		// Login goes to the server in the background, so finishing marks its end.
		await(activity::isFinishing);

		assertEquals(MainActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
		UserBean user = AbstractUserService.newInstance(activity).getCurrentUser();
		// 1001 and the real name come from the server's seeded account for student1.
		assertEquals(1001, user.userId);
		assertEquals("张三", user.realName);
		assertFalse(AbstractUserService.newInstance(activity).isHaslogout());
	}

	@Test
	public void emptyFieldIsRefusedLocally() {
		// An empty password is refused before any network call, so the toast is already there with
		// no await.
		LoginActivity activity = loginWith("student1", "", false);

		assertEquals("用户名或者密码不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(AbstractUserService.newInstance(activity).getCurrentUser());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		LoginActivity activity = loginWith("student1", "wrong", false);
		// String.valueOf turns a missing toast into "null", so the condition can be polled before
		// any toast exists.
		await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("用户名或密码错误"));

		assertFalse(activity.isFinishing());
		// After the failure the button is enabled again, so the user can retry.
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void autoLoginOnTheNextStart() {
		// The checked box stores the credentials for auto-login on the next start.
		await(loginWith("student1", "123456", true)::isFinishing);

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The second activity logs in by itself and finishes, and its password field shows the
		// remembered value.
		await(next::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStartedActivity(next).getComponent().getClassName());
		assertEquals("123456", ((EditText) next.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void noAutoLoginAfterLogout() {
		await(loginWith("student1", "123456", true)::isFinishing);
		// After logout the stored username is still filled in, but the activity does not log in or
		// finish.
		AbstractUserService.newInstance(RuntimeEnvironment.getApplication()).logout();

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("student1", ((EditText) next.findViewById(R.id.et_username)).getText().toString());
		assertFalse(next.isFinishing());
	}
}
