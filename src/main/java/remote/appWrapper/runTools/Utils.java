package remote.appWrapper.runTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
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
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int read;
					while ((read = zip.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
				file.setExecutable(true);
			}
		} finally {
			in.close();
		}
	}
}
