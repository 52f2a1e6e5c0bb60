package calmeto.com.smartmeret.utils;

/**
 * Shared keys and values: the map pickers' result extras, the alarm date ranges chosen in
 * AlarmsetdateAct (for all plants and for one plant), and the file provider's authority.
 */
public class ConstantData {
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";
    public static final String LA = "latitude";
    public static final String LO = "longitude";

    /**
     * These are not final: one screen sets them and others read them. They last only as long as
     * the process.
     */
    public static String Starttime = "";
    public static String Endtime = "";
    public static String PlantStarttime = "";
    public static String PlantEndtime = "";

    /**
     * This must match the authority the provider is declared with, or FileProvider.getUriForFile
     * fails.
     */
    public static final String FILE_PROVIDER_PARAM = "calmeto.com.smartmeret.fileprovider";
}
