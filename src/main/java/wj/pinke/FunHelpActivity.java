/*
 * Shows one of three fixed text pages, help, about or app score, chosen by the "pagetype" extra,
 * and records a matching page view each time it resumes.
 */
package wj.pinke;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** 
 * 帮助、关于页面
 */
public class FunHelpActivity extends Activity {
	//non-UI------------------------------------------
	
	private int mPageType = 0;//0帮助 1关于 2 评分
	
	//UI----------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funhelp);
		
		// A missing extra gives 0, the help page.
		mPageType = getIntent().getIntExtra("pagetype", 0);
		
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.funHelpTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
				MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleView = (TextView) findViewById(R.id.funHelpTopTitle);
		TextView textView = (TextView) findViewById(R.id.funHelpText);
		// Any other value leaves the layout's own title and text, and onResume then records no
		// page view.
		if(mPageType==0){
			titleView.setText(R.string.funhelp_title);
			textView.setText(R.string.funhelp_text);
		}else if(mPageType==1){
			titleView.setText(R.string.funabout_title);
			textView.setText(R.string.funabout_text);
		}else if(mPageType==2){
			titleView.setText(R.string.funscore_title);
			textView.setText(R.string.funscore_text);
		}
	}

	@Override
	protected void onResume() 
	{
		if(mPageType==0){
			MyGoogleAnalytics.TrackPageView("Help");
		}else if(mPageType==1){
			MyGoogleAnalytics.TrackPageView("Aboutus");
		}else if(mPageType==2){
			MyGoogleAnalytics.TrackPageView("APPScore");
		}
		super.onResume();
	}
	
}
