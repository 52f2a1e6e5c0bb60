/*
 * Public-field holder for one plant's id, name, image, location, status and four daily value
 * strings.
 */
package calmeto.com.smartmeret.bean;

public class PlantBean {

   public int pid;
   public String name;
   public String img;
   public String locatin;
   public int status;
   public String day_pur;
   public String day_sold;
   public String day_gen;
   public String day_con;
}
