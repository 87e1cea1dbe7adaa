package wj.pinke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: starts the app in its host the way a user opens it (the README's start command),
 * against the stand-in server at NetworkMan.SERVER_URL, with the phone's storage in target/sdcard
 * so it is kept from one start to the next. It launches LogoActivity, lets the splash pass, prints
 * the activity that shows with its visible texts and saves target/screenshot.png. Given
 * -Daccount=... -Dpassword=..., it then logs in and shows the next screen the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Activity shown = show(logo);
		String account = System.getProperty("account");
		if (account != null && shown instanceof LoginActivity) {
			((EditText) shown.findViewById(R.id.loginInputAccount)).setText(account);
			((EditText) shown.findViewById(R.id.loginInputPSW)).setText(System.getProperty("password", ""));
			shown.findViewById(R.id.loginBtLoginGroup).performClick();
			show(shown);
		}
	}

	/** Waits for the activity that from starts, then prints and saves it. */
	private static Activity show(Activity from) throws Exception {
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			next = shadowOf(from).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("stays on " + from.getClass().getSimpleName());
			printTexts(from.getWindow().getDecorView());
			return from;
		}
		Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = shown.getWindow().getDecorView();
		System.out.println("activity: " + shown.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
		return shown;
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (text.length() > 0)
				System.out.println("  " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
