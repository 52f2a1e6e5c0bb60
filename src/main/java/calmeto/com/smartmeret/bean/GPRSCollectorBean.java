/*
 * Public-field holder for one collector with its GPRS card, status and recharge dates; most values
 * are strings, stored unparsed.
 */
package calmeto.com.smartmeret.bean;

public class GPRSCollectorBean {

    public GPRSBean gprs;
    public int status;
    public int load;
    public String alias;
    public String timezone;
    public String pn;
    public String pid;
    public String datFetch;
    public String ccid;
    public String adate;     //充值时间
    public String edate;      //到期时间
    public String uid;
    /**
     * Integer rather than int, so it stays null when never set, unlike the int fields, which
     * default to 0.
     */
    public Integer gprsStatus;

    public final static int GPRS_CARD_FLOW_STATUS_NORMAL = 0;
    public final static int GPRS_CARD_FLOW_STATUS_WARNING = 1;
    public final static int GPRS_CARD_FLOW_STATUS_EXPIRED = 2;
    public final static int GPRS_CARD_FLOW_STATUS_INVALID = 3;
    public final static int GPRS_CARD_FLOW_STATUS_UNKNOWN = 4;


    /**
     * Inner, non-static class, so creating one needs an enclosing GPRSCollectorBean.
     */
    public class GPRSBean {

        public String imsi;
        public String ccid;
        public String card;
    }
}
