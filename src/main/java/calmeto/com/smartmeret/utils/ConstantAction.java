package calmeto.com.smartmeret.utils;

/**
 * Codes posted on the EventBus as MessageEvent: the outcome of the update check.
 */
public class ConstantAction {
    /**
     * The values must stay distinct, because receivers tell the outcomes apart by them.
     */
    public static final int UPDATE_REQUEST_FAILED = 1001;
    public static final int UPDATE_REQUEST_NEW_VERSION = 1002;
}
