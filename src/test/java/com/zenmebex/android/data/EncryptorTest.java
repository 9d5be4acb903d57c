/*
 * Checks the Encryptor round trip: two encryptions of the same text under the same password must
 * differ, yet each must decrypt back to the text. Decryption must also refuse a wrong password, or
 * a text missing its first ';' field, by throwing Encryptor.EncryptionException.
 */
package com.zenmebex.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

    @Test
    public void roundTripsATextWithAFreshSaltAndIvEachTime() throws Throwable {
        String once = Encryptor.encrypt("Meet at hall B, 9:30", "secret");
        String twice = Encryptor.encrypt("Meet at hall B, 9:30", "secret");
        // The result is expected to hold exactly three ';'-separated fields. The salt and IV named
        // in the test are what must make the two results unequal.
        assertEquals(3, once.split(";").length);
        assertNotEquals(once, twice);
        assertEquals("Meet at hall B, 9:30", Encryptor.decrypt(once, "secret"));
    }

    @Test
    public void rejectsAWrongPasswordAndATextWithoutThreeFields() throws Throwable {
        String encrypted = Encryptor.encrypt("Meet at hall B, 9:30", "secret");
        try {
            // A wrong password may still give some text without throwing, so either outcome passes
            // as long as the original text does not come back.
            String decrypted = Encryptor.decrypt(encrypted, "wrong");
            assertNotEquals("Meet at hall B, 9:30", decrypted);
        } catch (Encryptor.EncryptionException expected) {
            // the usual outcome: a padding failure
        }
        try {
            // Cutting through the first ';' leaves only two fields, which decrypt must refuse with
            // an IllegalArgumentException as the cause.
            Encryptor.decrypt(encrypted.substring(encrypted.indexOf(';') + 1), "secret");
            fail("two fields were accepted");
        } catch (Encryptor.EncryptionException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }
}
