/*
 * Holds a status, a list of Kv entries and a unitChange flag.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class Morelinebean {

    private int status;
    private boolean unitChange;
    private List<Kv> kv;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Kv> getKv() {
        return kv;
    }

    public void setKv(List<Kv> kv) {
        this.kv = kv;
    }

    public boolean isUnitChange() {
        return unitChange;
    }

    /**
     * Takes no argument and only sets the flag to true; nothing here clears it again.
     */
    public void setUnitChange() {
        this.unitChange = true ;
    }
}
