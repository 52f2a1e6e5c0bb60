package calmeto.com.smartmeret.bean;

/**
 * queryUsrBindMobileStatus's dat: whether the account has a phone bound.
 */
public class PhoneBindStatusRsp {
    /**
     * False when the reply leaves it out.
     */
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
