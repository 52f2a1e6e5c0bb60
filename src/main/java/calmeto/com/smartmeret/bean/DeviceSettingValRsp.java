/*
 * Response with an error code, a description and one id, name and val entry in dat.
 */
package calmeto.com.smartmeret.bean;

public class DeviceSettingValRsp {

    public int err;
    public String desc;
    public DatBean dat;

    public static class DatBean {

        public String id;
        public String name;
        public String val;
    }
}
