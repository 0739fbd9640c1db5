package org.OpenUDID;

import java.util.UUID;

/** Stand-in for the OpenUDID library: a random device id, made once. */
public class OpenUDIDManager {
    public static String m_strIDFA = "";
    private static String sOpenUDID;

    /**
     * A new id is made for each process; the real library keeps the id it creates across runs.
     */
    public static synchronized String getDeviceOpenUDID() {
        if (sOpenUDID == null) {
            sOpenUDID = UUID.randomUUID().toString().replace("-", "");
        }
        return sOpenUDID;
    }
}
