/*
 * Wraps the list of control fields in a single public field named field.
 */
package calmeto.com.smartmeret.bean;

import java.util.List;

public class DeviceCtrlFieldsRsp{

    public List<DeviceCtrlFieldBean> field;

}
