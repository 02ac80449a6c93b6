package remote.appWrapper.runTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	public static String readFileAsString(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	public static void writeFileAsString(String path, String content) throws IOException {
		Files.write(new File(path).toPath(), content.getBytes());
	}

	/**
	 * Writes every entry of the zip archive at url under dir, folders
	 * included; the files are marked executable, since they are started right
	 * after.
	 */
	public static void unpackArchive(URL url, File dir) throws IOException {
		InputStream in = url.openStream();
		try {
			ZipInputStream zip = new ZipInputStream(in);
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				file.setExecutable(true);
			}
		} finally {
			in.close();
		}
	}
}
