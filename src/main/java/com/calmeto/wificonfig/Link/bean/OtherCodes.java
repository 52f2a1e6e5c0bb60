package com.calmeto.wificonfig.Link.bean;

import java.util.List;
import java.util.Map;

/**
 * The named tables of a protocol file that items refer to: enumerations (ProRoot.enumerationStr),
 * choices (ProRoot.stepEnumeration) and sub-models, the items a value holds (ProRoot.subModels).
 */
public class OtherCodes {
    public Map<String, EnumerationString> enumerations;
    /**
     * Found by the name an item gives in stepEnumeration.
     */
    public Map<String, List<StepEnumernation>> stepEnumerations;
    /**
     * Found by the name an item gives in subModels.
     */
    public Map<String, List<ProRoot>> subModels;
}
