package com.selroria.ipcall750.proto;

/**
 * Answer codes of the server: "0" is a normal answer.
 */
public final class ErrCode {
    ErrCode() {
    }

    public static boolean isNormal(String code) {
        return "0".equals(code);
    }
}
