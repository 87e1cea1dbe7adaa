package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.weibo.api.TAPI;
import com.weibo.net.Weibo;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Binding and unbinding the Sina and Tencent weibo accounts, and sharing posts to them. */
public class WeiboTest extends PinkeTestBase {
	/** 个人中心 (home's icon 2), then its 同步设置 tab. */
	private static SyncSetActivity syncSet(PinKeActivity home) {
		click(home, R.id.mainIcon2);
		SelfCenterActivity center = next(home);
		click(center, R.id.selfCenterTab3Bg);
		return next(center);
	}

	/** Binds Sina: the bind button, then allow in Sina's sign-in dialog. */
	private static void bindSina(SyncSetActivity sync) {
		click(sync, R.id.syncSetBind1BtnGroup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds Tencent: its authorisation screen answers through onActivityResult. */
	private static void bindTencent(SyncSetActivity sync) {
		click(sync, R.id.syncSetBind2BtnGroup);
		Intent authIntent = shadowOf(sync).getNextStartedActivity();
		Activity auth = start(authIntent);
		((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(auth.isFinishing());
		shadowOf(sync).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	/** Writes text in 写微博 (square, 我的微博, 写微博) and sends it: the share popup shows. */
	private static SendBlogActivity writePost(PinKeActivity home, String text) {
		click(home, R.id.mainIcon1);
		PinkeBlogActivity square = next(home);
		click(square, R.id.pinkeBlogTopRBtnGroup);
		UserBlogListActivity mine = next(square);
		click(mine, R.id.userBlogTopRBtnGroup);
		SendBlogActivity send = next(mine);
		type(send, R.id.sendblogSendInput, text);
		click(send, R.id.sendblogTopRBtnGroup);
		return send;
	}

	/** Ticks 新浪微博 and 腾讯微博 in the share popup and sends. */
	private static void shareToBoth() {
		popupClick(R.id.popupSelectItem1Group);
		popupClick(R.id.popupSelectItem2Group);
		popupClick(R.id.popupSelectBtnOK);
	}

	/** The text a platform's stand-in received last (null: none). */
	private static String lastShared(List<String[]> shares) {
		return shares.isEmpty() ? null : shares.get(shares.size() - 1)[1];
	}

	@Test
	public void bindBothKeepThemForTheSameUserAndUnbind() {
		PinKeActivity home = loginXiaoming();
		SyncSetActivity sync = syncSet(home);
		String bind = sync.getString(R.string.all_bind), unbind = sync.getString(R.string.all_unbind);
		assertEquals(bind, text(sync, R.id.syncSetBind1BtnText));
		bindSina(sync);
		assertEquals("绑定成功", lastToast());
		assertEquals(unbind, text(sync, R.id.syncSetBind1BtnText));
		bindTencent(sync);
		assertEquals(unbind, text(sync, R.id.syncSetBind2BtnText));

		// a new post shared to both reaches both
		SendBlogActivity send = writePost(home, "分享到两边");
		assertEquals(send.getString(R.string.syncset_sina), popupText(R.id.popupSelectItem1Text));
		assertEquals(send.getString(R.string.syncset_tencent), popupText(R.id.popupSelectItem2Text));
		shareToBoth();
		waitFor(send::isFinishing);
		assertEquals("分享到两边", lastShared(Weibo.getInstance().getShares()));
		assertEquals("分享到两边", lastShared(TAPI.getShares()));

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
	public void aSinaTokenThatExpiresBeforeSharingAsksToBindAgain() throws InterruptedException {
		PinKeActivity home = loginXiaoming();
		SyncSetActivity sync = syncSet(home);
		bindTencent(sync);
		long lifetime = Weibo.expiresIn;
		Weibo.expiresIn = 5;	// Sina grants a token that lives 5 s
		try {
			bindSina(sync);
		} finally {
			Weibo.expiresIn = lifetime;
		}
		writePost(home, "令牌过期");
		assertEquals(home.getString(R.string.syncset_sina), popupText(R.id.popupSelectItem1Text));
		Thread.sleep(5000);	// it expires while the share popup is open
		shareToBoth();
		assertEquals("新浪令牌过期，需重新绑定", lastToast());
		assertNotEquals("令牌过期", lastShared(Weibo.getInstance().getShares()));
		assertEquals("令牌过期", lastShared(TAPI.getShares()));
		assertEquals(sync.getString(R.string.all_bind), text(syncSet(home), R.id.syncSetBind1BtnText));
	}
}
