/*
 * Computes the MD5 digest of a string and renders it as lowercase hexadecimal.
 */
package lt.telnolor.tiketaapp.util.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

	public Hash() {};
	
	
	
	/**
	 * Hash a string using MD5 algorithm
	 * @return MD5-hashed string
	 */
	public static String md5(String s) {
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.reset();
	        // getBytes uses the platform default charset, so non-ASCII input hashes according to
	        // that encoding.
	        digest.update(s.getBytes());
	        byte[] md5sum = digest.digest();
	        StringBuilder sb = new StringBuilder(md5sum.length << 1);
	        for (byte b : md5sum) {
	            // Each byte yields two hex digits, high nibble first; 0xAB becomes "ab", so 16
	            // bytes give 32 characters.
	            sb.append(Character.forDigit((b & 0xF0) >> 4, 16));
	            sb.append(Character.forDigit((b & 0x0F), 16));
	        }
	        return sb.toString();
	    }
	    catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when MD5 is unavailable.
	    return null;
	}
	
}
