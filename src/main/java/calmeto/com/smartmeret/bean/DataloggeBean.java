/*
 * Public-field holder for counts, identifiers and a name, with no behaviour; ints default to 0.
 */
package calmeto.com.smartmeret.bean;

public class DataloggeBean {
   public int allsum;
   public int anmoresum;
   public int unlinesum;
   public int status;
   public String sn;
   public String pn;
   public int devcicecode;
   public int deviceaddr;
   public String name;
}
