package com.vellenia.blelibrary.base.interfaces;

/**
 * Told once a device's notifications are enabled, so it can take commands.
 */
public interface NotificationFilsh {
    void notificationFilsh(String mac);
}
