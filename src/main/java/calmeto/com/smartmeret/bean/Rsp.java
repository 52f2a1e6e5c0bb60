/*
 * Response with an error code, a description and an untyped dat; toString prints all three, and a
 * null dat prints as null.
 */
package calmeto.com.smartmeret.bean;

public class Rsp {

    public int err;
    public String desc;
    public Object dat;
    
    
	@Override
	public String toString() {
		return "Rsp [err=" + err + ", desc=" + desc + ", dat=" + dat + "]";
	}
    
    
}
