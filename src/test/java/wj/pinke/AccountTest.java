/*
 * Exercises account flows end to end against the test server: the order of the registration input
 * checks, a new account reaching home with register and login closed, the agreement asset, a
 * forgotten password replaced by the server, and a changed password. Screens are driven by
 * clicking and typing. Each next screen is taken from the shadow of the screen that started it.
 * Outcomes are read from the last toast, the server's user table and the login state.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wj.pinke.ProfileTest.openProfile;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;

import org.junit.Test;

/** Register, the agreement, forgotten and changed passwords. */
public class AccountTest extends PinkeTestBase {
	/** Waits for the intent from starts next (leaving its result request in place). */
	private static Intent nextIntent(Activity from) {
		// A one-slot array, since the lambda can only write through a captured effectively final
		// reference.
		Intent[] intent = new Intent[1];
		// Polls because the start may follow a reply from another thread rather than come from the
		// click itself.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	private RegisterActivity openRegister(LoginActivity login) {
		click(login, R.id.loginBtRegisterGroup);
		return next(login);
	}

	private static void fill(RegisterActivity reg, String m, String p, String rep) {
		type(reg, R.id.registerInputAccount, m);
		type(reg, R.id.registerInputPSW, p);
		type(reg, R.id.registerInputRePSW, rep);
		click(reg, R.id.registerBtRegisterGroup);
	}

