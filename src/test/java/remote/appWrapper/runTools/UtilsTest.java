/*
 * Tests unpackArchive on a zip built in the test, and tests ProcessUtils starting a script from a
 * folder whose name holds a space, passing its arguments and ending it. The zip holds a top-level
 * file, a folder entry and a file inside it, so both the folder branch and the parent-creating
 * branch run.
 */
package remote.appWrapper.runTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unpackArchiveWritesEveryEntryAndMarksFilesExecutable() throws Exception {
		File zip = folder.newFile("app.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("WinVnc.exe"));
		out.write("server".getBytes());
		// A folder entry carries no data; unpackArchive only creates it.
		out.putNextEntry(new ZipEntry("doc/"));
		out.putNextEntry(new ZipEntry("doc/readme.txt"));
		out.write("nested".getBytes());
		out.close();

		File dir = new File(folder.getRoot(), "vnc");
		dir.mkdir();
		Utils.unpackArchive(zip.toURI().toURL(), dir);
		assertEquals("server", Utils.readFileAsString(new File(dir, "WinVnc.exe").getPath()));
		assertEquals("nested", Utils.readFileAsString(new File(dir, "doc/readme.txt").getPath()));
		// Reading POSIX permissions throws UnsupportedOperationException on a file system without
		// them, so this check needs one that has them.
		assertTrue(Files.getPosixFilePermissions(new File(dir, "WinVnc.exe").toPath())
				.contains(PosixFilePermission.OWNER_EXECUTE));
	}

	@Test
	public void runProcessStartsAProgramInAFolderWithASpaceAndEndProcessEndsIt() throws Exception {
		File dir = folder.newFolder("my apps");
		File app = new File(dir, "spaced-app.exe");
		// The script writes its arguments to "<script>.args" and then loops, so endProcess has a
		// running process to end.
		Utils.writeFileAsString(app.getPath(), "#!/bin/sh\necho \"$@\" > \"$0.args\"\nwhile :; do sleep 1; done\n");
		app.setExecutable(true);
		// The folder path ends with a separator because runProcess is given folder and program
		// name apart.
		ProcessUtils.runProcess(dir.getPath() + File.separator, app.getName(), "-a  b");
		// "-a  b" arrives as two arguments that echo joins with one space, giving "-a b".
		assertEquals("-a b\n", Utils.readFileAsString(app.getPath() + ".args"));
		ProcessUtils.endProcess(app.getName());
		assertFalse(ProcessUtils.isProcessRunning(app.getName()));
	}
}
