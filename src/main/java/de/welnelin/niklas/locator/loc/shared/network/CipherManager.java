package de.welnelin.niklas.locator.loc.shared.network;

import android.content.Context;

import de.nr.android.app.locator.phonetracker.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Creates the ciphers of the locator. The keys are read once from keystores (PKCS12, one AES key
 * each under the alias {@link #KEY_ALIAS}).
 * <p>
 * The locator ciphers encrypt the socket streams between app and mediator server. They run in
 * counter mode without padding, so every written byte is emitted at once and an object can be
 * answered without closing the stream. Both ends use the same keystore, so the cipher the one
 * end encrypts with is the one the other end decrypts with.
 * <p>
 * The app only ciphers encrypt the remote actions between two apps, which the mediator server
 * only passes on. They are deterministic (fixed IV), so equal remote actions give equal bytes.
 */
public final class CipherManager {

  /** The keystore type. */
  private static final String KEYSTORE_TYPE = "PKCS12";

  /** The password of the keystores and of their keys. */
  private static final char[] KEYSTORE_PASSWORD = "locatorkeystore".toCharArray();

  /** The alias of the key in each keystore. */
  private static final String KEY_ALIAS = "locator";

  /** The transformation of the locator (stream) ciphers. */
  private static final String LOCATOR_TRANSFORMATION = "AES/CTR/NoPadding";

  /** The transformation of the app only ciphers. */
  private static final String LOCATOR_APP_ONLY_TRANSFORMATION = "AES/CBC/PKCS5Padding";

  /** The locator key. */
  private final Key locatorKey;

  /** The locator IV, derived from the locator key. */
  private final IvParameterSpec locatorIv;

  /** The app only key, null if the app only ciphers are not available. */
  private final Key locatorAppOnlyKey;

  /** The app only IV, derived from the app only key. */
  private final IvParameterSpec locatorAppOnlyIv;

  /**
   * Instantiates a new cipher manager.
   *
   * @param keystoreInputStream
   *          the keystore of the locator key
   * @param appOnlyCiphersEnabled
   *          true, if the app only keystore is read and the app only ciphers can be created (the
   *          apps); false, if only the locator ciphers are needed (the mediator server)
   * @param appOnlyKeystoreInputStream
   *          the keystore of the app only key, not read if the app only ciphers are not enabled
   */
  public CipherManager(final InputStream keystoreInputStream, final boolean appOnlyCiphersEnabled, final InputStream appOnlyKeystoreInputStream) {
    this.locatorKey = CipherManager.loadKey(keystoreInputStream);
    this.locatorIv = CipherManager.deriveIv(this.locatorKey);

    if (appOnlyCiphersEnabled) {
      this.locatorAppOnlyKey = CipherManager.loadKey(appOnlyKeystoreInputStream);
      this.locatorAppOnlyIv = CipherManager.deriveIv(this.locatorAppOnlyKey);

    } else {
      this.locatorAppOnlyKey = null;
      this.locatorAppOnlyIv = null;
    }
  }

  /**
   * Gets the keystore input stream from the android resources.
   *
   * @param context
   *          the context
   * @return the keystore input stream
   */
  public static InputStream getKeystoreInputStreamFromAndroidResources(final Context context) {
    return context.getResources().openRawResource(R.raw.locator_keystore);
  }

  /**
   * Gets the app only keystore input stream from the android resources.
   *
   * @param context
   *          the context
   * @return the app only keystore input stream
   */
  public static InputStream getAppOnlyKeystoreInputStreamFromAndroidResources(final Context context) {
    return context.getResources().openRawResource(R.raw.locator_apponly_keystore);
  }

  /**
   * Applies the cipher on all input bytes at once.
   *
   * @param cipher
   *          the cipher
   * @param inputBytes
   *          the input bytes
   * @return the output bytes
   */
  public static byte[] applyCipherOnInputBytes(final Cipher cipher, final byte[] inputBytes) {
    try {
      return cipher.doFinal(inputBytes);

    } catch (GeneralSecurityException generalSecurityException) {
      throw new RuntimeException(generalSecurityException);
    }
  }

  /**
   * Creates a new locator encryption cipher.
   *
   * @return the cipher
   */
  public Cipher createNewLocatorEncryptionCipher() {
    return CipherManager.createCipher(LOCATOR_TRANSFORMATION, Cipher.ENCRYPT_MODE, this.locatorKey, this.locatorIv);
  }

  /**
   * Creates a new locator decryption cipher.
   *
   * @return the cipher
   */
  public Cipher createNewLocatorDecryptionCipher() {
    return CipherManager.createCipher(LOCATOR_TRANSFORMATION, Cipher.DECRYPT_MODE, this.locatorKey, this.locatorIv);
  }

  /**
   * Creates a new locator app only encryption cipher.
   *
   * @return the cipher
   */
  public Cipher createNewLocatorAppOnlyEncryptionCipher() {
    return CipherManager.createCipher(LOCATOR_APP_ONLY_TRANSFORMATION, Cipher.ENCRYPT_MODE, this.getLocatorAppOnlyKey(), this.locatorAppOnlyIv);
  }

  /**
   * Creates a new locator app only decryption cipher.
   *
   * @return the cipher
   */
  public Cipher createNewLocatorAppOnlyDecryptionCipher() {
    return CipherManager.createCipher(LOCATOR_APP_ONLY_TRANSFORMATION, Cipher.DECRYPT_MODE, this.getLocatorAppOnlyKey(), this.locatorAppOnlyIv);
  }

  /**
   * Gets the app only key.
   *
   * @return the app only key
   */
  private Key getLocatorAppOnlyKey() {
    if (this.locatorAppOnlyKey == null) {
      throw new IllegalStateException("Die App-Only-Chiffrierer sind nicht geladen!");
    }

    return this.locatorAppOnlyKey;
  }

  /**
   * Loads the key from the keystore and closes the stream.
   *
   * @param keystoreInputStream
   *          the keystore input stream
   * @return the key
   */
  private static Key loadKey(final InputStream keystoreInputStream) {
    try {
      try {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        keyStore.load(keystoreInputStream, KEYSTORE_PASSWORD);
        Key key = keyStore.getKey(KEY_ALIAS, KEYSTORE_PASSWORD);
        if (key == null) {
          throw new IllegalStateException("Kein Schlüssel im Keystore unter dem Alias: " + KEY_ALIAS);
        }

        return key;

      } finally {
        keystoreInputStream.close();
      }

    } catch (GeneralSecurityException generalSecurityException) {
      throw new RuntimeException("Fehler beim Laden des Keystores!", generalSecurityException);

    } catch (IOException ioException) {
      throw new RuntimeException("Fehler beim Laden des Keystores!", ioException);
    }
  }

  /**
   * Derives the IV from the key: the first 16 bytes of the SHA-256 hash of the key.
   *
   * @param key
   *          the key
   * @return the IV
   */
  private static IvParameterSpec deriveIv(final Key key) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getEncoded());
      return new IvParameterSpec(Arrays.copyOf(hash, 16));

    } catch (GeneralSecurityException generalSecurityException) {
      throw new RuntimeException(generalSecurityException);
    }
  }

  /**
   * Creates a new cipher.
   *
   * @param transformation
   *          the transformation
   * @param mode
   *          the mode
   * @param key
   *          the key
   * @param iv
   *          the IV
   * @return the cipher
   */
  private static Cipher createCipher(final String transformation, final int mode, final Key key, final IvParameterSpec iv) {
    try {
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(mode, key, iv);
      return cipher;

    } catch (GeneralSecurityException generalSecurityException) {
      throw new RuntimeException(generalSecurityException);
    }
  }
}
