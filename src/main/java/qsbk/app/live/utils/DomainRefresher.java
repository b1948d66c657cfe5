package qsbk.app.live.utils;

import qsbk.app.core.utils.ConfigManager;

/** Keeps the live server's settings fresh while the lists show (fetched at most every 10 minutes). */
public class DomainRefresher {
    public static void refreshDomain() {
        ConfigManager.instance().updateConfigInfo(false);
    }
}
