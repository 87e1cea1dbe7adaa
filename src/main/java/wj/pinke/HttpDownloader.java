/*
 * Performs HTTP requests for the app: GET as text, image download into a Bitmap, file download to
 * storage, a single-body POST and a multipart POST with optional file parts. Every method applies
 * the same 20-second connect and read timeouts. The text and image methods report problems through
 * the public retValue code and return an empty string or null rather than throwing. Callers should
 * read retValue right after the call. Because url and retValue are instance fields, calls that
 * overlap on one instance overwrite each other's status.
 */
package wj.pinke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载类：有get和post
 */
public class HttpDownloader {

	// 错误码：
	/** 正常 */
	public static final int RET_OK = 0;
	/** 连接失败 */
	public static final int RET_CONNECT_FAIL = 1;
	/** 请求/服务器返回错误 */
	public static final int RET_SERVER_ERROR = 2;
	/** 页面出错 */
	public static final int RET_PAGE_ERROR = 3;

	/**
	 * Holds the address of the most recent request; each method overwrites it before connecting.
	 */
	private URL url = null;
	/**
	 * Milliseconds; both timeouts feed every connection and also the multipart client's connection
	 * and socket timeouts.
	 */
	private int connectTimeout = 20000;
	private int readTimeout = 20000;

	/** 返回值：正常=0，参考前面定义 */
	public int retValue = RET_OK;

