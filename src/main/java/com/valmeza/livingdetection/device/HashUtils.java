/*
 * Hashes a byte array with the named MessageDigest algorithm, taking a new digest object per call
 * so no state is shared. The enum holds the algorithm names it is called with, and an unknown name
 * throws NoSuchAlgorithmException.
 */
package com.valmeza.livingdetection.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public enum HashAlgorithm {
        MD5("MD5");

        private final String algorithm;

        HashAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        public String getAlgorithm() {
            return algorithm;
        }
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
