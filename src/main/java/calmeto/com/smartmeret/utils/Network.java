/*
 * Runs HTTP GET, POST and multipart file uploads on background executors and reports each outcome
 * to the caller's Handler as a Message whose what is the URL's hashCode and whose arg1 is 0 on
 * success, with obj holding the response text. One shared instance owns two executors: a
 * single-thread one that runs its tasks one at a time in order, and a bounded pool for concurrent
 * requests. The start methods check their input and submit request or requestPost; on failure
 * these call themselves again on the same thread until a per-thread counter reaches 3, and only
 * then send the message. isTokenExist screens URLs before some submissions, and
 * convertFileToString is a standalone file-reading helper.
 */
package calmeto.com.smartmeret.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Network {

    /**
     * Created on the first getInstance call and then shared, with its executors, by every caller.
     */
    private static Network mNetWorkUtil;
    // 获取虚拟机可用的CPU核心数
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    // 核心池的大小（即线程池中的线程数目大于这个参数时，提交的任务会被放进任务缓存队列）
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    // 线程池最大能容忍的线程数
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    // 线程池中超过corePoolSize数目的空闲线程最大存活时间（单位：s）
    private static final int KEEP_ALIVE = 1;
    private CustomProgressDialog dialogTemp;
    // 线程池：只有一个
    private ExecutorService singleThreadExecutor;
    // 线程池：多个
    private ExecutorService threadPoolExecutor;
    // 请求失败后已重新加载的次数: one count per thread, since a request and its retries run on the
    // one pool thread that took it; back to 0 once its result is sent.
    private static final ThreadLocal<Integer> loadingCount = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            // Each thread starts with no retries counted.
            return 0;
        }
    };

    private static final int ERR_FORBIDDEN = 8;//“没有权限”的错误码

    private static final int ERR_NO_AUTH = 10;//“token 错误”返回码


    public static Network getInstance() {
        // Lazy creation: later calls return the same object, so the executors are built only once.
        if (mNetWorkUtil == null) {
            mNetWorkUtil = new Network();
        }
        // Resets only the calling thread's retry counter; a request on a pool thread keeps its own.
        loadingCount.set(0);
        return mNetWorkUtil;
    }

    public Network() {
        // The queue holds 64 waiting tasks; when it is full and all 2*CPU+1 threads are busy,
        // DiscardOldestPolicy drops the oldest queued task, whose Handler then never gets a
        // message. Threads above the core count end after 1 idle second.
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(64),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // Shared by startOneHttpRequestWithParams and uploadFile, so an upload waits behind any
        // GET already queued here.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 使用单线程池请求网络（检测TOKEN是否为空）
     */
    public synchronized void startOneHttpRequestWithParams(final Context context, final Handler handler,
            final String urlpath,boolean isNeedShowDialog, String showDialogMessage) {
        // isTokenExist returns true when the token cannot be found or is empty; the request is
        // then refused with a toast and the handler receives nothing.
        if (isTokenExist(urlpath)) {
            CustomToast.longToast(context,R.string.error);
            return;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request(context, urlpath, handler);
            }
        });
    }

    /**
     * 使用线程池请求网络（检测TOKEN是否为空）
     */
    public synchronized void startMultiHttpRequestWithParams(Context context, Handler handler, final String urlpath, boolean isNeedShowDialog, String showDialogMessage) {
        // A null context ends the call with only a log entry; no message is posted.
        if (context == null) {
            L.e("线程池Http请求操作异常，context 为null");
            return;
        }
        if (isTokenExist(urlpath)) {
            CustomToast.longToast(context,R.string.error);
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request(context, urlpath, handler);
            }
        });
    }

    /**
     * 使用线程池请求网络（不检测TOKEN是否为空）
     */
    public synchronized void startMultiHttpRequestNoCheckToken(final Context context, final Handler handler, final String urlpath, boolean isNeedShowDialog, String showDialogMessage) {
        if (context == null) {
            L.e("线程池Http请求操作异常，context 为null");
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request(context, urlpath, handler);
            }
        });
    }





    /**
     * 使用线程池请求网络(POST) 参数是字符串的那种
     */
    public synchronized void startMultiHttpRequestWithParamsPost(final Context context,
                                                                 final Handler handler,
                                                                 final String urlpath,
                                                                 final String param) {
        // Unlike the GET variants, nothing is checked here: no context test and no token test.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                requestPost(context, urlpath, param, handler);
            }
        });
    }

    /**
     * 单线程请求网络
     *
     * @param context
     * @param url
     * @param handler
     */
    public void request(Context context, String url, Handler handler) {
        HttpURLConnection httpURLConnection;
        URL urlConn = null;
        // Each call, including each retry, obtains its own message; only the call that ends the
        // retry chain sends one.
        Message message = handler.obtainMessage();
        InputStream inputStream = null;
        L.i(url);

        try {
            // arg1 starts as failure, so every path that does not reach the 200 branch is treated
            // as failed and retried from finally.
            message.arg1 = 1;
            message.what = url.hashCode();
            urlConn = new URL(url);
            httpURLConnection = (HttpURLConnection) urlConn.openConnection();
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setDoInput(true);

            // For error statuses of 400 and above HttpURLConnection throws here, so control goes
            // to a catch with arg1 still 1.
            inputStream = httpURLConnection.getInputStream();
            if (httpURLConnection.getResponseCode() == 200) {
                // 读取返回值
                BufferedReader bf = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));
                // Only the first line of the body is kept; a multi-line response is cut to that
                // line.
                message.obj = bf.readLine();
                L.i("yuqi", "-----------" + message.obj.toString());
                message.arg1 = 0;
                // 释放资源
                bf.close();
            }else if(httpURLConnection.getResponseCode() == 502){
                message.arg1 = 1;
                if(loadingCount.get()==2){
                    CustomToast.longToast(context,R.string.error);
                }
            }else if(httpURLConnection.getResponseCode() == 400){
                message.arg1 = 1;
                L.e("Data", "网络请求失败");}
            else if(httpURLConnection.getResponseCode() == 504){
                message.arg1 = 10000;
                if(loadingCount.get()==2) {
                    CustomToast.longToast(context,R.string.error);
                }
            }
            // On any non-200 path obj is still null, so this line throws and control moves to the
            // generic catch, leaving arg1 unchanged.
            L.i("msg:"+message.obj.toString());
            JSONObject jo;
            // The reply must be one JSON object; text that is not JSON throws, but arg1 is already
            // 0 by then, so it is still sent as a success.
            jo = new JSONObject(message.obj.toString());
            // optInt yields 0 when err is absent, so a reply without it passes on.
            int err = jo.optInt("err");
            // Returning still runs finally, so a 200 reply such as {"err":10} is sent with arg1 0
            // like any other success.
            if(err == 10)
            {
                // 结果统一在 finally 中处理
                return;
            }


        } catch (SocketTimeoutException e) {
            // 超时：在 finally 中重新加载
        }catch (UnknownHostException e){
            // 无法解析主机：在 finally 中重新加载
        }  catch (Exception e) {
            e.printStackTrace();
            if("plantCarousel".contains(url)){
                while (true){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } finally {
            // The stream is closed before the retry decision, so a nested retry does not keep the
            // previous stream open.
            if(inputStream !=null){
                try{
                    inputStream.close();
                    inputStream = null;
                }catch (IOException e){
                    e.printStackTrace();
                }

            }


            // 请求失败且重新加载未满3次时重新请求，否则发送结果
            if (message.arg1 == 0 || loadingCount.get() >= 3) {
                handler.sendMessage(message);
                loadingCount.set(0);
            } else {
                loadingCount.set(loadingCount.get() + 1);
                L.e("重新加载加载数据》》》》》》》》》》》》：" + loadingCount.get() + "---------------url:" + url);

                Utils.showDialogSilently(dialogTemp);
                // The retry runs synchronously on this same thread with no delay, nesting one
                // stack frame per attempt.
                request(context, url, handler);
            }
            // Runs in every frame as the recursion unwinds, so with retries it is called once per
            // attempt.
            Utils.dimissDialogSilently(dialogTemp);
        }

    }

    /**
     * POST 请求网络
     */
    public void requestPost(Context context, String url, String bodyJson, Handler handler) {
        HttpURLConnection httpURLConnection;
        URL urlConn = null;
        // Same message, retry and send rules as request, except that 502 and 504 replies show no
        // toast.
        Message message = handler.obtainMessage();
        InputStream inputStream = null;
        L.i(url);
        try {
            message.arg1 = 1;
            message.what = url.hashCode();
            urlConn = new URL(url);
            httpURLConnection = (HttpURLConnection) urlConn.openConnection();
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            // The length is counted from getBytes() with the platform charset, the same bytes
            // written below, so header and body agree.
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(bodyJson.getBytes().length));
            httpURLConnection.setDoInput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            // The body is sent as given; the caller must already have encoded it in the form the
            // server expects.
            os.write(bodyJson.getBytes());

            inputStream = httpURLConnection.getInputStream();
            if (httpURLConnection.getResponseCode() == 200) {
                // 读取返回值
                BufferedReader bf = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));
                message.obj = bf.readLine();
                L.i("yuqi", "-----------" + message.obj.toString());
                message.arg1 = 0;
                // 释放资源
                bf.close();
            }else if(httpURLConnection.getResponseCode() == 502){
                message.arg1 = 1;
            }else if(httpURLConnection.getResponseCode() == 400){
                message.arg1 = 1;
                L.e("Data", "网络请求失败");}
            else if(httpURLConnection.getResponseCode() == 504){
                message.arg1 = 10000;
            }
            L.i("msg:"+message.obj.toString());
            JSONObject jo;
            jo = new JSONObject(message.obj.toString());
            int err = jo.optInt("err");
            if(err == 10)
            {
                // 结果统一在 finally 中处理
                return;
            }


        } catch (SocketTimeoutException e) {
            // 超时：在 finally 中重新加载
        }catch (UnknownHostException e){
            // 无法解析主机：在 finally 中重新加载
        }  catch (Exception e) {
            e.printStackTrace();
            if("plantCarousel".contains(url)){
                while (true){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } finally {
            if(inputStream !=null){
                try{
                    inputStream.close();
                    inputStream = null;
                }catch (IOException e){
                    e.printStackTrace();
                }

            }


            // 请求失败且重新加载未满3次时重新请求，否则发送结果
            if (message.arg1 == 0 || loadingCount.get() >= 3) {
                handler.sendMessage(message);
                loadingCount.set(0);
            } else {
                loadingCount.set(loadingCount.get() + 1);
                L.e("重新加载加载数据》》》》》》》》》》》》：" + loadingCount.get() + "---------------url:" + url);

                Utils.showDialogSilently(dialogTemp);
                // Each retry resends the same body on a new connection.
                requestPost(context, url, bodyJson, handler);
            }
            Utils.dimissDialogSilently(dialogTemp);
        }
    }



    /**
     * 上传文件到服务器上
     */
    public void uploadFile(final Context context, final String uploadUrl, final Handler handler, final String filename) {
        L.i("TAG",uploadUrl);
        L.i("TAG",filename);

        // A null context returns before anything is queued, so the handler gets no message.
        if (context == null) {
            return;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.arg1 = 1;
                // Upload results, success or failure, carry the URL hash in what.
                message.what = uploadUrl.hashCode();
                String end = "\r\n";
                String twoHyphens = "--";
                // The boundary is fixed, so file content that contains this delimiter line would
                // end the part early.
                String boundary = "*****";

                try {
                    URL url = new URL(uploadUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    // 允许输入流
                    httpURLConnection.setDoInput(true);
                    // 允许输出流
                    httpURLConnection.setDoOutput(true);
                    // 不允许使用缓存
                    httpURLConnection.setUseCaches(false);
                    // 请求方式
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection",
                            "Keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    // 设置编码格式
                    httpURLConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;" + "boundary=" + boundary);
                    // 获得输出流
                    DataOutputStream dos = new DataOutputStream(
                            httpURLConnection.getOutputStream());
                    // 构建表单字段内容
                    dos.writeBytes(twoHyphens + boundary + end);
                    // Only the part after the last "/" is sent as the file name:
                    // "/sdcard/a/photo.jpg" becomes "photo.jpg"; a name with no "/" gives
                    // lastIndexOf -1 and is sent whole.
                    dos
                            .writeBytes("Content-Disposition: form-data; name=\"file\";"
                                    + "filename=\""
                                    + filename.substring(
                                    filename.lastIndexOf("/") + 1,
                                    filename.length()) + "\"" + end);
                    // 换行
                    dos.writeBytes(end);
                    // 从文件读取数据至缓冲区
                    FileInputStream fis = new FileInputStream(new File(filename));
                    // The same buffer is reused below to read the server's reply.
                    final byte[] buffer = new byte[1024];
                    int count = 0;
                    // 循环读取缓冲区数据
                    while ((count = fis.read(buffer)) != -1) {
                        // 写入output流
                        dos.write(buffer, 0, count);
                    }
                    // 写入分隔实线以示文件内容结束
                    dos.writeBytes(end);
                    // 数据结束标志
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    fis.close();
                    dos.flush();
                    // 打开到工程服务端的输入流，并提取内容
                    InputStream is = httpURLConnection.getInputStream();
                    int response_code = httpURLConnection.getResponseCode();
                    // A non-200 status shows a toast and still sends the message with arg1 1.
                    if (response_code == 200) {
                        // The response is read until the end of the stream, so a reply without
                        // a Content-Length header is read in full as well.
                        DataInputStream dis = new DataInputStream(is);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int n;
                        while ((n = dis.read(buffer)) != -1) {
                            bos.write(buffer, 0, n);
                        }
                        // Decoded with the platform default charset.
                        String str = new String(bos.toByteArray());
                        message.obj = str;
                        L.i("yuqi", "-----------" + message.obj.toString());
                        message.arg1 = 0;
                    }else{
                        CustomToast.longToast(context,R.string.error);
                    }
                    dos.close();

                } catch (Exception e) {
                    // Any failure, including a missing local file, is reported once as arg1 1;
                    // uploads are never retried.
                    message.arg1 = 1;
                    e.printStackTrace();
                } finally {
                    // Exactly one message is sent per upload, whatever the outcome.
                    handler.sendMessage(message);
                }
            }
        });
    }


    // 文件转字符串
    public static String convertFileToString(File filePath) {
        // Returns null for a missing file, as distinct from the empty string returned for an empty
        // one.
        if (!filePath.exists())
            return null;
        StringBuffer msg = new StringBuffer();
        String line = "";
        try {
            FileInputStream fis = new FileInputStream(filePath);
            // Read with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(inputStreamReader);
            int i = 0;
            while ((line = br.readLine()) != null) {
                // Lines are joined with "\r\n" and the last line gets no line break: "a\nb\n"
                // becomes "a\r\nb".
                if (i != 0) {
                    line = "\r\n" + line;
                    msg.append(line);
                } else {
                    msg.append(line);
                }
                i++;
            }
            br.close();
            inputStreamReader.close();
        } catch (FileNotFoundException e) {
            // After a read error the text gathered so far is still returned, possibly empty.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return msg.toString();
    }

    /**
     * 检测TOKEN值是否为空，从url中截取token
     */
    public static boolean isTokenExist(String url) {
        if (url == null || url.length() <= 0) {
            L.e("token检测失败：" + url);
            return true;
        }
        // The token must follow "&token=", so a URL with "?token=" as its first parameter is
        // rejected.
        if (url.indexOf("&token=") < 0) {
            L.e("token检测失败：" + url);
            return true;
        }

        String token = "";
        try {
            // The token runs up to "&action": "...&token=abc&action=x" gives "abc". Without
            // "&action", or with it placed before the token, substring throws and the method
            // returns true.
            token = url.substring(url.indexOf("&token=") + "&token=".length(),
                    url.indexOf("&action"));
        } catch (Exception e) {
            e.printStackTrace();
            L.e("token检测失败：" + url);
            return true;
        }
        // token is never null at this point; only the empty case, as in "&token=&action", matters.
        if (token == null || token.length() == 0) {
            L.e("token检测失败：" + url);
            return true;
        }
        return false;
    }

}
