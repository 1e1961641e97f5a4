/*
 * Checks RNAppAuthenticationModule.authenticateAppSignature against a certificate installed in
 * Robolectric's package manager. The value checked is that certificate's SHA-1 as uppercase hex,
 * AES-encrypted with a key, as ReactHost.encryptedSignature builds it.
 */
package in.gov.dradetro.app;

import in.gov.dradetro.app.modules.RNAppAuthenticationModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.gov.dradetro.app.ReactHost.encryptedSignature;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RNAppAuthenticationModuleTest {

    private static final byte[] CERTIFICATE = "the app's signing certificate".getBytes();
    private static final String KEY = "0123456789abcdef";

    private RNAppAuthenticationModule module;

    @Before
    public void setUp() {
        ReactHost host = new ReactHost();
        host.installSigningCertificate(CERTIFICATE);
        module = host.module("RNAppAuthenticationModule");
    }

    @Test
    public void matchingSignatureAuthenticates() throws Exception {
        // The spaces and newline padding both arguments show that the method is expected to ignore
        // surrounding whitespace before decrypting and comparing.
        assertTrue(module.authenticateAppSignature(" " + encryptedSignature(CERTIFICATE, KEY) + "\n", KEY + " "));
    }

    @Test
    public void wrongKeyOrOtherSignatureFails() throws Exception {
        // With another 16-byte key the text does not decrypt to the right hash, and another
        // certificate's hash decrypts but does not match; both cases give false.
        assertFalse(module.authenticateAppSignature(encryptedSignature(CERTIFICATE, KEY), "fedcba9876543210"));
        assertFalse(module.authenticateAppSignature(encryptedSignature("another certificate".getBytes(), KEY), KEY));
    }
}
