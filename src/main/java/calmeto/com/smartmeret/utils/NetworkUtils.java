/*
 * Provides shared network helpers. A lazily created single instance owns one background executor
 * that runs multipart file uploads, and a static helper builds a signed request URL from the user
 * record saved in preferences. Upload results go back to the caller's Handler as a Message: what
 * is the upload URL's hash code, arg1 is the success or failure constant, and obj holds the
 * response body on success.
 */
package calmeto.com.smartmeret.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.User;
import calmeto.com.smartmeret.misc.Misc;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于获取网络数据的工具
 */
public class NetworkUtils {

	/**
	 * 互联网服务器请求返回成功,
	 */
	public static final int HTTP_RETURN_SUCCESS = 0x0000;
	/**
	 * 互联网服务器请求返回失败,
	 */
	public static final int HTTP_RETURN_FAILED = 0x0001;

	/**
	 * 前置服务器地址
	 */
	public static final String Service_Host = "http://app.solarportal.example/public/";
	/**
	 * 云存储
	 */
	public static final String vss_host = "http://storage.solarportal.example/vss/api/";

	/**
	 * CFB(呼叫后台)
	 */
	public static final String CFB_URL = "http://callback.solarportal.example/cfb/api";

	private static NetworkUtils mNetWorkUtil;

	/**
	 * A single worker thread, so uploads queued through this instance run one after another in
	 * submission order.
	 */
	private ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Creates the instance on the first call and returns the stored one afterwards, so callers
	 * share one upload queue.
	 */
	public static NetworkUtils getInstance() {
		if (null == mNetWorkUtil) {
			mNetWorkUtil = new NetworkUtils();
		}
		return mNetWorkUtil;
	}
	/**
	 *  用当前用户的 secret 和 token 签名，生成请求的 url
	 *
	 * */
	 public static  String venderfomaturl(final Context context,String url){
		 String salt;
		 SharedPreferences preferences=context.getSharedPreferences("USER_INFO",
				 Context.MODE_PRIVATE);

		 Gson gson = new Gson();
		 // The saved user is JSON under key USER; when nothing is stored, Gson yields null for the
		 // empty default and the method returns an empty string.
		 User user = gson.fromJson(preferences.getString("USER", ""), User.class);
		 if (user == null) {
			 return "";
		 }
		 // The current time in milliseconds is the salt, so each call gives a new signature even
		 // for the same url.
		 salt = System.currentTimeMillis() + "";
		 // The signature hashes salt, secret, token and url joined in that order.
		 String sign = Misc.sha1StrLowerCase(
				 new String(salt
						 + user.getSecret()
						 + user.getToken()+ url).getBytes()
		 );
		 // The url argument is appended right after the token value, so a url like &act=list ends
		 // the query as ...&token=T&act=list.
		 return Misc.printf2Str(
				 "https://app.solarportal.example/public/?sign=%s&salt=%s&token=%s%s",
				 sign, salt, user.getToken(), url);
	 }

	/**
	 * 上传文件
	 * @param context
	 * @param uploadUrl 服务器请求地址
	 * @param handler   UI线程的handler
	 * @param filename  图片文件路径
	 * */
	public void uploadFile(final Context context,final String uploadUrl,final Handler handler,final String filename) {
		L.i("TAG",filename);
		if(context==null)
		{
			return;
		}
		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";

				// The message starts as a failure, so an exception or a non-200 reply still
				// reports failure.
				Message message = handler.obtainMessage();
				message.arg1 = HTTP_RETURN_FAILED;
				// Callers can tell which upload finished by comparing what with
				// uploadUrl.hashCode().
				message.what = uploadUrl.hashCode();
				int code = 200;
				try {
					URL url = new URL(uploadUrl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false); // 不允许使用缓存
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(con
							.getOutputStream());
					// Opens the single part: boundary, a header naming field file with the last
					// path segment as filename (/sdcard/a/b.jpg gives b.jpg), then a blank line
					// before the raw bytes.
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"file\";filename=\""
							+ filename.substring((filename.lastIndexOf("/") + 1),
							filename.length()) + "\"" + end);
					ds.writeBytes(end);
					FileInputStream fStream = new FileInputStream(new File(
							filename));
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}

					ds.writeBytes(end);
					// The closing boundary carries a trailing -- to mark the end of the multipart
					// body.
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					/* close streams */
					fStream.close();
					ds.flush();
					InputStream is = con.getInputStream();
					code = con.getResponseCode();
					// Only a 200 reply reads the whole body in 1024-byte chunks into a string and
					// switches arg1 to success.
					if (code == 200) {
						DataInputStream dis = new DataInputStream(is);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] chunk = new byte[1024];
						int n;
						while ((n = dis.read(chunk)) != -1) {
							bos.write(chunk, 0, n);
						}
						final byte[] data = bos.toByteArray();
						message.obj = new String(data);
						L.i("nemo","-----------"+message.obj.toString());
						message.arg1 = HTTP_RETURN_SUCCESS;
					} else {
						CustomToast.longToast(context,R.string.error);
					}
					ds.close();
				} catch (final Exception e) {
					message.arg1 = HTTP_RETURN_FAILED;
					e.printStackTrace();
				}finally{
					// Sent in finally so the handler gets a message on every path once the task
					// runs.
					handler.sendMessage(message);
				}
			}

		});
	}
}
