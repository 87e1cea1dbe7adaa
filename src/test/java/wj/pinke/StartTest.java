package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;

/** The splash opens the login screen with the last account filled in. */
public class StartTest extends PinkeTestBase {
	@Test
	public void splashOpensLoginWithTheLastAccount() {
		LoginActivity first = launch();
		assertEquals("", ((EditText) first.findViewById(R.id.loginInputAccount)).getText().toString());

		// the home screen saves the account; the next start fills it in
		assertFalse(loginXiaoming().isFinishing());
		LoginActivity again = launch();
		assertEquals("xiaoming@pinke.cn", ((EditText) again.findViewById(R.id.loginInputAccount)).getText().toString());
	}
}
