/*
 * Checks profile editing and following through the base helpers and a small ContentProvider. Album
 * answers any gallery query with one row pointing at the seeded head.png, so picking from the
 * album feeds a real file into the upload. The camera path instead writes that file to the URI the
 * capture intent names. Edits go through popups, a date dialog and dropdowns and are saved with
 * the top-right button. They are then checked on a reopened profile and in the server's user row.
 */
package wj.pinke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile (and its camera photo), another user's profile. */
public class ProfileTest extends PinkeTestBase {
	/**
	 * The seeded image that serves as picture content for both Album and the camera test.
	 */
	static final File PNG = new File("stubs/server/pics/head.png");

	/** The gallery: one picture whose DATA column is the seeded head.png. */
	public static class Album extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// Ignores the uri, projection, selection and order and returns one DATA row; the write
			// methods below do nothing and return null or 0.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { PNG.getAbsolutePath() });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static SelfCenterActivity openProfile(PinKeActivity home) {
		click(home, R.id.mainIcon2);
		SelfCenterActivity sc = next(home);
		// The nickname fills in from a server reply, so a non-empty value shows the profile reply
		// has been applied.
		waitFor(() -> text(sc, R.id.selfCenterNicknameText).length() > 0);
		return sc;
	}

	/** Opens a province/city dropdown by its text view and picks the entry named name. */
	static void pick(Activity a, int id, String name) {
		click(a, id);
		// The dropdown is a popup whose list appears after the click. The loop clicks every entry
		// whose text equals name, passing null as the row view.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupDropListList) != null);
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupDropListList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				list.performItemClick(null, i, i);
		// Confirms the chosen entry was written back into the text view that opened the dropdown.
		assertEquals(name, text(a, id));
	}

	@Test
	public void editedProfileSurvivesSaveAndReload() {
		PinKeActivity home = loginXiaoming();
		SelfCenterActivity sc = openProfile(home);
		assertEquals("小明", text(sc, R.id.selfCenterNicknameText));
		assertEquals("北京市", text(sc, R.id.selfCenterAddr1Province));
		assertEquals("1990-04-25", text(sc, R.id.selfCenterBirthText));
		assertEquals("金牛座", text(sc, R.id.selfCenterStarsignText));

		click(sc, R.id.selfCenterNicknameGroup);
		// The nickname popup opens prefilled with the current value, and its top-right button
		// confirms the new one.
		assertEquals("小明", popupText(R.id.popupEditTextEdit));
		((EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupEditTextEdit)).setText("明明");
		popupClick(R.id.popupEditTextTopRBtnGroup);
		click(sc, R.id.selfCenterSexSel2Group);
		click(sc, R.id.selfCenterBirthGroup);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the birth text becomes
		// 1995-03-05 once the looper idles, with the star sign recomputed from it.
		date.updateDate(1995, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("双鱼座", text(sc, R.id.selfCenterStarsignText));
		pick(sc, R.id.selfCenterAddr1Province, "广东省");
		// Picking a province clears the city, which is then chosen from the new province's list.
		assertEquals("", text(sc, R.id.selfCenterAddr1City));
		pick(sc, R.id.selfCenterAddr1City, "深圳市");

		Robolectric.setupContentProvider(Album.class, "album");
		click(sc, R.id.selfCenterPhotoGroup);
		popupClick(R.id.popupSelPicBtUserAlbum);
		Intent chooser = shadowOf(sc).getNextStartedActivity();
		// The chooser is never started; its result is fed back directly, as if a picture had been
		// picked.
		shadowOf(sc).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
		click(sc, R.id.selfCenterTopRBtnGroup);
		Map<String, String> u = server.db.find("user", "uid", "1");
		// The save is confirmed by polling the fetched user map u until the nickname reads the new
		// value.
		waitFor(() -> "明明".equals(u.get("nickname")));
		// Finishing this screen and reopening it from home forces a fresh load, so the assertions
		// below read what the server stored.
		sc.finish();

		SelfCenterActivity again = openProfile(home);
		assertEquals("明明", text(again, R.id.selfCenterNicknameText));
		assertTrue(again.findViewById(R.id.selfCenterSexSel2).isSelected());
		assertEquals("1995-03-05", text(again, R.id.selfCenterBirthText));
		assertEquals("双鱼座", text(again, R.id.selfCenterStarsignText));
		assertEquals("广东省", text(again, R.id.selfCenterAddr1Province));
		assertEquals("深圳市", text(again, R.id.selfCenterAddr1City));
		// The chosen city is stored as code 440300, and the stored head picture name must have
		// bytes on the server.
		assertEquals("440300", u.get("city1"));
		assertNotNull(server.pics.get(u.get("headpic")));
	}

	@Test
	public void cameraPhotoReachesTheUpload() throws Exception {
		SelfCenterActivity sc = openProfile(login("lili@pinke.cn", "654321"));
		// Tapping the second-address city with no province set gives a toast instead of a
		// dropdown.
		click(sc, R.id.selfCenterAddr2City); // 莉莉 has no second address
		assertEquals("请先选择省", lastToast());
		click(sc, R.id.selfCenterPhotoGroup);
		popupClick(R.id.popupSelPicBtPhoto);
		Intent camera = shadowOf(sc).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes head.png's bytes to the EXTRA_OUTPUT file, then returns RESULT_OK with
		// no data, as the camera app does.
		Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(PNG.toPath()));
		shadowOf(sc).receiveResult(camera, Activity.RESULT_OK, null);
		click(sc, R.id.selfCenterTopRBtnGroup);
		Map<String, String> u = server.db.find("user", "uid", "2");
		waitFor(() -> !"head.png".equals(u.get("headpic")));
		// The bytes the app wrote to sendphoto.jpg must be non-empty and equal what the server
		// stored under the new head picture name.
		byte[] sent = Files.readAllBytes(new File(FileUtils.getSDPATH() + FileUtils.APPDIR + "sendphoto.jpg").toPath());
		assertTrue(sent.length > 0);
		assertArrayEquals(sent, server.pics.get(u.get("headpic")));

		// a good shot, then one that can't be read: the plain icon shows, not the recycled good
		// shot, and nothing is uploaded
		String head = u.get("headpic");
		// With invalid image data disallowed, decoding the broken bytes fails instead of yielding
		// a bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Two shots in a row go to the same output file: a valid PNG, then bytes that cannot be
		// decoded.
		for (byte[] shot : new byte[][] { Files.readAllBytes(PNG.toPath()), "broken".getBytes() }) {
			click(sc, R.id.selfCenterPhotoGroup);
			popupClick(R.id.popupSelPicBtPhoto);
			camera = shadowOf(sc).getNextStartedActivity();
			Files.write(new File(out.getPath()).toPath(), shot);
			shadowOf(sc).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// After the failed decode, the image view must still hold a bitmap that has not been
		// recycled.
		assertFalse(((BitmapDrawable) ((ImageView) sc.findViewById(R.id.selfCenterPhotoImg)).getDrawable()).getBitmap().isRecycled());
		int toasts = ShadowToast.shownToastCount();
		click(sc, R.id.selfCenterTopRBtnGroup);
		// The save after the unreadable shot is awaited by the toast count, not by its text, and
		// the server's headpic must stay as it was.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(head, u.get("headpic"));
	}

	@Test
	public void friendProfileFollowsAndUnfollowsWithTheCounts() {
		PinKeActivity home = loginXiaoming();
		SelfCenterActivity mine = openProfile(home);
		// The own profile's middle counter is read as a baseline before following.
		int friends = Integer.parseInt(text(mine, R.id.selfCenterBlogInfoMidText));
		mine.finish();

		click(home, R.id.mainIcon1);
		// Opens row 6 of a freshly opened square; PostsTest.detail waits for that row to exist
		// before clicking it.
		BlogDetailActivity post = PostsTest.detail(next(home), 6); // 阿强's post in the square
		click(post, R.id.blogDetailPhotoGroup);
		FriendDataActivity fd = next(post);
		waitFor(() -> "阿强".equals(text(fd, R.id.friendDataPhotoName)));
		assertEquals("关注", text(fd, R.id.friendDataJoinText));
		// TA的微博: his own posts, newest first
		click(fd, R.id.friendDataBlogInfoRightGroup);
		UserBlogListActivity his = next(fd);
		ListView posts = his.findViewById(R.id.userBlogList);
		// His list holds 3 posts, read through a built adapter view rather than laid-out children.
		waitFor(() -> posts.getAdapter().getCount() == 3);
		assertEquals(his.getString(R.string.userblog_title_friend), text(his, R.id.userBlogTopTitle));
		assertEquals("王府井的小吃街还是那么热闹", text(posts.getAdapter().getView(0, null, posts), R.id.listBlogContentText));
		// Following flips the button text once the server answers; reopening the own profile shows
		// the counter one higher, and unfollowing brings it back.
		click(fd, R.id.friendDataJoinGroup);
		waitFor(() -> "取消关注".equals(text(fd, R.id.friendDataJoinText)));
		mine = openProfile(home);
		assertEquals("" + (friends + 1), text(mine, R.id.selfCenterBlogInfoMidText));
		mine.finish();

		click(fd, R.id.friendDataJoinGroup);
		waitFor(() -> "关注".equals(text(fd, R.id.friendDataJoinText)));
		mine = openProfile(home);
		assertEquals("" + friends, text(mine, R.id.selfCenterBlogInfoMidText));

		// followed meanwhile elsewhere: the server answers -2 and the button shows the relation
		server.db.insert("follow", null, "uid", "1", "att_uid", "3");
		// The follow row was put straight into the database, so this follow request is refused;
		// the toast appears and the button still switches to the unfollow text.
		click(fd, R.id.friendDataJoinGroup);
		waitFor(() -> "已经关注过了".equals(lastToast()));
		assertEquals("取消关注", text(fd, R.id.friendDataJoinText));

		click(fd, R.id.friendDataTopRBtnGroup);
		// The top-right button starts SendMsgActivity with tuid 3, the viewed user's uid.
		Intent msg = shadowOf(fd).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("3", msg.getStringExtra("tuid"));
	}
}
