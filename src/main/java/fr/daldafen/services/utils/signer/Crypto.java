package fr.daldafen.services.utils.signer;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	
	/**
	 * nombre d'octets du salt, actuellement 8
	 */
	public static final int SALT_LEN = 8;
	
	/**
	 * le mot de passe pour cette utilisation du cryptage
	 */
	String mPassword = null;
	
	/**
	 * le vecteur d'initialisation associé avec l'encryption
	 */
	byte[] mInitVec = null;
	
	/**
	 * le salt associé à cette utilisation de cryptage
	 */
	byte[] mSalt = null;
	
	/**
	 * A Cipher instance for encryption
	 */
	Cipher mEcipher = null;
	
	/**
	 * A Cipher instance for decryption
	 */
	Cipher mDecipher = null;

	/**
	 * la longueur de la clef générée
	 */
	
	private final int KEYLEN_BITS = 128;
	
	/**
	 * Le nombre d'itérations
	 */
	
	private final int ITERATIONS = 65536;
	/**
	 * le nombre max d'octes à transformer d'un coup, si l'on crypte des fichiers
	 */
	private final int MAX_FILE_BUF = 1024;
	
	/**
	 * Constructeur
	 * @param password
	 */
	
	public Crypto(String password)
	{
		
		mPassword = password;
	}
	
	/**
	 * Constructeur avec le salt si h utilisation du cryptage est descriptif (salt déjà généré)
	 * @param password
	 * @param salt
	 */
	
	public Crypto(String password, byte[] salt)
	{
		
		mPassword = password;
		mSalt = salt;
	}
	
	
	/**
	 * Constructeur si le vecteur d'initialisation et le salt sont connus (ex: encryption déjà déroulée)
	 * @param password
	 * @param salt
	 * @param initVec
	 */
	
	public Crypto(String password, byte[] salt, byte[] initVec)
	{
		mPassword = password;
		mSalt = salt;
		mInitVec = initVec;
	}
	
	/**
	 * Permet de connaître le salt utilisé pendant l'encryption, très utile si on en a besoin plus tard (ex: décryption sur un autre device)
	 * @return
	 */
	
	public byte[] getSalt()
	{
		return mSalt;
	}
	
	/**
	 * Permet de connaître le vecteur d'initialisation utilisé pendant l'encryption
	 * @return
	 */
	
	public byte[] getInitVec()
	{
		return mInitVec;
	}
	
	
	/**
	 * Debuggage
	 * @param msg
	 */
	
	private void debug(String msg)
	{
		
		System.out.println("** Crypt ** " + msg);
	}
	
	
	/**
	 * préparer l'objet pour l'encryption, générer le salt si besoin et générer la clef pour crypter
	 * le salt peut être sauvegardé ou envoyé pour la décryption après (nécessaire !)
	 * si default les paramètres de la classe sont utilisés pour la clef
	 * @throws UnsupportedEncodingException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidParameterSpecException
	 * @throws NoSuchPaddingException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws InvalidKeyException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * 
	 */
	
	public void setupEncrypt() throws  NoSuchAlgorithmException, 
	 InvalidKeySpecException, NoSuchPaddingException, 
	 InvalidParameterSpecException, IllegalBlockSizeException, 
	 BadPaddingException, UnsupportedEncodingException, 
	 InvalidKeyException, InvalidAlgorithmParameterException {
		
	
		if (mSalt == null)
		{
			mSalt = new byte[SALT_LEN];
			
			SecureRandom rnd = new SecureRandom();
		
			rnd.nextBytes(mSalt);
		}
		
		debug("generated salt :" + Base64.encode(mSalt, Base64.DEFAULT));
		
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	
		KeySpec spec = new PBEKeySpec(mPassword.toCharArray(), mSalt, ITERATIONS, KEYLEN_BITS);
		
		SecretKey tmp = factory.generateSecret(spec);
		
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
		
	
		mEcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		if (mInitVec != null)
		{
			IvParameterSpec ips = new IvParameterSpec(mInitVec);
			
			mEcipher.init(Cipher.ENCRYPT_MODE, secret, ips);
			
		}
		else
		{
			mEcipher.init(Cipher.ENCRYPT_MODE, secret);
			mInitVec = mEcipher.getIV();
		}
		
		
	}
	
	public static String toHex(byte[] bytes) {
	    BigInteger bi = new BigInteger(1, bytes);
	    return String.format("%0" + (bytes.length << 1) + "X", bi);
	}
	
	public static byte[] toByteArray(String value) {
		BigInteger bi =  new BigInteger(value, 16);
		byte[] bytes = bi.toByteArray();
		// on garde le nombre d'octets de la chaîne hexa (sans octet de signe, avec les zéros de tête)
		int length = (value.length() + 1) / 2;
		if (bi.signum() >= 0 && bytes.length != length) {
			byte[] padded = new byte[length];
			int copied = Math.min(bytes.length, length);
			System.arraycopy(bytes, bytes.length - copied, padded, length - copied, copied);
			bytes = padded;
		}
		return bytes;
	}

	/**
	 * préparer l'objet pour la décryption, besoin du salt et du vecteur d'initialisation en hexadécimal
	 * @param salt
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	
	public void setupDecrypt(String initvec, String salt) throws NoSuchAlgorithmException, 
	 InvalidKeySpecException, NoSuchPaddingException, 
	 InvalidKeyException, InvalidAlgorithmParameterException
	{
		
		
		if (mSalt == null)
		{
			mSalt = toByteArray(salt);
			debug("got salt " + Base64.encode(mSalt, Base64.DEFAULT));
		}
		
		mInitVec = toByteArray(initvec);
		debug("got initvector :" + Base64.encode(mInitVec, Base64.DEFAULT));
		
		SecretKeyFactory factory = SecretKeyFactory.getInstance(
                "PBKDF2WithHmacSHA1");
		
		KeySpec spec = new PBEKeySpec(mPassword.toCharArray(), mSalt, ITERATIONS, KEYLEN_BITS);
		
		SecretKey tmp = factory.generateSecret(spec);
		
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
		
	
		mDecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		mDecipher.init(Cipher.DECRYPT_MODE, secret,
	            new IvParameterSpec(mInitVec));
		
	
		
	}
	
	/**
	 * encrypter une chaine de caractères
	 * @param content
	 * @return
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	
	
	public String encrypt(String content) throws IllegalBlockSizeException, BadPaddingException{
		
		 return encrypt(content, Charset.forName("ISO-8859-1"));
				 
	 }
	
	/**
	 * 
	 * @param content
	 * @param charset
	 * @return
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String encrypt(String content, Charset charset) throws IllegalBlockSizeException, BadPaddingException{
		
		 return Base64.encodeToString(mEcipher.doFinal(content.getBytes(charset)), Base64.DEFAULT);
				 
	 }
	
}
