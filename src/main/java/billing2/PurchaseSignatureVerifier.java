/*
 * A single shared instance does the check. It rejects empty input first, then builds the key and
 * feeds the UTF-8 bytes of the data into a verifier. It then compares them with the decoded
 * signature and logs each kind of failure differently.
 */
package billing2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's JSON against its SHA1withRSA signature with the app's Base64 X.509 public
 * key. Empty data, a key that cannot be read or a signature that does not match gives false.
 */
public final class PurchaseSignatureVerifier {
    public static final PurchaseSignatureVerifier INSTANCE = new PurchaseSignatureVerifier();

    private PurchaseSignatureVerifier() {
    }

    public boolean verify(String base64PublicKey, String signedData, String signature, LoadErrorRunnable logger) {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            // Mask 4 drops the throwable, so this warning carries none.
            LoadErrorRunnable.Companion.warn$default(logger, "PurchaseSignatureVerifier", "Purchase verification failed: missing data.", null, 4, null);
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes must equal those that were signed, so the data is encoded as UTF-8 exactly
            // as given.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            LoadErrorRunnable.Companion.warn$default(logger, "PurchaseSignatureVerifier", "Signature verification failed.", null, 4, null);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logger.error("PurchaseSignatureVerifier", "Purchase verification failed: " + e, e);
        }
        return false;
    }
}
