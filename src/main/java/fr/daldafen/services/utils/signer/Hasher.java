package fr.daldafen.services.utils.signer;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hachage à sens unique des données à signer.
 */
public class Hasher {

	/**
	 * Retourne l'empreinte SHA-256 du texte (UTF-8), en hexadécimal.
	 */
	public static String encryptPassword(final String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return Crypto.toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
