/*
 * Converts between the JSON text and the payload string. Encrypting takes the UTF-8 bytes, runs
 * the cipher and then Base64-encodes the result. Decrypting runs the same steps in reverse order
 * with the same key.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.codes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The statistics protocol's payload encoding: AES (ECB, PKCS5 padding) under the protocol key,
 * then Base64 without line breaks. The server uses the same key both ways.
 */
public class CryptoUtil {

    private static final byte[] KEY = "vc.protocol.key!".getBytes(StandardCharsets.UTF_8);

    private static byte[] run(int mode, byte[] data) throws Exception {
        // Each call gets a new Cipher because Cipher objects are not thread-safe, and posts run on
        // worker threads.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }

    public static String encrypt(String text) throws Exception {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not valid Base64, or when the padding check fails after decryption,
     * for example on text encrypted under another key.
     */
    public static String decrypt(String text) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
