/*
 * Wraps the list of tariff packages in the tariffPackage field.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class GPRSTariffPackageRsp {

    public List<GPRSTariffPackageBean> tariffPackage;
}
