/*
 * Holds err, desc and a static DatBean with contact strings, which can be created without an outer
 * instance.
 */
package calmeto.com.smartmeret.bean;

public class UrgentFeedBackBean {

    public DatBean dat;
    public int err;
    public String desc;

    public static class DatBean {

        public String wechat;
        public String phoneNum;
        public String qrCodeUrl;

    }
}
