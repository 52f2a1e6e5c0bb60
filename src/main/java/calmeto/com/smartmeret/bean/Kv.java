package calmeto.com.smartmeret.bean;

/**
 * A key and a value, such as a chart point (time, value); ordered by the value as a number.
 */
public class Kv implements Comparable<Kv> {
    private String key;
    private String val;

    public Kv() {
    }

    public Kv(String key, String val) {
        this.key = key;
        this.val = val;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public int compareTo(Kv other) {
        // Values that are not numbers count as 0, so "abc" and "0" compare equal. This ordering
        // does not agree with equals.
        return Double.compare(number(val), number(other.val));
    }

    private static double number(String s) {
        try {
            // A null value throws NullPointerException, which is caught below like a format error.
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
