/*
 * Carries an error code, a text description and a payload of type T; toString prints all three.
 */
package calmeto.com.smartmeret.utils;

public class Rsp<T> {
    public int err;
    public String desc;
    public T dat;

    @Override
    public String toString() {
        return "Rsp{" +
                "err=" + err +
                ", desc='" + desc + '\'' +
                ", dat=" + dat +
                '}';
    }
}
