/*
 * A plain holder for one energy-analysis row: a title, plus money and kwh kept as strings.
 */
package calmeto.com.smartmeret.adapter;

public class EnergyanalysisBean {
    public String title;
    public String money , kwh ;
}
