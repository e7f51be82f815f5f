/*
 * Checks an RSA signature with SHA1withRSA: the Base64 X.509 public key is decoded into a
 * PublicKey, the signed text's bytes are fed to a verifier, and the decoded Base64 signature is
 * checked against them. A signature that does not match or cannot be used gives false, a bad key
 * spec raises IOException, and a missing algorithm raises RuntimeException.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    public static boolean verifySignature(String base64PublicKey, String signedData, String base64Signature) throws IOException {
        PublicKey publicKey;
        // Any null or empty argument gives false before any crypto work.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(base64Signature)) {
            try {
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, 0)));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IOException("Invalid key specification: " + e);
            }
            byte[] decode;
            try {
                // A signature that is not valid Base64 counts as a mismatch, not an error.
                decode = Base64.decode(base64Signature, 0);
            } catch (IllegalArgumentException unused) {
                return false;
            }
            try {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(publicKey);
                // getBytes uses the platform default charset, so non-ASCII text verifies only if
                // it was signed as the same bytes.
                signature.update(signedData.getBytes());
                return signature.verify(decode);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException unused) {
                return false;
            } catch (SignatureException unused) {
                return false;
            }
        }
        return false;
    }
}