	/**
	 * 执行GET操作，返回得到的字符串（网页）
	 * 
	 * @param urlStr
	 *            url对应的地址
	 * @param isGB2312
	 *            是否使用GB2312，否则UTF-8
	 * @return 获取的字符串
	 */
	public String getData(String urlStr, boolean isGB2312) {
		System.out.println("http connect: " + urlStr);
		// Reset first so a failure from an earlier call does not leak into this one; it stays
		// RET_OK unless the catch runs.
		retValue = RET_OK;
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		BufferedReader buffer = null;
		StringBuffer sb = new StringBuffer();

		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(connectTimeout);
			urlConn.setReadTimeout(readTimeout);

			inputStream = urlConn.getInputStream();
			String enc = "gb2312";
			if (!isGB2312)
				enc = "utf-8";
			buffer = new BufferedReader(
					new InputStreamReader(inputStream, enc));

			String nextLine = "";
			// readLine drops line terminators, so lines are joined with nothing between them, e.g.
			// "a\nb" is returned as "ab".
			while ((nextLine = buffer.readLine()) != null) {
				sb.append(nextLine);
			}
		} catch (Exception e) {
			// Malformed addresses, timeouts and error statuses that make getInputStream throw all
			// land here, and any text read before the failure is still returned.
			retValue = RET_CONNECT_FAIL;
			System.out.println("GET error:" + e.getMessage());
		} finally {
			try {
				if (buffer != null)
					buffer.close();
				if (inputStream != null)
					inputStream.close();
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An empty string can mean either failure or an empty page, so callers must check
		// retValue.
		return sb.toString();
	}

	/**
	 * 下载图片，返回在内存中的图片 需要Android的权限：android.permission.INTERNET
	 * 
	 * @param urlStr
	 *            图片地址
	 * @return 下载得到的图片，失败时为null
	 */
	public Bitmap downloadImage(String urlStr) {
		retValue = RET_OK;
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		Bitmap imgBitmap = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(connectTimeout);
			urlConn.setReadTimeout(readTimeout);
			inputStream = urlConn.getInputStream();

			// decodeStream yields null for data it cannot decode; then the method returns null
			// while retValue stays RET_OK.
			imgBitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			retValue = RET_CONNECT_FAIL;
			System.out.println("Download error:" + e.getMessage());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imgBitmap;
	}

	/**
	 * 下载文件，保存到SDCard，path地址，fileName文件名 需要Android的权限：android.permission.INTERNET
	 * 
	 * @return 是否下载成功，如果是，表示已经下载到本地SDCard上面了
	 */
	public boolean downloadFileToSD(String urlStr, String path, String fileName) {
		boolean flag = false;
		// path and fileName are concatenated directly, so path must end with a separator, e.g.
		// "/sdcard/app/" + "a.jpg". An existing file returns false, the same as a failed download.
		if (FileUtils.isFileExist(path + fileName)) {
			// 如果文件在本地已经存在，就不再下载了
			System.out.println("error: file is exist: " + path + fileName);
			flag = false;
		} else {
			HttpURLConnection urlConn = null;
			InputStream inputStream = null;
			try {
				url = new URL(urlStr);
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(connectTimeout);
				urlConn.setReadTimeout(readTimeout);
				inputStream = urlConn.getInputStream();

				// The result is whatever FileUtils.write2SDFromInput reports after writing the
				// stream to that file; this method never changes retValue.
				flag = FileUtils.write2SDFromInput(path + fileName, inputStream);
			} catch (Exception e) {
				flag = false;
				System.out.println("Download error:" + e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					urlConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return flag;
	}

	/**
	 * 执行POST操作，不支持多个数据
	 * 
	 * @return 获取的字符串
	 */
	public String postData(String urlStr, String postData) {
		System.out.println("http post: " + urlStr);
		retValue = RET_OK;
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		StringBuffer getBuffer = new StringBuffer();
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			// 设置连接属性
			urlConn.setDoInput(true); // 使用 URL 连接通信
			urlConn.setDoOutput(true); // 使用 URL 连接输出
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setRequestMethod("POST"); // 设置 HTTP 请求的方法
			// postData is sent as the body exactly as given, labelled as XML.
			urlConn.setRequestProperty("Content-Type", "text/xml");
			urlConn.setUseCaches(false); // 是否使用缓存
			urlConn.setConnectTimeout(connectTimeout);
			urlConn.setReadTimeout(readTimeout);
			urlConn.connect();
			// 提交参数数据
			DataOutputStream outputStream = new DataOutputStream(urlConn
					.getOutputStream());
			// writeBytes keeps only the low byte of each char, so postData must be ASCII or
			// Latin-1; Chinese characters would be corrupted.
			outputStream.writeBytes(postData);
			outputStream.flush();
			outputStream.close();

			// 响应码
			if (urlConn.getResponseCode() == 200) {
				inputStream = urlConn.getInputStream(); // 获得输入流
				BufferedReader inbuffer = new BufferedReader(
						new InputStreamReader(inputStream));
				String nextLine = "";
				while ((nextLine = inbuffer.readLine()) != null) {
					getBuffer.append(nextLine);
				}
			} else {
				retValue = RET_SERVER_ERROR;
				System.out.println("error response code:"
						+ urlConn.getResponseCode());
			}

		} catch (Exception e) {
			retValue = RET_CONNECT_FAIL;
			System.out.println("post error:" + e.getMessage());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getBuffer.toString();
	}

	/**
	 * 执行POST操作，支持多个数据，同时支持上传文件
	 * 
	 * @param isImages
	 *            对应Value是否为图片
	 * @return 获取的字符串
	 */
	public String postMultiData(String urlStr, String[] keys, String[] values,
			int[] isImages) {
		System.out.println("http post/multi: " + urlStr);
		retValue = RET_OK;
		StringBuffer getBuffer = new StringBuffer();
		InputStream inputStream = null;

		// A new client is built per call and shut down in finally, so connections are never reused
		// between calls.
		HttpClient httpclient = new DefaultHttpClient();
		// 超时设置
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		try {
			HttpPost httppost = new HttpPost(urlStr);
			MultipartEntity reqEntity = new MultipartEntity();
			// 添加文件或字符串
			if (keys != null) {
				// keys, values and isImages are read at the same index, so the other two arrays
				// must be at least as long as keys. A shorter array throws and is reported as
				// RET_CONNECT_FAIL. A null keys array sends an empty multipart body.
				for (int i = 0; i < keys.length; i++) {
					// 1 marks the value as a local file path sent as a file part; any other number
					// sends the value as UTF-8 text.
					if (isImages[i] == 1) {
						// isImage，添加文件
						FileBody fileBody = new FileBody(new File(values[i]));
						reqEntity.addPart(keys[i], fileBody);
					} else {
						// 非文件
						StringBody textBody = new StringBody(values[i], Charset
								.forName("UTF-8"));
						reqEntity.addPart(keys[i], textBody);
					}
				}
			}

			httppost.setEntity(reqEntity);

			// 执行
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				inputStream = response.getEntity().getContent();
				BufferedReader inbuffer = new BufferedReader(
						new InputStreamReader(inputStream));
				String nextLine = "";
				while ((nextLine = inbuffer.readLine()) != null) {
					getBuffer.append(nextLine);
				}
			} else {
				retValue = RET_SERVER_ERROR;
				System.out.println(response.getStatusLine());
			}
		} catch (IllegalArgumentException ie) {
			retValue = RET_PAGE_ERROR;
			// 非法参数
			System.out.println("post error, illegal argument:" + ie.toString());
		} catch (Exception ex) {
			retValue = RET_CONNECT_FAIL;
			System.out.println("http post error: " + ex.toString());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				// Shutting down the connection manager releases every connection this client
				// opened.
				httpclient.getConnectionManager().shutdown(); // 关闭连接
			} catch (Exception e) {
			}
		}

		return getBuffer.toString();
	}
}
