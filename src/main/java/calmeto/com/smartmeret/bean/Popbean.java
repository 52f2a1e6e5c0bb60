package calmeto.com.smartmeret.bean;

/**
 * An item of SpinerPopWindow's list shown by its name.
 */
public class Popbean {
    /**
     * Text shown for the item in the list. It is null when not set.
     */
    private String name;

    public String getName() {
        return name;
    }
}
