/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV built
 * once from fixed strings and held by a lazily created shared instance; ciphertext travels as
 * Base64 text.
 */
package com.authentication.token;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MyCrypt {
    private static MyCrypt mInstance;

    private Cipher cipher;
    private SecretKeySpec keyspec;
    private IvParameterSpec ivspec;

    public MyCrypt() {
        ivspec = new IvParameterSpec("YOUR_AES_IV_16BY".getBytes());

        keyspec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");

        try {
            // If the cipher cannot be obtained, the exception is only printed and cipher stays
            // null, so later encrypt or decrypt calls fail inside their try and are rethrown.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public final String encrypt(final String text) throws Exception {
        if (text == null || text.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            // The shared cipher is re-initialised with the same key and IV on every call, so the
            // same plaintext always yields the same Base64 output.
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            encrypted = cipher.doFinal(text.getBytes(), 0, text.getBytes().length);
        } catch (final Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
        byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);
        return new String(encoded);
    }

    public final String decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            // Decoding runs inside the try, so malformed Base64 is rethrown with the [decrypt]
            // prefix, just as a padding failure is.
            decrypted = Base64.decode(code, Base64.DEFAULT);
            decrypted = cipher.doFinal(decrypted, 0, decrypted.length);
        } catch (final Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return new String(decrypted);
    }


    public static MyCrypt getInstance() {
        if (mInstance == null) {
            mInstance = new MyCrypt();
        }
        return mInstance;
    }
}
