/*
 * Pairs a unit string with a list of Kv entries and has no behaviour.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class ChartDealBean {

    public String unit;
    public List<Kv> list;

}
