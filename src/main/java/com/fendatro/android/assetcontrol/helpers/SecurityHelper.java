/*
 * Provides an MD5 hex string for text, raw MD5 bytes for a file, and AES encryption with a key
 * chosen from the license's client. Each method catches its own errors and signals failure through
 * its result: an empty string for the text digest, and null for the file digest and the
 * ciphertext.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.content.Context;

import com.fendatro.android.assetcontrol.managers.LicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {

    private static final String ENCRYPTION_KEY = "YOUR_AES_KEY_16B";
    private static final String ENCRIPTION_KEY_ANSES = "ALT_AES_KEY_16BY";

    /**
     * Reads the client from LicenseManager each time it is called. The alternate key is used only
     * when getClient() returns 12; every other client gets the default key.
     */
    private static String getEncryptionKey(Context context){
        String key = ENCRYPTION_KEY;
        LicenseManager licenseManager = new LicenseManager(context);

        if(licenseManager.getClient() == 12)
            key = ENCRIPTION_KEY_ANSES;

        return key;
    }

    //Devuelve el MD5 a partir de una cadena de texto
    public static String getMd5(String value){
        // Returns an empty string if MD5 is unavailable. getBytes uses the platform default
        // charset, so non-ASCII text hashes by that encoding.
        MessageDigest messageDigest;
        String digest = "";

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
            byte[] resultByte = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : resultByte) {
                // 0xFF & b turns the signed byte into 0 to 255, and padding keeps two digits per
                // byte; for example 0x0A gives "a" and then "0a", so the result is always 32 hex
                // characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & b));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }

            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    //Devuelve el MD5 a partir de un archivo
    public static byte[] getMd5(File file
    ){
        // Returns null when MD5 is unavailable, the file cannot be opened, or a read fails;
        // otherwise it returns the 16-byte digest.
        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        InputStream ios;
        try {
            ios = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // The file is hashed in 8192-byte chunks, so large files are never held in memory whole.
        byte[] ifb = new byte[8192];
        byte[] digest = null;

        try {
            int read;
            while( (read = ios.read(ifb, 0, ifb.length)) > 0)
                messageDigest.update(ifb, 0, read);
            digest = messageDigest.digest();
        } catch (IOException e) {
            // A read error yields no digest
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released whether reading succeeded or not.
            try {
                ios.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return digest;
    }

    //Encripta los datos empleando AES
    public static byte[] encrypt(Context context, byte[] decryptedData){
        String encryptionKey = SecurityHelper.getEncryptionKey(context);
        // The key string's bytes are used directly as the AES key, so they must come to 16, 24 or
        // 32 bytes or init fails.
        byte[] key = encryptionKey.getBytes();
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher;
        byte[] encryptedData = null;

        try {
            // With NoPadding the input length must be a multiple of 16 bytes; any other length,
            // like any other failure, is caught and the method returns null.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            encryptedData =  cipher.doFinal(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
}
