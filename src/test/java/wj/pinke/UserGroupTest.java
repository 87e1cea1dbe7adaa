/*
 * Opens my brand groups from the profile and checks the joined gallery and the recommended rows.
 * It also checks that tapping a store starts its detail with its bid. Finally, a result from the
 * brand screen makes this screen finish with the same code, passing it on up.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** A user's joined and recommended brand groups. */
public class UserGroupTest extends PinkeTestBase {
	@Test
	public void groupsShowJoinedAndRecommendedBrandsAndOpenOne() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainIcon2);
		SelfCenterActivity sc = next(home);
		click(sc, R.id.selfCenterBlogInfoLeftGroup);
		UserGroupListActivity ug = next(sc);
		assertEquals("我的品牌", ((TextView) ug.findViewById(R.id.userGroupTopTitle)).getText().toString());

		ViewGroup gallery = ug.findViewById(R.id.userGroupJoinedGallery);
		ViewGroup interested = ug.findViewById(R.id.userGroupInterestedListGroup);
		// Both parts fill in after a load, so the test waits until each holds a row.
		waitFor(() -> gallery.getChildCount() > 0 && interested.getChildCount() > 0);
		View joined = gallery.getChildAt(0);
		assertEquals("优衣库王府井店", text(joined, R.id.listGroupJoinName1));
		// A joined row has room for more than one store; with one joined, the second slot is
		// hidden.
		assertEquals(View.GONE, joined.findViewById(R.id.listGroupJoinName2).getVisibility());
		// Each recommended row holds three stores side by side.
		View row = interested.getChildAt(0);
		assertEquals("优衣库三里屯店", text(row, R.id.listGroupInterestName1));
		assertEquals("星巴克三里屯店", text(row, R.id.listGroupInterestName2));
		assertEquals("屈臣氏天河城店", text(row, R.id.listGroupInterestName3));

		joined.findViewById(R.id.listGroupJoinImage1).performClick();
		Intent brand = shadowOf(ug).getNextStartedActivity();
		assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("11", brand.getStringExtra("bid"));
		// The third slot opens its own store, bid "14", not the row's first.
		row.findViewById(R.id.listGroupInterestImage3).performClick();
		brand = shadowOf(ug).getNextStartedActivity();
		assertEquals("14", brand.getStringExtra("bid"));

		// back home from a brand: the groups screen and my profile pass it up
		shadowOf(ug).receiveResult(brand, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(ug).getResultCode());
		assertEquals(true, ug.isFinishing());
	}
}
