/*
 * Public-field holder for one recharge order; channel and status are plain ints, and nothing
 * checks that they hold a listed value.
 */
package calmeto.com.smartmeret.bean;

public class RechargeOrderBean {

    public int channel;  // 1 线上充值  2:为线下充值
    public String gts;
    public String amount;
    /**
     * months is a long, unlike the int fields.
     */
    public long months;
    public String rechargeUid;
    public String imsi;
    public int status;
    public String uid;
    public String orderno;
    public String pn;
    public String ccid;
    public String card;


    public final static int RECHARGE_STATUS_NOT_PAY = 0;    //未缴费
    public final static int RECHARGE_STATUS_PAY = 1;    //已缴费
    public final static int RECHARGE_STATUS_SUCCESS = 2;    //缴费成功
    public final static int RECHARGE_STATUS_FAILED = 3;    //缴费失败
}
