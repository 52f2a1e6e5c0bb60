/*
 * One page of plants, with page number, size and total, where each Plant nests a Profit and an
 * Address.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class ResultPlant {


    public int pagesize;
    public int total;
    public int page;
    public List<Plant> plant;

    /**
     * Plant, Profit and Address are inner, non-static classes, so creating any of them needs an
     * instance of the class that encloses it.
     */
    public class Plant{

        public String designCompany;
        public Address address;
        public String picBig;
        public int uid;
        public String picSmall;
        public String install;
        public String gts;
        public String name;
        public String energyYearEstimate;
        public String nominalPower;
        public int pid;
        public int status;
        /**
         * Stays null when no profit data is set.
         */
        public Profit profit;
        public class Profit {

            public String co2;
            public String coal;
            public String currency;
            public String currencyCountry;
            public String so2;
            public String unitProfit;

        }

        public class Address{

            public String village;
            /**
             * Coordinates and timezone are strings here, stored unparsed.
             */
            public String lon;
            public String town;
            public String lat;
            public String city;
            public String province;
            public String county;
            public String country;
            public String timezone;
            public String address;
        }
    }
}
