/*
 * Public-field holder for one list entry with status, identifiers, name and two value strings.
 */
package calmeto.com.smartmeret.bean;

public class InverterlistBean {
   public int status;
   public String sn;
   public String pn;
   public int devicecode;
   public int deviceaddr;
   public String name;
   public String day_gen;
   public String total_gen;
}
