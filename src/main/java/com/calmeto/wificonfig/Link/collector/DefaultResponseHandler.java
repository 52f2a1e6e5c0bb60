/*
 * Turns Collector.ResponseHandler callbacks into android Handler messages so the Handler's thread
 * processes the results. A non-null reply is posted as what with the ModBusMsg in obj. A null
 * reply is posted as errorWhat. Both carry the error code in arg1.
 */
package com.calmeto.wificonfig.Link.collector;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calmeto.wificonfig.Link.modbus.ModBusMsg;

public class DefaultResponseHandler implements Collector.ResponseHandler {

    private static final String TAG = "com.calmeto.modbus.indep.DefaultResponseHandler";

    private Handler mHandler;
    private int what;
    private int errorWhat;

    /**
     * 异步获取数据
     *
     * @param what      响应数据
     * @param errorWhat 错误响应信息
     * @param mHandler  处理器对象
     */
    public DefaultResponseHandler(int what, int errorWhat, Handler mHandler) {
        this.what = what;
        this.mHandler = mHandler;
        this.errorWhat = errorWhat;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onHandle(ModBusMsg resp, int errorCode) {
        Log.e(TAG, String.format("what=%d;resp=%s,errorCode=%d", what, resp + "", errorCode));
        // The branch depends only on whether a reply is present, not on errorCode.
        if (resp != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = errorCode;
            msg.obj = resp;
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = errorWhat;
            msg.arg1 = errorCode;
            mHandler.sendMessage(msg);
        }
    }

}
