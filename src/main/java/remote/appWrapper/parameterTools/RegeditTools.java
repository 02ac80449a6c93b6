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

		String keyPath = regPath.substring(0, regPath.lastIndexOf("\\"));
		String valueName = regPath.substring(regPath.lastIndexOf("\\") + 1,
				regPath.length());

		Reg reg = new Reg(keyPath);

		Registry.Key key = reg.get(keyPath);

		return key.get(valueName);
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
		String keyPath = regPath.substring(0, regPath.lastIndexOf("\\"));
		String valueName = regPath.substring(regPath.lastIndexOf("\\") + 1,
				regPath.length());

		Reg reg = new Reg();

		Registry.Key key = reg.add(keyPath);
		key.put(valueName, value);
		key.putType(valueName, type);

		reg.write();

	}
}
