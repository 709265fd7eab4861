/*
 * Encrypts and decrypts strings with an AES-GCM key kept in the Android keystore under a
 * caller-chosen alias. Both entry points fetch the key first and create it on first use, so either
 * can run first. encrypt stores the cipher-chosen IV beside the ciphertext so decrypt can rebuild
 * the GCM parameters from the string alone.
 */
package com.elrovan.ss.crypt;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class Crypt {

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String ALGO =  KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_GCM + '/' + KeyProperties.ENCRYPTION_PADDING_NONE;

    private static SecretKey loadOrGenerateKey(String keyName) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // The keystore must be loaded before any entry can be read.
        keyStore.load(null);

        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyName, null);
        if (entry == null) {
            Log.i("Unity", "Encryption key doesn't exist - create new");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            // Generating the key also stores it under keyName, so later calls take the else
            // branch.
            return keyGenerator.generateKey();
        } else {
            return entry.getSecretKey();
        }
    }

    // Result is "<IV>:<ciphertext>", both Base64 without line wraps
    public static String encrypt(String keyName, String text) throws Exception {
        SecretKey key = loadOrGenerateKey(keyName);
        Cipher cipher = Cipher.getInstance(ALGO);
        // No IV is passed in, so the cipher creates one and getIV reads it back below.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(text.getBytes());
        return String.format("%s:%s", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP), Base64.encodeToString(encrypted, Base64.NO_WRAP));
    }

    public static String decrypt(String keyName, String data) throws Exception {
        SecretKey key = loadOrGenerateKey(keyName);
        // Base64 never produces ':', so a string from encrypt splits into exactly two parts.
        String[] parts = data.split(":");
        byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
        byte[] encrypted = Base64.decode(parts[1], Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(ALGO);
        // A 128-bit tag length matches what encrypt's cipher produced.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        // doFinal also checks the GCM tag and throws if the data or key does not match.
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted);
    }
}
