/*
 * One page of recharge orders, with page number, page size and total.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class RechargeHistoryRsp {

    public int pagesize;
    public int total;
    public int page;
    public List<RechargeOrderBean> order;

}
