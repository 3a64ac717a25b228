package com.global.sdk.googleutil;

import android.util.Base64;

import com.gm88.gmutils.SDKLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a Google Play purchase was signed by Play: SHA1withRSA over the purchase JSON,
 * checked with the app's base64 X.509 public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns true only when the signature of signedData verifies with the key. Any missing value,
     * bad key, bad base64 or mismatch gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // All three values are required. An empty or null one fails before any decoding, so no key
        // is built.
        if (isEmpty(base64PublicKey) || isEmpty(signedData) || isEmpty(signature)) {
            SDKLog.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = generatePublicKey(base64PublicKey);
            return verify(key, signedData, signature);
        } catch (Exception e) {
            SDKLog.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws Exception {
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) throws Exception {
        byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initVerify(publicKey);
        // These must be the exact UTF-8 bytes of the JSON that was signed. Re-serialising,
        // trimming or re-encoding it changes the bytes and the check fails.
        sig.update(signedData.getBytes("UTF-8"));
        if (!sig.verify(signatureBytes)) {
            SDKLog.e(TAG, "Signature verification failed.");
            return false;
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
