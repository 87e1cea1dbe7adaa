package wj.pinke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pinkeserver.PinkeServer;

/**
 * Runs the app under Robolectric against a fresh in-process stand-in server, the way a user
 * would: start, type, click, wait for the reply and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PinkeTestBase {
	protected PinkeServer server;

	@Before
	public void startServer() throws Exception {
		server = new PinkeServer(new File("stubs/server"));
		NetworkMan.SERVER_URL = "http://127.0.0.1:" + server.start(0) + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// each test starts as a fresh install: no saved account
		new File(FileUtils.getSDPATH() + FileUtils.APPDIR + "settings.txt").delete();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until cond holds (the network runs on its own threads). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles until the network replies have landed: a short while with nothing left to do. */
	protected static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts and shows the activity of an intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity that from starts next, then starts it. */
	protected static <T extends Activity> T next(Activity from) {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(intent[0]);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), v.performClick());
	}

	/** The text of TextView id under v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the result that child set back to parent, which started it, as when child finishes. */
	protected static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The text of a view in the popup shown last. */
	protected static String popupText(int id) {
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
	}

	protected static void popupClick(int id) {
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the app from its launcher, lets the splash pass and returns the login screen. */
	protected static LoginActivity launch() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		return next(logo);
	}

	/** Logs in through the login screen and returns the home screen. */
	protected static PinKeActivity login(String account, String password) {
		LoginActivity login = launch();
		type(login, R.id.loginInputAccount, account);
		type(login, R.id.loginInputPSW, password);
		click(login, R.id.loginBtLoginGroup);
		return next(login);
	}

	/** The seeded account 小明 (uid 1). */
	protected static PinKeActivity loginXiaoming() {
		return login("xiaoming@pinke.cn", "123456");
	}

	/** Registers account m through 注册 and 开始体验, and returns the first-run home that starts. */
	protected static PinKeActivity register(String m, String p) {
		LoginActivity login = launch();
		click(login, R.id.loginBtRegisterGroup);
		RegisterActivity reg = next(login);
		click(reg, R.id.registerSelectGroup);
		type(reg, R.id.registerInputAccount, m);
		type(reg, R.id.registerInputPSW, p);
		type(reg, R.id.registerInputRePSW, p);
		click(reg, R.id.registerBtRegisterGroup);
		RegisterSuccessActivity success = next(reg);
		click(success, R.id.registerSuccessBtnGroup);
		return next(success);
	}
}
