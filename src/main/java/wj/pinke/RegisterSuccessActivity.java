/*
 * Confirmation screen after a successful registration. Its button opens PinKeActivity with the
 * extra isInitial = 1, then returns RESULT_OK and finishes, which RegisterActivity takes as the
 * signal to finish as well.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class RegisterSuccessActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registersuccess);

		// Button group for "Lets go"
		MyComboThreeLayoutView gotoButton = (MyComboThreeLayoutView) findViewById(R.id.registerSuccessBtnGroup);
		gotoButton.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		gotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isInitial", 1);
				intent.setClass(RegisterSuccessActivity.this, PinKeActivity.class);
				startActivity(intent);
				// Leaving with Back instead gives RegisterActivity a cancelled result, and it
				// stays open.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
