/*
 * Drives the login screen through the shared base helpers: launch passes the splash, type and
 * click fill and submit the form, and the assertions read the latest toast, the next started
 * activity and the login data kept in MainDataMan and TokenMan.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Log in, with the empty-field and wrong-password cases. */
public class LoginTest extends PinkeTestBase {
	@Test
	public void emptyFieldsAndAWrongPasswordStayOnTheLoginScreen() {
		LoginActivity login = launch();
		click(login, R.id.loginBtLoginGroup);
		assertEquals("帐号不能为空", lastToast());
		type(login, R.id.loginInputAccount, "xiaoming@pinke.cn");
		click(login, R.id.loginBtLoginGroup);
		assertEquals("密码不能为空", lastToast());

		type(login, R.id.loginInputPSW, "wrong");
		click(login, R.id.loginBtLoginGroup);
		// The failure toast depends on a network reply handled off the main thread, so waitFor
		// idles the looper until it appears rather than asserting at once.
		waitFor(() -> login.getString(R.string.login_fail_text).equals(lastToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aSeededUserReachesHome() {
		LoginActivity login = launch();
		type(login, R.id.loginInputAccount, "xiaoming@pinke.cn");
		type(login, R.id.loginInputPSW, "123456");
		click(login, R.id.loginBtLoginGroup);
		PinKeActivity home = next(login);
		// Reaching home finishes the login screen and stores uid 1 in both MainDataMan and
		// TokenMan.
		assertTrue(login.isFinishing());
		assertEquals("1", MainDataMan.g_mainDataMan.m_loginInfo.uid);
		assertEquals("1", TokenMan.GetUserInfo().getUserId());
		assertFalse(home.isFinishing());
	}
}
