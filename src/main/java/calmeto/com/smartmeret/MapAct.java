package calmeto.com.smartmeret;

/**
 * The map of all plants opened for the zh-CN language: the same screen as AllolantGoogleMapAct.
 */
public class MapAct extends AllolantGoogleMapAct {
}
