package com.selroria.ipcall750.main;

/**
 * Debug switches; all off in the shipped app.
 */
public final class Debugs {
    Debugs() {
    }

    /** Always show the guide pages. */
    public static boolean guide() {
        return false;
    }

    /** Always start the registration. */
    public static boolean register() {
        return false;
    }

    /** Always run the number fetch. */
    public static boolean getNum() {
        return false;
    }
}
