/*
 * Shows one ticket's details, all read from intent extras, in a fixed set of text views, plus an
 * image loaded from a URL through AsyncImageLoader. Both top buttons close the screen, the right
 * one with RESULT_OK, and onActivityResult passes a close request back to the caller the same way.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class TicketDetailActivity extends Activity {
	
	private String mCode = null;
	private String mDesc = null;
	private String mImageUrl = null;
	private String mGoodName = null; 
	private String mActName = null; 
	private String mStartTime = null;
	private String mEndTime = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticketdetail);
        
		Intent intent = this.getIntent();
		mCode = intent.getStringExtra("code");
		mDesc = intent.getStringExtra("desc");
		mImageUrl = intent.getStringExtra("imageurl");
		mGoodName = intent.getStringExtra("groupname");
		mActName = intent.getStringExtra("actname");
		// Any missing extra stays null. The text views set directly then get null, and the
		// prefixed labels below show the text "null".
		mStartTime = intent.getStringExtra("startime");
		mEndTime = intent.getStringExtra("endtime");
        
        { // top right
			// Only the images are set here; this same view's click listener is attached in the
			// later block.
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.ticketDetailTopRBtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.TopBtn01ResIds, 
					MyComboThreeLayoutView.TopBtn01FocusResIds);
        }
        { // top left
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.ticketDetailTopLBtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.TopBtn02ResIds, 
					MyComboThreeLayoutView.TopBtn02FocusResIds);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			};
			myView.setOnClickListener(listener);
        }
        { // top right
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.ticketDetailTopRBtnGroup);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			};
			myView.setOnClickListener(listener);
        }
        {
	        ImageView imageView = 
	        	(ImageView)findViewById(R.id.ticketDetailGroupPhoto);
			AsyncImageLoader.g_asyncImageLoader.loadBitmap(imageView, mImageUrl);
			
			TextView textView;
			textView = (TextView)findViewById(R.id.ticketDetailGroupName);
			textView.setText(mGoodName);
			
			textView = (TextView)findViewById(R.id.ticketDetailGroupActName);
			textView.setText(mActName);
			
			textView = (TextView)findViewById(R.id.ticketDetailGroupStart);
			// String concatenation turns a null time into "null" after the label prefix, and the
			// same holds for the code below.
			textView.setText(getString(R.string.point_starttime)+mStartTime);
			
			textView = (TextView)findViewById(R.id.ticketDetailGroupEnd);
			textView.setText(getString(R.string.point_endtime)+mEndTime);
			
			textView = (TextView)findViewById(R.id.ticketDetailGroupText);
			textView.setText(mDesc);
			
			textView = (TextView)findViewById(R.id.ticketDetailCodeText);
			textView.setText(getString(R.string.ticketdetail_vericode)+mCode);
        }
    }
    
    
    @Override   
    protected void onResume()   
    {   
        MyGoogleAnalytics.TrackPageView("TicketDetail");   
        super.onResume();   
    }   
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for REQUEST_CODE_MAIN_CLOSE is forwarded so the caller can close as well;
		// any other result is ignored.
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
