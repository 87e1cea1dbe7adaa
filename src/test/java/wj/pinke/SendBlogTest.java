/*
 * Drives the post editor through three uses, each opened from a different screen: a new post from
 * the own list, with a friend picked for @ and a camera picture, then a comment and a forward from
 * the square. Each time the test opens the editor with next(), fills it in and sends. It waits for
 * the editor to finish and hands the result back with returnResult() so the calling list reloads.
 * The assertions read the list rows, the server's db and its picture store.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wj.pinke.PostsTest.row;
import static wj.pinke.PostsTest.square;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Writing a post with @friends and a picture; commenting and forwarding. */
public class SendBlogTest extends PinkeTestBase {
	@Test
	public void aNewPostWithAnAtFriendAndAPictureHeadsTheOwnList() throws Exception {
		PinkeBlogActivity square = square();
		click(square, R.id.pinkeBlogTopRBtnGroup);
		UserBlogListActivity mine = next(square);
		ListView list = mine.findViewById(R.id.userBlogList);
		// The own list starts with four posts, so the new one must make it five.
		waitFor(() -> list.getAdapter().getCount() == 4);
		click(mine, R.id.userBlogTopRBtnGroup);
		SendBlogActivity send = next(mine);

		click(send, R.id.sendblogInfoBtnAt);
		SelectUserActivity select = next(send);
		ListView users = select.findViewById(R.id.selectUserList);
		waitFor(() -> users.getAdapter().getCount() == 4); // 好友: 莉莉, 品牌: 优衣库王府井店
		assertEquals("好友", text(row(users, 0), R.id.listUserTitleText));
		// Position 1, right under the heading, picks 莉莉.
		users.performItemClick(row(users, 1), 1, 1);
		click(select, R.id.selectUserTopRBtnGroup);
		// Passing the picker's result back is what puts "@莉莉 ", with its trailing space, into the
		// input.
		returnResult(send, select);
		EditText input = send.findViewById(R.id.sendblogSendInput);
		assertEquals("@莉莉 ", input.getText().toString());

		ImageView image = send.findViewById(R.id.sendblogSelectImage);
		// The editor reads the taken photo from this file, so each round writes its bytes here
		// before answering the capture intent.
		File shot = new File(FileUtils.getSDPATH() + FileUtils.APPDIR + "takephoto.jpg");
		// a shot that can't be read, after a good one, shows no picture (not the recycled one)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Three rounds run good, unreadable, good: the middle one proves a failed decode clears
		// the picture, and the last that a later good shot shows again.
		for (String file : new String[] { "post.png", null, "post.png" }) {
			click(send, R.id.sendblogInfoImage);
			popupClick(R.id.popupSelPicBtPhoto);
			Intent camera = shadowOf(send).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The bytes of "broken" cannot decode into a bitmap once invalid image data is
			// disallowed.
			Files.write(shot.toPath(), file == null ? "broken".getBytes() : Files.readAllBytes(new File("stubs/server/pics/" + file).toPath()));
			shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
			assertEquals(file == null, image.getDrawable() == null);
		}

		// append keeps the "@莉莉 " already there, giving "@莉莉 一起去吃甜品".
		input.append("一起去吃甜品");
		click(send, R.id.sendblogTopRBtnGroup);
		waitFor(send::isFinishing);
		returnResult(mine, send);
		waitFor(() -> list.getAdapter().getCount() == 5);
		View top = row(list, 0);
		assertEquals("@莉莉 一起去吃甜品", text(top, R.id.listBlogContentText));
		Map<String, String> post = server.db.find("post", "mcontent", "@莉莉 一起去吃甜品");
		assertEquals("2", post.get("at"));
		// The sent picture is stored under the name held in the post's pic field.
		assertTrue(server.pics.get(post.get("pic")).length > 0);
		ImageView pic = top.findViewById(R.id.listBlogContentImage);
		// The row's picture loads after the row itself, hence the wait.
		waitFor(() -> pic.getDrawable() != null);
	}

	@Test
	public void aCommentCountsOnThePostAndAForwardHeadsTheSquare() {
		PinkeBlogActivity square = square();
		ListView list = square.findViewById(R.id.pinkeBlogList);
		row(list, 0).findViewById(R.id.listBlogCommentGroup).performClick();
		SendBlogActivity send = next(square);
		// The comment group opens the same editor with the all_comment title.
		assertEquals(send.getString(R.string.all_comment), text(send.getWindow().getDecorView(), R.id.sendblogTopText));
		type(send, R.id.sendblogSendInput, "我也想吃");
		click(send, R.id.sendblogTopRBtnGroup);
		waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(send).getResultCode());
		returnResult(square, send);
		waitFor(() -> "17".equals(text(row(list, 0), R.id.listBlogCommentText)));
		assertEquals("1", server.db.find("comment", "content", "我也想吃").get("uid"));

		row(list, 0).findViewById(R.id.listBlogForwardGroup).performClick();
		SendBlogActivity forward = next(square);
		type(forward, R.id.sendblogSendInput, "转给大家");
		click(forward, R.id.sendblogTopRBtnGroup);
		waitFor(forward::isFinishing);
		returnResult(square, forward);
		// A forward adds one post to the square, so 17 rows means it has arrived.
		waitFor(() -> list.getAdapter().getCount() == 17);
		assertEquals("小明", text(row(list, 0), R.id.listBlogContentName));
		// The forward's own text comes first, then @, the forwarded post's author, a full-width
		// colon and its content.
		assertTrue(text(row(list, 0), R.id.listBlogContentText).startsWith("转给大家 @莉莉：三里屯新开的甜品店"));
		// The forwarded post, now pushed to the second row, counts one forward.
		assertEquals("1", text(row(list, 1), R.id.listBlogForwardText));
	}
}
