/*
 * Public-field holder for one list entry with two value strings, status, identifiers and a name.
 */
package calmeto.com.smartmeret.bean;

public class MeterlistBean {
   public String day_purchs;
   public String day_slod;
   public int status;
   public String pn;
   public String sn;
   public int devidecode;
   public int deviceaddr;
   public String name;
}
