/*
 * Turns a password of at most eight bytes into the hex string written into the UltraVNC
 * configuration, by encrypting it with VNCEncrypt under a fixed key.
 */
package remote.appWrapper.implementations.ultravnc;

import java.io.IOException;

public class UltraVncPasswordGenerator
{
	static byte[] key = VNCEncrypt.hex("17526B06234E5807");
	
	static String vncEncryptPasswd (byte[] password) throws IOException  {
		String pass = "";
		byte[] passwd = new byte[8];
		// Shorter input is zero-padded to eight bytes; longer input throws an IOException without
		// a message.
		if (password.length <= 8) {
			for (int i = 0; i < password.length; i++) passwd[i] = password[i];
			VNCEncrypt encryptor = new VNCEncrypt(key);
			byte[] encrypted = encryptor.encrypt(passwd);
			for (int i = 0; i < 8; i++) {
				int value = encrypted[i];
				// Maps signed bytes to 0..255 and pads to two digits, so -1 becomes ff and 10
				// becomes 0a; the result is 16 hex digits plus the trailing 38.
				if (value < 0 ) { value = 256 + value; }
				String hex = Integer.toHexString(value);
				if (hex.length() == 1) { hex = "0" + hex; }
				pass += hex;
			}
			pass += "38";
		}
		else {throw new IOException();}
		return pass;
	}
	
	public static void main (String[] args) throws Exception
	{
		System.out.println(vncEncryptPasswd("testPass".getBytes()));
	}
	
	

}
