/*
 * Holds a total count and a list of Plant entries, each with name, picture, position, status and
 * value strings.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class Meterplantbean {

    public int total;
    public List<Plant> plant;

    public class Plant{
        public String picBig;
        public String plantName;
        public int pid;
        /**
         * Boxed Double, so these stay null when unset rather than 0.
         */
        public Double lat;
        public Double lon;
        public int status;
        public String address;
        public String energy_today;
        public String daily_consumed;
        public String daily_sold;
        public String daily_purchased;
    }
}
