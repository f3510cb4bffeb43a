/*
 * Holds a public key read from an X.509 certificate and a private key read from a PKCS12 store,
 * and routes AES and RSA operations through SeedKeyCodec. Decryption failures become
 * InvalidDataPacket, while encryption failures become IllegalStateException, so only decryption is
 * expected to fail on bad input. An init or initPublicKey/initPrivateKey call must come first,
 * since the RSA methods use the key fields as loaded. The File variants open, delegate to the
 * stream variants and close the file themselves.
 */
package com.alibaba.cchannel.security.encryption.keystore;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cchannel.security.encryption.SecurityServiceProvider;
import com.alibaba.cchannel.security.encryption.SeedKeyCodec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SecurityServiceProviderImpl implements SecurityServiceProvider {

    private PrivateKey privateKey;

    private PublicKey publicKey;

    @Override public final byte[] decryptDataWithAES(byte[] cipherText, String seedKey)
        throws InvalidDataPacket {
        try {
            return SeedKeyCodec.decryptAES(cipherText, seedKey);
        } catch (Exception e) {
            // Any codec error, such as a wrong key or corrupt data, is reported uniformly as an
            // untrusted packet.
            throw new InvalidDataPacket("untrust_message", e);
        }
    }

    @Override public final byte[] decryptWithRSA(byte[] cipherText) throws InvalidDataPacket {
        try {
            // Uses the private key from initPrivateKey; before that the field is null.
            return SeedKeyCodec.decryptRSA(cipherText, this.privateKey);
        } catch (Exception e) {
            throw new InvalidDataPacket("untrust_message", e);
        }
    }

    @Override public final byte[] encryptDataWithAES(byte[] clearText, String seedKey) {
        try {
            return SeedKeyCodec.encryptAES(clearText, seedKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public final byte[] encryptWithRSA(byte[] clearText) {
        try {
            // Uses the public key from initPublicKey.
            return SeedKeyCodec.encryptRSA(clearText, this.publicKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public final String generateSeedKey() {
        SecureRandom random = new SecureRandom();
        // 16 random bytes give a 128-bit key, encoded to a String by SeedKeyCodec.
        int length = 16;
        byte bytes[] = new byte[length];
        random.nextBytes(bytes);
        return SeedKeyCodec.encodeKey(bytes);
    }

    @Override public final void init(File clientCert, File clientKey) {
        // The public key is loaded first, so if the private key fails the public key is already
        // set.
        this.initPublicKey(clientCert);
        this.initPrivateKey(clientKey);
    }

    @Override public final void init(InputStream clientCert, InputStream clientKey) {
        try {
            // Checked exceptions from the stream loaders are rethrown as IllegalArgumentException;
            // the streams stay open and remain the caller's to close.
            this.initPublicKey(clientCert);
            this.initPrivateKey(clientKey);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override public final void initPrivateKey(File clientKey) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(clientKey);
            this.initPrivateKey(fis);
        } catch (Exception e) {
            // A missing file or any load error surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } finally {
            if (fis != null) {
                try {
                    // Closed in finally so the file handle is released whether or not loading
                    // succeeded.
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override public final void initPrivateKey(InputStream clientKey)
        throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // The same password unlocks both the store and the key entry below.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] password = "YOUR_KEYSTORE_PASSWORD".toCharArray();
        ks.load(new BufferedInputStream(clientKey), password);
        // The key is read under a fixed alias; KeyStore.getKey returns null if that alias is
        // absent, leaving privateKey null.
        this.privateKey = (PrivateKey)ks.getKey("tmp_cloud_push", password);
    }

    @Override public final void initPublicKey(File clientCert) {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(clientCert);
            // Delegates parsing to the stream overload and wraps its CertificateException like any
            // other error.
            this.initPublicKey(fis);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override public final void initPublicKey(InputStream clientCert) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // Reads one certificate from the stream; only its public key is kept.
        X509Certificate x509Certificate = (X509Certificate)certificateFactory.generateCertificate(clientCert);
        this.publicKey = x509Certificate.getPublicKey();
    }

}
