package com.fenrovik.exaplus.configuration;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Class for encryption and decryption of strings.
 * Please do not change this class!!
 * Changing this class may result in a config file, that can not be decrypted anymore.
 * This would make all saved password useless.
 * 
 * Encryption algorithm: PBE (Password Based Encryption) with MD5 as key function and DES 
 * Different instances of the encrypter class will get a different initial salt if no salt is 
 * provided in the constructor call
 */
public class Encrypter {
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private Base64 base64 = new Base64();
    private final String charset ="UTF-8";
	
    /**
     * Salt:! This should not be changed (because encrypted password saved in config file can not be decrypted anymore)
     */
    private byte[] salt ;

    /**
     * Iterations:! This should not be changed (because encrypted password saved in config file can not be decrypted anymore)
     */
	private static final int iterations = 20; //number of times the hash function is called during pbkeyGen
	
	/**
	 * The password used for the encryption  ! This should not be changed (because encrypted password saved in config file can not be decrypted anymore)
	 */
	private static final transient String pwd=   "ENCRYPTION_PASSWORD_PLACEHOLDER";
	 
	/**
	 * This constructor should only be used as follows: 
	 *    Encrypter encrypter=new Encrypter(null);
	 *    String decryptSaltString = encrypter.getSalt();
	 *    decryptSaltString can be stored e.g. in the config file 
	 * @param salt either null if this is the first instance, or a string representing the salt
	 * 		  The salt is needed as additional secret. Salt = null is only allowed for the first encryption, 
	 * 		  than the calling function has to store the return value of encrypter.getSalt() for the next encryptions 
	 * 		  (so that the additional secret is the same)
	 */
	public Encrypter(String salt) {
		try {	
			if(salt==null){
				// An 8-byte random salt. The caller must keep getSalt() and pass it back later, or
				// earlier ciphertexts cannot be decrypted.
				this.salt=new byte[8];
				SecureRandom r=new SecureRandom();
				r.nextBytes(this.salt);
			}else{
				// Expects the Base64 form returned by getSalt(). A different salt derives a
				// different key.
				this.salt=base64.decodeBase64(salt);
			}
	        // Both ciphers use the same key, salt and iteration count, so decrypt reverses encrypt
	        // for one instance.
	        PBEParameterSpec pbeps = new PBEParameterSpec(this.salt,iterations);
	        	        
	        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        KeySpec keyspec = new PBEKeySpec(pwd.toCharArray());
	        SecretKey key = keyfactory.generateSecret(keyspec);

            encryptCipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, pbeps);

            decryptCipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, key, pbeps);	        
 		} catch (Exception e) {
			// Any setup failure is rethrown unchecked as SecurityException with a translated
			// message.
			throw new SecurityException(I18nHandler.i18n.tr("Initialisation of crypto library failed:") + " " + e.getMessage());
		}	
	}
	
	public String getSalt(){
		return base64.encodeBase64String(salt);
	}
	
	/**
	 * Synchronized because each Cipher object is stateful and shared by all calls. doFinal resets
	 * it for the next call. A null input ends up as SecurityException.
	 */
	public synchronized String encrypt(String str){
		 try {
			byte[] utf8 = str.getBytes(charset);
			byte[] enc = encryptCipher.doFinal(utf8);
			return base64.encodeBase64String(enc);
		} catch (Exception e) {
			throw new SecurityException(I18nHandler.i18n.tr("Encryption failed:") + " " + e.getMessage());
		}
	}
	
	public synchronized String decrypt(String str){
		 try {
			// Input encrypted under another salt or corrupted usually fails in doFinal and is
			// reported as SecurityException.
			byte[] dec = base64.decodeBase64(str);
			byte[] utf8 = decryptCipher.doFinal(dec);
			return new String(utf8, charset);
		} catch (Exception e) {
			throw new SecurityException(I18nHandler.i18n.tr("Decryption failed:") + " " + e.getMessage());
		}		
	}
	
	
	
	
}
