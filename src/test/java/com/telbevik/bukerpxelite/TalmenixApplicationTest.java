/*
 * Checks what TalmenixApplication puts in the app's data folder at start-up: three programs, the
 * zipped payload and a config file, each a byte copy of its raw resource with mode rwxr-xr-x, plus
 * a var folder. Also checks the folders made on the card.
 */
package com.telbevik.bukerpxelite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalmenixApplicationTest {
	/**
	 * Robolectric creates the application named in the manifest and runs its onCreate before the
	 * test, so the files already exist.
	 */
	private final TalmenixApplication app = (TalmenixApplication) RuntimeEnvironment.getApplication();
	/**
	 * The data folder is the parent of getFilesDir, where bin, conf and var sit.
	 */
	private final File data = new File(app.getFilesDir().getParent());

	private void assertInstalled(String name, int raw) throws IOException {
		File file = new File(data, name);
		try (InputStream in = app.getResources().openRawResource(raw)) {
			assertArrayEquals(name, in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// rwxr-xr-x is mode 755: owner may write, everyone may read and run.
		assertEquals(name, "rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
	}

	@Test
	public void startInstallsProgramsPayloadAndSettings() throws IOException {
		assertInstalled("bin/dnsmasq", R.raw.dnsmasq);
		assertInstalled("bin/udpsvd", R.raw.udpsvd);
		assertInstalled("bin/tftpd", R.raw.tftpd);
		assertInstalled("bukerpxe.zip", R.raw.bukerpxelite);
		assertInstalled("conf/ltsp.conf", R.raw.ltsp);
		assertTrue(new File(data, "var").isDirectory());

		File dnsmasq = new File(data, "bin/dnsmasq");
		File ltsp = new File(data, "conf/ltsp.conf");
		Files.write(dnsmasq.toPath(), "kept".getBytes());
		Files.write(ltsp.toPath(), "old".getBytes());
		// Rerunning onCreate leaves an existing program as it is but overwrites ltsp.conf from its
		// resource.
		app.onCreate();
		assertEquals("kept", new String(Files.readAllBytes(dnsmasq.toPath())));
		assertInstalled("conf/ltsp.conf", R.raw.ltsp);
	}

	@Test
	public void checkSDDirsMakesCardFolders() {
		app.checkSDDirs();
		assertTrue(new File("/sdcard/bukerpxelite/tftpboot/pxelinux.cfg").isDirectory());
		assertTrue(new File("/sdcard/bukerpxelite/tftpboot/images").isDirectory());
		// No toast was raised while the folders were made.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
