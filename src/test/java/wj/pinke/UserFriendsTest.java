package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** J24: a user's friends, 15 a page. */
public class UserFriendsTest extends PinkeTestBase {
	@Test
	public void friendsListPagesAndOpensAFriend() {
		PinKeActivity home = loginXiaoming();
		// as FriendDataActivity opens it for user 20, who follows 16 people (and 4 stores, its groups)
		UserFriendsActivity uf = start(new Intent(home, UserFriendsActivity.class).putExtra("useruid", "20"));
		assertEquals("TA的好友", ((TextView) uf.findViewById(R.id.userFriendsTopTitle)).getText().toString());
		ListView list = uf.findViewById(R.id.userFriendsList);
		waitFor(() -> list.getAdapter().getCount() == 16);	// 15 and the "more" row

		list.getAdapter().getView(15, null, list).findViewById(R.id.listFriendMoreGroup).performClick();
		waitFor(() -> list.getAdapter().getCount() == 16 && ((LVFriendListAdapter) list.getAdapter()).GetHasMore() == false);
		TextView last = list.getAdapter().getView(15, null, list).findViewById(R.id.listFriendName);
		assertEquals("静静", last.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent friend = shadowOf(uf).getNextStartedActivity();
		assertEquals(FriendDataActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("1", friend.getStringExtra("fuid"));
	}
}
