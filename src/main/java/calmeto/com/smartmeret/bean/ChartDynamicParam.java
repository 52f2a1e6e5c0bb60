/*
 * Holds four public string fields, e0 to e3, with no behaviour.
 */
package calmeto.com.smartmeret.bean;

public class ChartDynamicParam {
    public String	e0;
    public String	e1;
    public String	e2;
    public String	e3;
}
