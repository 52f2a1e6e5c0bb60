/*
 * Public-field holder for one alarm record with no behaviour; numeric fields default to 0 and
 * isclear to false.
 */
package calmeto.com.smartmeret.bean;

public class AlarmBean {

    public String calias;
    public String desc;
    public int devaddr;
    public String code;
    public String id;
    public int devcode;
    public boolean isclear;
    public String gts;
    public String pn;
    public int pid;
    public int uid;
    public int status;
    public String sn;
}
