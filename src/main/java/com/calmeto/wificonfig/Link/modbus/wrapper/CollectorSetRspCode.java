package com.calmeto.wificonfig.Link.modbus.wrapper;

/** 网管参数配置响应代码 */
public class CollectorSetRspCode {
    /** - 网管参数设置成功 */
    public static final int PARAM_VALUE_SET_SUCCESS = 0;

    /** - 网管参数设置非法 （不在指定范围内） */
    public static final int PARAM_VALUE_SET_ILLEGAL = 1;

    /** - 网管设置拒绝（该网管指令长时间不活动已被禁用） */
    public static final int PARAM_VALUE_SET_DENIED = 2;

    /** - 网管不支持此配置参数 */
    public static final int PARAM_VALUE_SET_NOT_SUPPORT = 3;
}
