/*
 * Public-field holder for one device's status, identifiers, type, name and four value strings,
 * with no behaviour.
 */
package calmeto.com.smartmeret.bean;

public class IgnoretypeDeviceBean {
  public int   status;
  public String pn;
  public String sn;
  public int devidecode;
  public int deviceaddr;
  public int type;
  public String name;
  public String day_gen;
  public String total_gen;
  public String day_purchs;
  public String day_slod;
}
