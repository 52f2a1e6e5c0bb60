package com.calmeto.cpslib.listener;

/**
 * Called with the download link when the user accepts an update message.
 */
public interface IAppUpdateListener {
    /**
     * Only the link is handed over; starting the download is up to the implementation.
     */
    void update(String url);
}
