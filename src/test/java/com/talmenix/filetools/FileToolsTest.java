/*
 * Exercises the static file helpers and TalmenixCoreTask's line I/O against the file system under
 * Robolectric: card discovery under /mnt, folder checks, and a write-then-read round trip of text
 * lines.
 */
package com.talmenix.filetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.telbevik.bukerpxelite.TalmenixCoreTask;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void getCardsListsOnlyCardFoldersUnderMnt() {
		File upperCase = new File("/mnt/EXTERNAL_SD");
		File other = new File("/mnt/usb");
		// mkdir returns false if the folder already exists, so a leftover from an interrupted run
		// fails here; sdcard and extSdCard are expected under /mnt already.
		assertTrue(upperCase.mkdir() && other.mkdir());
		try {
			assertEquals(new HashSet<>(Arrays.asList("sdcard", "extSdCard", "EXTERNAL_SD")),
					new HashSet<>(StorageDevices.getCards()));
		} finally {
			// Removed in finally so later tests see only the two usual cards.
			upperCase.delete();
			other.delete();
		}
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), SDCard.getSdCard());
	}

	@Test
	public void dirCheckerIsTrueOnlyForFolders() throws Exception {
		assertTrue(FolderChecker.dirChecker(folder.getRoot().getPath()));
		assertFalse(FolderChecker.dirChecker(folder.newFile("plain").getPath()));
		assertFalse(FolderChecker.dirChecker(folder.getRoot() + "/missing"));
	}

	@Test
	public void linesWrittenReadBackTrimmed() {
		TalmenixCoreTask coreTask = new TalmenixCoreTask();
		String file = folder.getRoot() + "/lines.txt";
		// Each line is trimmed on read, so "  dhcp-range=proxy  " comes back as
		// "dhcp-range=proxy", and the final newline yields no empty third line.
		assertTrue(coreTask.writeLinesToFile(file, "  dhcp-range=proxy  \nport=0\n"));
		assertEquals(Arrays.asList("dhcp-range=proxy", "port=0"), coreTask.readLinesFromFile(file));
		// A missing file reads as an empty list, not null; writing into a missing folder reports
		// false.
		assertEquals(Collections.emptyList(), coreTask.readLinesFromFile(folder.getRoot() + "/missing"));
		assertFalse(coreTask.writeLinesToFile(folder.getRoot() + "/missing/lines.txt", "port=0\n"));
	}
}
