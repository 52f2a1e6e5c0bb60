/*
 * Turns a detail response into numbered pages, where each response row becomes one list of title,
 * value and unit triples stored in pageMap under its index as a string. The constructor does all
 * the work once; getDailyPageData and getPageTotal then only read pageMap, and DataDetail.getValue
 * formats each value with its unit when called.
 */
package calmeto.com.smartmeret.bean;

import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataDetailHistoryBean {

    /**
     * Keys run "0", "1", ... in reversed row order, and each value holds one row's cells paired
     * with their titles and units.
     */
    private Map<String, List<DataDetail>> pageMap = new HashMap<String, List<DataDetail>>();

    public DataDetailHistoryBean(DataDetailBeanRsp dataDetailBeanRsp) {
        // A null response leaves pageMap empty, so getDailyPageData returns null and getPageTotal
        // returns 0.
        if (dataDetailBeanRsp == null) return;
        DataDetailBeanRsp.DatBean dat = dataDetailBeanRsp.getDat();
        // Titles and units are kept in parallel lists, so cell j of every row pairs with title1
        // entry j and unit1 entry j.
        List<String> title1 = new ArrayList<String>();
        List<String> unit1 = new ArrayList<String>();
        List<DataDetailBeanRsp.DatBean.RowBean> row = null;
        if (dat != null) {
            List<DataDetailBeanRsp.DatBean.TitleBean> title = dat.getTitle();
            row = dat.getRow();

            for (int i = 0; i < title.size(); i++) {
                DataDetailBeanRsp.DatBean.TitleBean titleB = title.get(i);
                title1.add(titleB.getTitle());
                unit1.add(titleB.getUnit());
            }
        }


        if (row != null && row.size() > 0) {

            // Reverses the response's own list in place, so the last row received becomes page
            // "0"; rows A, B, C give pages 0=C, 1=B, 2=A.
            Collections.reverse(row);
            for (int i = 0; i < row.size(); i++) {

                List<DataDetail> list = new ArrayList<DataDetail>();
                DataDetailBeanRsp.DatBean.RowBean rowBean = row.get(i);
                List<String> field = rowBean.getField();
                for (int j = 0; j < field.size(); j++) {
                    list.add(new DataDetail(title1.get(j), field.get(j), unit1.get(j)));
                }
                pageMap.put(String.valueOf(i), list);
            }
        }

    }

    /**
     * Returns null when there are no pages or no page at position; with three pages, positions 0
     * to 2 return lists and 3 returns null.
     */
    public List<DataDetail> getDailyPageData(int position) {
        if (pageMap == null || pageMap.size() <= 0) return null;

        List<DataDetail> dataDetails = pageMap.get(String.valueOf(position));
        return dataDetails;
    }

    public int getPageTotal() {

        return pageMap.size();
    }

    public class DataDetail {
        String title;
        String value;
        String unit;
        public DataDetail(String title, String value,String unit){
            this.title = title;
            this.value = value;
            this.unit = unit;
        }

        public String getTitle() {
            return title;
        }

        /**
         * kWh and kW values go through Utils.unitConversion with 1 and 0 decimals, and the unit
         * shown becomes element 1 of its result. Any other unit is appended unchanged, so value
         * 230 with unit V gives 230V, and a null unit or the text null gives just 230.
         */
        public String getValue() {
            boolean ifKw;
            boolean ifkWh;
            int decimal = 0;
            String toString = "";
            if("kWh".equals(unit)) {
                ifKw = false;
                ifkWh = true;
                decimal = 1;
            }else if("kW".equals(unit)) {
                    ifKw = true;
                    ifkWh = false;
                    decimal = 0;
                }else{
                    ifKw = false;
                    ifkWh = false;
                }
            if (unit != null && !unit.equals("null")) {
                toString = unit;
            }
            String[] strings = new String[2];
            if(ifkWh || ifKw){
                strings = Utils.unitConversion(value,decimal);
                toString = strings[1];
            }else{
                strings[0] = value;
            }

            return strings[0]+toString;
        }

        @Override
        public String toString() {
            return String.format("data detail ,title:%s,value:%s,unit:%s",title,value,unit);
        }
    }
}
