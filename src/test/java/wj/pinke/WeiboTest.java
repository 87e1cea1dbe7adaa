package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.weibo.net.Weibo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26: binding and unbinding the Sina and Tencent weibo accounts, and sharing to them. */
public class WeiboTest extends PinkeTestBase {
	private static SyncSetActivity syncSet(Activity home) {
		return start(new Intent(home, SyncSetActivity.class));
	}

	/** Binds Sina: the bind button, then allow in Sina's sign-in dialog. */
	private static void bindSina(SyncSetActivity sync) {
		click(sync, R.id.syncSetBind1BtnGroup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindBothKeepThemForTheSameUserAndUnbind() {
		SyncSetActivity sync = syncSet(loginXiaoming());
		String bind = sync.getString(R.string.all_bind), unbind = sync.getString(R.string.all_unbind);
		assertEquals(bind, text(sync, R.id.syncSetBind1BtnText));
		bindSina(sync);
		assertEquals("绑定成功", lastToast());
		assertEquals(unbind, text(sync, R.id.syncSetBind1BtnText));

		// Tencent: its authorisation screen answers through onActivityResult
		click(sync, R.id.syncSetBind2BtnGroup);
		Intent authIntent = shadowOf(sync).getNextStartedActivity();
		Activity auth = start(authIntent);
		((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(auth.isFinishing());
		shadowOf(sync).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertEquals(unbind, text(sync, R.id.syncSetBind2BtnText));
		assertTrue(WeiboSina.getInstance().SendToSina("分享", null) > 0);
		assertTrue(WeiboTencent.getInstance().SendToTencent(sync, "分享", null) > 0);

		// another user has none; the same user has both after a new login
		sync = syncSet(login("lili@pinke.cn", "654321"));
		assertEquals(bind, text(sync, R.id.syncSetBind1BtnText));
		assertEquals(bind, text(sync, R.id.syncSetBind2BtnText));
		sync = syncSet(loginXiaoming());
		assertEquals(unbind, text(sync, R.id.syncSetBind1BtnText));
		assertEquals(unbind, text(sync, R.id.syncSetBind2BtnText));

		click(sync, R.id.syncSetBind1BtnGroup);
		assertEquals("您确定要解除新浪微博绑定吗", popupText(R.id.popupDialogTitle));
		popupClick(R.id.popupDialogBtnOK);
		assertEquals(bind, text(sync, R.id.syncSetBind1BtnText));
		click(sync, R.id.syncSetBind2BtnGroup);
		popupClick(R.id.popupDialogBtnOK);
		assertEquals(bind, text(sync, R.id.syncSetBind2BtnText));
		assertEquals(null, TokenMan.GetUserInfo().getSinaToken());
		assertEquals(null, TokenMan.GetUserInfo().getTencentToken());
	}

	@Test
	public void anExpiredSinaTokenGivesMinusTwo() {
		SyncSetActivity sync = syncSet(loginXiaoming());
		long lifetime = Weibo.expiresIn;
		Weibo.expiresIn = 0;	// Sina grants a token that is expired at once
		try {
			bindSina(sync);
		} finally {
			Weibo.expiresIn = lifetime;
		}
		assertEquals(-2, WeiboSina.getInstance().SendToSina("分享", null));
	}
}
