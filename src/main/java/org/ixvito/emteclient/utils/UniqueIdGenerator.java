/*
 * Builds a random 15-character identifier. A fresh random UUID string is MD5-hashed, the digest is
 * written as 32 lowercase hex digits, and the first 15 of them are upper-cased.
 */
package org.ixvito.emteclient.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class UniqueIdGenerator {

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    private static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The UUID text is plain ASCII hex and hyphens, so the default-charset bytes are the
            // same in practice.
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // %02x pads each byte to two digits and treats it as unsigned, so 16 bytes give
                // exactly 32 characters; byte -1 becomes ff.
                hexString.append(String.format("%02x", aMessageDigest));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String generateUniqueID15() {
        String uuid = generateUUID();
        String md5Hash = md5(uuid);
        // Keeps 60 of the 128 hash bits; the result holds only 0-9 and A-F.
        return md5Hash.substring(0, 15).toUpperCase();
    }
}
