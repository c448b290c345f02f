/*
 * Reads device build information: a manufacturer check, and a ROM version parsed from a system
 * property that getSystemProperty fetches by running the getprop command.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {
    public static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * 获取 EMUI 版本
     */
    public static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            // Keeps the text after the first underscore, or the whole string when there is none
            // (indexOf gives -1), e.g. "abc_2.5" parses to 2.5; a null property or non-numeric
            // text falls back to 4.0.
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            return Double.parseDouble(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4.0;
    }

    /**
     * get a system property via getprop
     */
    private static String getSystemProperty(String propName) {
        // Returns the first line of getprop output, or null if the command cannot be started or
        // read.
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

}
