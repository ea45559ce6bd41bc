package com.tellelin.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the values the app sends instead of plain text (passwords, request timestamps).
 */
public class EncryptionManager {
    private static EncryptionManager mInstance;

    public static EncryptionManager getInstance() {
        if (mInstance == null) {
            mInstance = new EncryptionManager();
        }
        return mInstance;
    }

    // SHA-256 of the UTF-8 bytes, as lowercase hex.
    public String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
