package remote.appWrapper.implementations.ultravnc;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The VNC password encryption: one 8-byte block under DES (ECB), with the key
 * bytes' bits taken in reverse order, as the VNC tools do.
 */
public class VNCEncrypt {
	private Cipher cipher;

	public VNCEncrypt(byte[] key) {
		byte[] vncKey = new byte[8];
		for (int i = 0; i < 8; i++) {
			vncKey[i] = (byte) (Integer.reverse(key[i] & 0xFF) >>> 24);
		}
		try {
			cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(vncKey, "DES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(byte[] block) {
		try {
			return cipher.doFinal(block, 0, 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
