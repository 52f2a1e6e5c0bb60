/*
 * Integer codes that identify collector and device parameters in get and set requests. The values
 * are not contiguous and are grouped into collector parameters and device parameters. The notes on
 * each item mark which ones are read-only and which are write-only.
 */
package com.calmeto.wificonfig.Link.modbus.wrapper;

/**
 * Every value fits in one signed byte, the largest being 48, which matches the byte code taken by
 * LinkSetCollectorReq.
 */
public class CollectorParam {

    //====== 网管参数 ======
    public static final int RESERVED = 0;

    /** - 网管类型【只读】 */
    public static final int DEFAULT_COLLECTOR_CATOGRY = 1;

    /** - 网管序列号【只读】 */
    public static final int DEFAULT_PARAM_SERIAL_NUMBER = 2;

    /** - 协议版本【只读】 */
    public static final int DEFAULT_PROTO_VERSION = 4;

    /** - 软件版本【只读】 */
    public static final int DEFAULT_ROM_VERSION = 5;

    /** - 硬件版本【只读】 */
    public static final int DEFAULT_HARDWARE_VERSION = 6;

    /** - 生产日期【只读】 */
    public static final int DEFAULT_PRODUCTION_DATE = 7;

    /** - 网管在线数量【只读】 */
    public static final int DEFAULT_ONLINE_COUNT = 11;

    /** - 特殊网管指令 */
    public static final int SPECIAL_COLLECT_FREQUENCY = 13;

    /** - 本地静态IP地址 */
    public static final int SPECIAL_LOCAL_IP_ADDRESS = 16;

    /** - 串口波特率 */
    public static final int SPECIAL_SERIAL_PORT_BAUDRATE = 34;

    //====== 设备参数 ======
    /** - 系统设定 CFC模块的功能与特性设定 DWORD */
    public static final int SYSTEM_SETTING = 29;


    /** - 连接路由器SSID  【只写】WIFI必需，ASCii字串 */
    public static final int CONNECT_ROUTER_SSID = 41;

    /** - 连接路由器密码   【只写】WIFI必需，ASCII字串 */
    public static final int CONNECT_ROUTER_PASSWORD = 43;


    /** - 设置网管SSID  【只写】 */
    public static final int SET_COLLECTOR_SSID = 46;

    /** - 发起一次网管连接测试动作 */
    public static final int CONNECT_TEST = 48;

}
