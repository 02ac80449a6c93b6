package remote.appWrapper.parameterTools;

import java.io.IOException;

import org.ini4j.Reg;
import org.ini4j.Registry;

public class RegeditTools {

	public static void main(String[] args) throws IOException {
		System.out.println(getRegKey("HKEY_CURRENT_USER\\Control Panel\\Sound\\Beep"));
		setRegKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\ORL\\WinVNC3\\temp", 1234, Registry.Type.REG_DWORD);
	}

	/**
	 * read a registry key
	 * 
	 * @param regPath
	 *            the path and the key
	 * @return the value of the key
	 * @throws IOException
	 */
	public static String getRegKey(String regPath) throws IOException {

		String reg1 = regPath.substring(0, regPath.lastIndexOf("\\"));
		String key = regPath.substring(regPath.lastIndexOf("\\") + 1,
				regPath.length());

		Reg reg = new Reg(reg1);

		Registry.Key cp = reg.get(reg1);

		String result = (String) cp.get(key);
		return result;
	}

	/**
	 * sets a registry key value
	 * 
	 * @param regPath
	 *            the path and the key
	 * @param value
	 *            the value of the key
	 * @param type
	 *            the key type according to org.ini4j.Registry.Type
	 * @throws IOException
	 */
	public static void setRegKey(String regPath, Object value, Registry.Type type)
			throws IOException {
		String reg1 = regPath.substring(0, regPath.lastIndexOf("\\"));
		String key1 = regPath.substring(regPath.lastIndexOf("\\") + 1,
				regPath.length());

		Reg reg = new Reg();

		Registry.Key key = reg.add(reg1);
		key.put(key1, value);
		key.putType(key1, type);

		reg.write();

	}
}
