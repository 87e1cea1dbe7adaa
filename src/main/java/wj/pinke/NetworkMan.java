package wj.pinke;

import android.content.Context;
import android.os.Handler;

/**
 * Talks to the app's backend. Each request is posted off the UI thread; its reply comes back to
 * the handler as message what, with arg1 the HttpDownloader return value and obj the reply parsed
 * by MainDataMan.ParseGetData under the interface name.
 */
public class NetworkMan {
	/** The backend's address; the interface name is appended to it. */
	public static String SERVER_URL = "http://127.0.0.1:8765/";

	private Handler mHandler = null;
	private int mWhat = 0;

	public NetworkMan(Handler handler, int what) {
		mHandler = handler;
		mWhat = what;
	}

	/**
	 * Posts keys[i]=values[i] to the interface; isImages[i]==1 uploads the file at values[i]. The
	 * arrays may be null. flag is kept as the callers pass it.
	 */
	public void StartConnect(final String name, final String[] keys, final String[] values, final int[] isImages, int flag) {
		new Thread() {
			public void run() {
				HttpDownloader downloader = new HttpDownloader();
				String body = downloader.postMultiData(SERVER_URL + name, keys, values, isImages);
				Object parsed = MainDataMan.g_mainDataMan.ParseGetData(body, name);
				mHandler.sendMessage(mHandler.obtainMessage(mWhat, downloader.retValue, 0, parsed));
			}
		}.start();
	}

	/** Sends what to the handler after ms milliseconds. */
	public static void WaitToStartTask(Handler handler, int what, int ms) {
		handler.sendEmptyMessageDelayed(what, ms);
	}

	/** As above, carrying arg1 in the message. */
	public static void WaitToStartTask(Handler handler, int what, int arg1, int ms) {
		handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0), ms);
	}

	/**
	 * Toasts the outcome of a request: a connection text when arg1 is not RET_OK, else the
	 * server's msg, else a text by result.
	 */
	public static void RetDefaultNotice(Context context, int arg1, int result, String msg) {
		int textId;
		if (arg1 == HttpDownloader.RET_CONNECT_FAIL)
			textId = R.string.connect_failed;
		else if (arg1 == HttpDownloader.RET_SERVER_ERROR)
			textId = R.string.connect_server_error;
		else if (arg1 != HttpDownloader.RET_OK)
			textId = R.string.connect_unkonw_error;
		else if (msg != null && msg.length() > 0) {
			PopupMenuMan.ShowToastText(context, msg);
			return;
		} else if (result == 1)
			textId = R.string.connect_data_success;
		else if (result == MainDataMan.RESULT_PARSE_ERROR)
			textId = R.string.connect_data_wrong;
		else
			textId = R.string.connect_data_failed;
		PopupMenuMan.ShowToastText(context, context.getString(textId));
	}
}