	@Test
	public void registerChecksInOrderAndATakenAccountShowsTheFailPage() {
		RegisterActivity reg = openRegister(launch());
		fill(reg, "new@pinke.cn", "abc", "abc");
		// The agreement tick is checked before any field: even a valid address fails until it is
		// ticked.
		assertEquals("请先同意注册协议", lastToast());
		ImageView tick = reg.findViewById(R.id.registerSelectBtn);
		click(reg, R.id.registerSelectGroup);
		assertTrue(tick.isSelected());
		// Ticking must also switch the drawn image, read from the drawable's current state.
		assertEquals(R.drawable.sel02_02, shadowOf(tick.getDrawable().getCurrent()).getCreatedFromResId());
		fill(reg, "", "abc", "abc");
		assertEquals("邮箱不能为空", lastToast());
		fill(reg, "new.pinke.cn", "abc", "abc");
		assertEquals("邮箱格式错误", lastToast());
		// Also shows that the address check comes before the check on the mismatched passwords.
		fill(reg, "a@b.cn，", "abc", "abd");	// the whole address must match, not a part of it
		assertEquals("邮箱格式错误", lastToast());
		fill(reg, "new@pinke.cn", "", "");
		assertEquals("密码不能为空", lastToast());
		fill(reg, "new@pinke.cn", "abc", "abd");
		assertEquals("确认密码和输入密码不一致", lastToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		fill(reg, "xiaoming@pinke.cn", "abc", "abc");
		RegisterFailActivity fail = next(reg);
		click(fail, R.id.registerFailBtnGroup);
		// The fail page's button closes only itself; registration stays open for another try.
		assertTrue(fail.isFinishing());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void aNewAccountReachesHomeWithTheScreensClosedAndLogsInLater() {
		LoginActivity login = launch();
		click(login, R.id.loginBtRegisterGroup);
		Intent toRegister = nextIntent(login);
		// Started by hand from the captured intent so that its result can be delivered back to
		// login later.
		RegisterActivity reg = start(toRegister);
		click(reg, R.id.registerSelectGroup);
		fill(reg, "new@pinke.cn", "abc", "abc");
		Intent toSuccess = nextIntent(reg);
		// New accounts are stored with type 1 and 0 points, and registering also signs the user in
		// and makes the uid TokenMan's current user.
		Map<String, String> u = server.db.find("user", "m", "new@pinke.cn");
		assertEquals("1", u.get("type"));
		assertEquals("0", u.get("points"));
		assertEquals(u.get("uid"), MainDataMan.g_mainDataMan.m_loginInfo.uid);
		assertEquals(u.get("uid"), TokenMan.GetUserInfo().getUserId());
		// Exactly one row for the uid, so registering created no duplicate.
		assertEquals(1, server.db.where("user", "uid", u.get("uid")).size());

		RegisterSuccessActivity success = start(toSuccess);
		click(success, R.id.registerSuccessBtnGroup);
		Intent toHome = shadowOf(success).getNextStartedActivity();
		assertEquals(1, toHome.getIntExtra("isInitial", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
		// Results are delivered by hand: RESULT_OK closes register and then login, leaving only
		// home.
		shadowOf(reg).receiveResult(toSuccess, Activity.RESULT_OK, null);
		assertTrue(reg.isFinishing());
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		PinKeActivity home = start(toHome);
		// Home started with isInitial 1 at once opens the city list carrying the same extra.
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("isInitial", 0));

		login("new@pinke.cn", "abc");
		assertEquals(u.get("uid"), MainDataMan.g_mainDataMan.m_loginInfo.uid);
	}

	@Test
	public void theAgreementLineOpensTheAgreement() throws Exception {
		RegisterActivity reg = openRegister(launch());
		click(reg, R.id.registerSelectAgreement);
		AgreementActivity agreement = next(reg);
		WebView web = agreement.findViewById(R.id.webView);
		assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = agreement.getAssets().open("agreement.html")) {
			// The asset must exist and contain the title shown above it, read as UTF-8.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains(agreement.getString(R.string.register_agreement_title)));
		}
	}

	/** Tries a login that must fail. */
	private static void loginFails(String m, String p) {
		LoginActivity login = launch();
		type(login, R.id.loginInputAccount, m);
		type(login, R.id.loginInputPSW, p);
		click(login, R.id.loginBtLoginGroup);
		// Waits for the fail text, since the login reply arrives on another thread.
		waitFor(() -> login.getString(R.string.login_fail_text).equals(lastToast()));
	}

	@Test
	public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() {
		LoginActivity login = launch();
		click(login, R.id.loginTopRBtnGroup);
		ForgetPswActivity forget = next(login);
		type(forget, R.id.forgetPswInput, "nobody@pinke.cn");
		click(forget, R.id.forgetPswSubmitGroup);
		waitFor(() -> "该邮箱尚未注册".equals(lastToast()));
		assertFalse(forget.isFinishing());

		type(forget, R.id.forgetPswInput, "xiaoming@pinke.cn");
		click(forget, R.id.forgetPswSubmitGroup);
		waitFor(forget::isFinishing);
		assertEquals("新密码已发送到邮箱，请查收", lastToast());
		// The forget request replaced the stored password of uid 1; the old 123456 no longer works
		// and the new one does.
		String p = server.db.find("user", "uid", "1").get("p");
		assertNotEquals("123456", p);
		loginFails("xiaoming@pinke.cn", "123456");
		login("xiaoming@pinke.cn", p);
		assertEquals("1", MainDataMan.g_mainDataMan.m_loginInfo.uid);
	}

	@Test
	public void aChangedPasswordReplacesTheOldOne() {
		SelfCenterActivity sc = openProfile(loginXiaoming());
		click(sc, R.id.selfCenterTab2Bg);
		ResetPswActivity reset = next(sc);
		click(reset, R.id.resetPswSubmitGroup);
		assertEquals("新密码不能为空", lastToast());
		type(reset, R.id.resetPswInputPSW, "newpass");
		type(reset, R.id.resetPswInputRePSW, "newpas");
		click(reset, R.id.resetPswSubmitGroup);
		assertEquals("确认密码和新密码不一致", lastToast());
		type(reset, R.id.resetPswInputRePSW, "newpass");
		click(reset, R.id.resetPswSubmitGroup);
		waitFor(reset::isFinishing);
		assertEquals(reset.getString(R.string.connect_data_success), lastToast());

		loginFails("xiaoming@pinke.cn", "123456");
		login("xiaoming@pinke.cn", "newpass");
		assertEquals("1", MainDataMan.g_mainDataMan.m_loginInfo.uid);
	}
}
