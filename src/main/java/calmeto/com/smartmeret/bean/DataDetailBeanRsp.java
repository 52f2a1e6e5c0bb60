/*
 * Holds the parsed day table. The private fields have no setters and are filled from the JSON by
 * reflection; callers read err and dat.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

/**
 * Reply of queryDeviceDataOneDay: the column titles with their units, and the day's rows, each
 * with one field per title.
 */
public class DataDetailBeanRsp {

    private int err;
    private String desc;
    private DatBean dat;

    public int getErr() {
        return err;
    }

    public DatBean getDat() {
        return dat;
    }

    public static class DatBean {
        private List<TitleBean> title;
        private List<RowBean> row;

        public List<TitleBean> getTitle() {
            return title;
        }

        public List<RowBean> getRow() {
            return row;
        }

        public static class TitleBean {
            private String title;
            private String unit;

            public String getTitle() {
                return title;
            }

            public String getUnit() {
                return unit;
            }
        }

        public static class RowBean {
            /**
             * The i-th field lines up with the i-th TitleBean. Values stay as text and are not
             * converted to numbers here.
             */
            private List<String> field;

            public List<String> getField() {
                return field;
            }
        }
    }
}
