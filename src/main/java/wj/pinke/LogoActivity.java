/*
 * Splash screen that stores the screen width, height and density in static fields. After a
 * one-second timer, it posts message 1 to its handler. The handler derives the status bar height
 * and creates the app directories on the SD card. It then creates the shared MainDataMan and
 * AsyncImageLoader and replaces this screen with LoginActivity. dip2px converts with the stored
 * density.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends Activity {
	public static	int		gScreenWidth=320;
	public static	int		gScreenHeight=480;
	public static	int		gStatusBarHeight=25;
	public static	float	gDPScale=1.0f;
	/**
	 * Parsed from the SDK version string when the class loads.
	 */
	public static final	int	gSDKAPILevel	=Integer.valueOf(Build.VERSION.SDK);
	
	private long 			standStartTime=0, standTime=0;
	private Timer			startupTimer=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
        
        // get screen size
        Display	display	=getWindowManager().getDefaultDisplay();
        gScreenWidth	=display.getWidth();
        gScreenHeight	=display.getHeight();
        DisplayMetrics dm	=getResources().getDisplayMetrics();
        gDPScale	=dm.density;
        // timer to transpose screen
        TimerTask startupTask=new TimerTask() {
            public void run() {
            	Message message	=new Message();
            	message.what	=1;
            	mHandler.sendMessage(message);
            }
        };
        startupTimer	=new Timer();
        // The timer runs on its own thread, so it only posts a message, and the UI work happens in
        // mHandler on the main thread.
        startupTimer.schedule(startupTask, 1000);
        standStartTime	=System.currentTimeMillis();
    }
    
    private Handler mHandler=new Handler()
    {
    	public void handleMessage(Message msg) {
    		if (msg.what==1) {
    			ImageView	rootView	=(ImageView)findViewById(R.id.logoRoot);
    			// After a second the layout has been done, so the logo view's height is the usable
    			// window height. For example, a 480 px screen with a 455 px view gives 25.
    			gStatusBarHeight	=gScreenHeight-rootView.getHeight();
    			System.out.println("screen w:"+gScreenWidth+" h:"+gScreenHeight+" barh:"+gStatusBarHeight+" s:"+gDPScale+" l:"+gSDKAPILevel);
    			InitMainData();
    			Intent intent	=new Intent();
    			intent.setClass(LogoActivity.this, LoginActivity.class);
        		LogoActivity.this.startActivity(intent);
    			LogoActivity.this.finish();
    		}
            super.handleMessage(msg);
    	}
    };
    
	@Override
	protected void onDestroy() {
		standTime=System.currentTimeMillis()-standStartTime;
		// The timer and a pending message end with the screen, so a back press within the first
		// second opens no login screen.
		startupTimer.cancel();
		mHandler.removeMessages(1);
		System.out.println("logo stand: "+standTime);
		super.onDestroy();
	}
    
    public static int dip2px(int dip) {
    	// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which
    	// truncates to 5.
    	return (int)(dip*gDPScale+0.5f);
    }
    
    public void InitMainData() {
    	// make sdcard dir
    	FileUtils.creatSDDir(FileUtils.APPDIR);
    	FileUtils.creatSDDir(FileUtils.APPDIR+FileUtils.IMAGE_CACHE_DIR);
    	// global me data
    	MainDataMan.g_mainDataMan =new MainDataMan(this);
    	MainDataMan.g_mainDataMan.ReadSettingsFromFile();
    	// image loader
    	AsyncImageLoader.g_asyncImageLoader	=new AsyncImageLoader();
    }
    
}
