/*
 * Holds orderno, amount and recharge strings, with no behaviour.
 */
package calmeto.com.smartmeret.bean;

public class GPRSRechargeRsp {

    public String orderno;
    public String amount;
    public String recharge;
}
