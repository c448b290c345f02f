/*
 * Maps lists of indices onto one fixed character table to produce the three strings that
 * ServerRequestManager puts in every statistics form. Two of them are field names and one is the
 * signature value.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.codes;

/**
 * The statistics protocol's field names and signature, built at run time from one code table.
 */
public class CodeTable {

    private static final String TABLE = "abcdefghijklmnopqrstuvwxyz_";

    /**
     * Each code is an index into TABLE. Any index outside 0 to 26 makes charAt throw
     * StringIndexOutOfBoundsException, so every builder below must keep its codes in that range.
     */
    private static String build(int... codes) {
        StringBuilder sb = new StringBuilder();
        for (int code : codes) {
            sb.append(TABLE.charAt(code));
        }
        return sb.toString();
    }

    // name of the signature field
    public static String buildFourCharKey() {
        return build(18, 8, 6, 13);
    }

    // value of the signature field: the app prefix, then the key
    public static String buildPrefixedKey() {
        return build(21, 5, 26) + build(10, 4, 24);
    }

    // name of the field carrying the encrypted JSON
    public static String buildTenCharKey() {
        return build(15, 0, 24, 11, 14, 0, 3, 26, 21, 2);
    }
}
