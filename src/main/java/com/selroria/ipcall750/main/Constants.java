package com.selroria.ipcall750.main;

/**
 * Broadcast actions shared by the screens.
 */
public final class Constants {
    Constants() {
    }

    public static final String DIAL_TITLT_ANIM_OPEN = "com.selroria.dial.title.open";
    public static final String DIAL_TITLT_ANIM_CLOSE = "com.selroria.dial.title.close";
}
