/*
 * Holds one device record as private fields with plain getters and setters and no other behaviour.
 * Each setter stores its argument as given without checks, so getters return the last value set,
 * or 0 or null when none was.
 */
package calmeto.com.smartmeret.bean;

/**
 * 逆变器
 */

public class NibainqiBean {

    /**
     * deviceaddar, status and decvicecode are ints; the other fields are kept as text with no
     * parsing here, so a value such as dayfdl comes back exactly as it was set.
     */
    private int deviceaddar;
    private String edpower;
    private String dayfdl;
    private int status;
    private String name;
    private String pn;
    private String simperpower;
    private String dataParam;
    private String sn;
    private String totalfdl;
    private int decvicecode;

    public String getSn() {
        return sn;
    }

    public int getDeviceaddar() {
        return deviceaddar;
    }

    public void setDeviceaddar(int deviceaddar) {
        this.deviceaddar = deviceaddar;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getDecvicecode() {
        return decvicecode;
    }

    public void setDecvicecode(int decvicecode) {
        this.decvicecode = decvicecode;
    }

    public String getEdpower() {
        return edpower;
    }

    public void setEdpower(String edpower) {
        this.edpower = edpower;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getSimperpower() {
        return simperpower;
    }

    public void setSimperpower(String simperpower) {
        this.simperpower = simperpower;
    }

    public String getDayfdl() {
        return dayfdl;
    }

    public void setDayfdl(String dayfdl) {
        this.dayfdl = dayfdl;
    }

    public String getTotalfdl() {
        return totalfdl;
    }

    public void setTotalfdl(String totalfdl) {
        this.totalfdl = totalfdl;
    }

    /**
     * dataParam is stored and returned as one raw string; nothing here splits or parses it.
     */
    public String getDataParam() {
        return dataParam;
    }

    public void setDataParam(String dataParam) {
        this.dataParam = dataParam;
    }
}
