/*
 * Shown when the server rejects a registration with result -1; its single large button finishes
 * it, returning to the registration form that started it.
 */
package wj.pinke;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class RegisterFailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerfail);

		// button group of back
		MyComboThreeLayoutView backButton = (MyComboThreeLayoutView) findViewById(R.id.registerFailBtnGroup);
		backButton.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
