package com.mx.lorrenix.util;

import java.io.OutputStream;

/**
 * Runs shell commands as root through su.
 */
public class RootUtil {

    /** True when su runs a command and exits 0; false when su is missing or refuses. */
    public static boolean checkRootAccess() {
        return exec("exit 0");
    }

    /** Writes the commands to su's shell; true when it exits 0. */
    public static boolean exec(String commands) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            os.write((commands + "\nexit\n").getBytes());
            os.close();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
