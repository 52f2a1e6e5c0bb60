package calmeto.com.smartmeret;

/**
 * The address picker opened for the zh-CN language: the same screen and result contract as
 * GMapActivity (add mode hands the point and its address to AddPlantAct, ADD_RETRY_CHOOSE_ADDRESS
 * returns them as the result, "address" with "pid" saves them on the plant).
 */
public class AddPlantGdMApAct extends GMapActivity {
}
