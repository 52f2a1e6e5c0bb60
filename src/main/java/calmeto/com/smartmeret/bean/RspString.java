/*
 * Response with an error code, a description and a dat typed by T.
 */
package calmeto.com.smartmeret.bean;

public class RspString<T> {
    public int err;
    public String desc;
    public T dat;
}
