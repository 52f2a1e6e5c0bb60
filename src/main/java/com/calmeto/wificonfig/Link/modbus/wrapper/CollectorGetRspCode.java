/*
 * Integer result codes for reading a collector parameter: 0 for success, 1 for failure.
 */
package com.calmeto.wificonfig.Link.modbus.wrapper;

public class CollectorGetRspCode {
    /** 参数值获取失败 */
    public static final int PARAM_VALUE_GET_ERROR = 1;

    /** 参数值获取成功 */
    public static final int PARAM_VALUE_GET_SUCCESS = 0;
}
