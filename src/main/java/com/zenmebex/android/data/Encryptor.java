/*
 * Encrypts and decrypts strings with a password. encrypt draws a random 8-byte salt and derives a
 * 256-bit AES key from the password and salt with the PKCS#5 v2 generator. It then encrypts the
 * UTF-8 bytes in CBC mode with a random IV and joins salt, IV and ciphertext as Base64 separated
 * by ";". decrypt splits that string, derives the key again from the stored salt and reverses the
 * steps, and both public methods wrap any failure in EncryptionException.
 */
package com.zenmebex.android.data;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class Encryptor {
   final static String DELIMITER = ";";
   final static int KEY_LENGTH = 256; // 128, 192, 256
   final static int ITERATION_COUNT = 1000;
   final static String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
   static SecureRandom random;
   static int SALT_LENGTH = 8;

   static {
      // The provider is added once, at class load, before any method can run.
      Security.addProvider(new BouncyCastleProvider());
      random = new SecureRandom();
   }

   /**
    * Because this extends Throwable rather than Exception, a catch of Exception does not catch it,
    * so callers must catch it by name or as Throwable.
    */
   public static final class EncryptionException extends Throwable {
      EncryptionException(Throwable cause) {
         super(cause);
      }
   }

   public static String encrypt(String plaintext, String password) throws EncryptionException {
      try {
         // A new salt and IV on each call mean the same plaintext and password give a different
         // string every time.
         byte[] salt = getRandomBytes(SALT_LENGTH);
         SecretKey key = deriveKey(password, salt);

         Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
         byte[] iv = getRandomBytes(cipher.getBlockSize());
         IvParameterSpec ivParams = new IvParameterSpec(iv);
         cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
         // PKCS5 padding rounds up to the next 16-byte block: 5 bytes become 16, and exactly 16
         // bytes become 32.
         byte[] ciphertext = cipher.doFinal(plaintext.getBytes("UTF-8"));

         // With an 8-byte salt and a 16-byte IV, the first two fields are 12 and 24 Base64
         // characters long.
         return salt != null ? String.format("%s%s%s%s%s", toBase64(salt), DELIMITER, toBase64(iv), DELIMITER, toBase64(ciphertext)) : String.format("%s%s%s", toBase64(iv), DELIMITER, toBase64(ciphertext));
      } catch (Throwable t) {
         throw new EncryptionException(t);
      }
   }

   public static String toBase64(byte[] bytes) {
      return Base64.encodeToString(bytes, Base64.NO_WRAP);
   }

   public static byte[] fromBase64(String base64) {
      return Base64.decode(base64, Base64.NO_WRAP);
   }

   public static String decrypt(String ciphertext, String password) throws EncryptionException {
      try {
         String[] fields = ciphertext.split(DELIMITER);
         // ";" is not in the Base64 alphabet, so a well-formed string splits into exactly three
         // fields.
         if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
         }
         byte[] salt = fromBase64(fields[0]);
         byte[] iv = fromBase64(fields[1]);
         byte[] cipherBytes = fromBase64(fields[2]);
         SecretKey key = deriveKey(password, salt);
         return decrypt(cipherBytes, key, iv);
      } catch (Throwable t) {
         throw new EncryptionException(t);
      }
   }

   /**
    * This needs the same key and IV that were used to encrypt; a wrong password usually fails the
    * padding check with BadPaddingException.
    */
   static String decrypt(byte[] cipherBytes, SecretKey key, byte[] iv) throws EncryptionException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
      Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
      IvParameterSpec ivParams = new IvParameterSpec(iv);
      cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
      byte[] plaintext = cipher.doFinal(cipherBytes);
      return new String(plaintext, "UTF-8");
   }

   static SecretKey deriveKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
      PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();
      // The same password and salt always yield the same key, which is why the salt is stored with
      // the ciphertext; a KEY_LENGTH in bits gives a 32-byte key.
      generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()), salt, ITERATION_COUNT);
      KeyParameter params = (KeyParameter) generator.generateDerivedParameters(KEY_LENGTH);
      byte[] keyBytes = params.getKey();
      return new SecretKeySpec(keyBytes, "AES");
   }

   static byte[] getRandomBytes(int num) {
      byte[] b = new byte[num];
      random.nextBytes(b);
      return b;
   }

   static String toHex(byte[] bytes) {
      StringBuilder buff = new StringBuilder();
      for (byte b : bytes) {
         // Each byte becomes two uppercase hex digits, with negative bytes shown as unsigned, so
         // {0x0A, -1} becomes "0AFF".
         buff.append(String.format("%02X", b));
      }
      return buff.toString();
   }

}
