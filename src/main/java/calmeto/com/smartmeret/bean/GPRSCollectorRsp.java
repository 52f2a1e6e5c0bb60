/*
 * One page of collectors, with page number, page size and total count.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class GPRSCollectorRsp {

    public int pagesize;
    public int total;
    public int page;

    public List<GPRSCollectorBean> collector;

}
