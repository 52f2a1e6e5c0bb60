package com.calmeto.cpslib.listener;

/**
 * What the app does when the user follows a CPS message.
 */
public interface ICpsCallbackListener {
    void openWebLink(String url);

    /**
     * Only the link is handed over; downloading and installing are up to the implementation.
     */
    void startUpgrade(String downloadUrl);

    void startWeChart(String appId, String appInfo);
}
