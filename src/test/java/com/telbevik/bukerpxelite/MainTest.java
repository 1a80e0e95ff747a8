/*
 * Drives the Main activity under Robolectric through launch, payload extraction, the Configure
 * Paths dialog, the PXE service toggle and the Exit item. Extraction runs as AsyncTasks, so tests
 * call finishUnzip before looking at cards or dialogs. Commands handed to su are read back from
 * the log named by SU_LOG, counting its lines before an action to isolate what that action sent.
 * Each test starts with no bukerpxelite folder on either card.
 */
package com.telbevik.bukerpxelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * System.getenv returns null when SU_LOG is unset and Paths.get then throws, so the class
	 * cannot load without it.
	 */
	private static final Path SU_LOG = Paths.get(System.getenv("SU_LOG"));

	private Application app;
	private ActivityController<Main> controller;
	private Main main;

	/** Takes the payload off both cards of the stand-in phone, for this test and those after it. */
	@After
	public void emptyCards() throws Exception {
		// Waits for queued extraction first so no task is still writing into the folder being
		// deleted.
		finishUnzip();
		for (String card : new String[] { "/mnt/sdcard", "/mnt/extSdCard" }) {
			Path payload = Paths.get(card, "bukerpxelite");
			if (Files.exists(payload)) {
				try (Stream<Path> files = Files.walk(payload)) {
					// Reverse order visits children before their folder, since File.delete only
					// removes empty folders.
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
	}

	@Before
	public void startOnEmptyCards() throws Exception {
		// Cleared before as well as after, so a payload left by an aborted earlier run cannot hide
		// a failed extraction.
		emptyCards();
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/** Lets the unzip tasks queued so far end, then runs what they hand back to the screen. */
	private static void finishUnzip() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in submission order, so this countDown runs only
		// after every task queued before it has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		// Results such as onPostExecute are posted to the main looper and run only when it is
		// idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The commands su was handed after the first {@code before} of its log. */
	private static List<String> suLinesAfter(int before) throws IOException {
		List<String> lines = Files.readAllLines(SU_LOG);
		// Example: if the log held 10 lines before an action and 12 after, suLinesAfter(10)
		// returns the last two.
		return lines.subList(before, lines.size());
	}

	@Test
	public void startsFromManifestAndUnzipsPayloadOnce() throws Exception {
		assertTrue(app instanceof TalmenixApplication);
		assertEquals("IP:192.0.2.10", text(R.id.ipAddressTxt));
		assertEquals("/mnt/sdcard/", text(R.id.sdCardTxt));
		assertEquals("pxelinux.0", text(R.id.pxeTxt));
		assertEquals("FTP Not Available in LITE Version", text(R.id.ftpTxt));
		assertEquals("HTTP Not Available in LITE Version", text(R.id.htTxt));

		finishUnzip();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		File tftpboot = new File("/mnt/sdcard/bukerpxelite/tftpboot");
		assertTrue(new File(tftpboot, "pxelinux.0").isFile());
		assertTrue(new File(tftpboot, "ldlinux.c32").isFile());
		assertTrue(new File(tftpboot, "images").isDirectory());
		File menu = new File(tftpboot, "pxelinux.cfg/default");
		assertTrue(menu.delete());

		// With the payload already present, the deleted menu file is not restored after pause and
		// resume, so extraction does not run again.
		controller.pause().resume();
		finishUnzip();
		assertFalse(menu.exists());
	}

	private Dialog openConfigurePaths() throws InterruptedException {
		finishUnzip();
		main.findViewById(R.id.sdCardTxt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Configure Paths", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void configurePathsSavesCardAndBootFile() throws Exception {
		Dialog dialog = openConfigurePaths();
		Spinner cards = dialog.findViewById(R.id.sdCardPathSpinner);
		assertEquals(2, cards.getCount());
		assertEquals(new HashSet<>(Arrays.asList("sdcard", "extSdCard")),
				new HashSet<>(Arrays.asList(cards.getItemAtPosition(0), cards.getItemAtPosition(1))));
		EditText bootFile = dialog.findViewById(R.id.pxefileEditTextd);
		assertEquals("pxelinux.0", bootFile.getText().toString());

		// The spinner's order is not fixed, so the index of extSdCard is looked up.
		cards.setSelection("extSdCard".equals(cards.getItemAtPosition(0)) ? 0 : 1);
		bootFile.setText("boot/menu.0");
		dialog.findViewById(R.id.saveTFTP).performClick();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// The card is stored as a full path with a trailing slash, built from the chosen folder
		// name under /mnt.
		assertEquals("/mnt/extSdCard/", settings.getString("sdcard", null));
		assertEquals("boot/menu.0", settings.getString("pxe_file", null));
		assertEquals("/mnt/extSdCard/", text(R.id.sdCardTxt));
		assertEquals("boot/menu.0", text(R.id.pxeTxt));
		assertFalse(dialog.isShowing());
		finishUnzip();
		// Saving a new card extracts the payload onto that card.
		assertTrue(new File("/mnt/extSdCard/bukerpxelite/tftpboot/pxelinux.0").isFile());

		int before = suLinesAfter(0).size();
		Robolectric.buildService(PxeService.class).create();
		String dnsmasq = suLinesAfter(before).get(0);
		// dhcp-boot joins the card, the bukerpxelite folder and the saved boot file, followed by
		// bukerpxe and the IP.
		assertTrue(dnsmasq, dnsmasq.contains(" --dhcp-boot=/mnt/extSdCard/bukerpxelite/boot/menu.0,bukerpxe,192.0.2.10 "));
	}

	@Test
	public void configurePathsWithNoCardKeepsTheCard() throws Exception {
		File[] cards = { new File("/mnt/sdcard"), new File("/mnt/extSdCard") };
		File[] hidden = { new File("/mnt/sdcard.off"), new File("/mnt/extSdCard.off") };
		Dialog dialog;
		try {
			// Hiding both card folders empties the card list; the finally restores them before any
			// assertion, so a failure cannot leave them hidden for later tests.
			assertTrue(cards[0].renameTo(hidden[0]) && cards[1].renameTo(hidden[1]));
			dialog = openConfigurePaths();
		} finally {
			hidden[0].renameTo(cards[0]);
			hidden[1].renameTo(cards[1]);
		}
		assertEquals(0, ((Spinner) dialog.findViewById(R.id.sdCardPathSpinner)).getCount());
		((EditText) dialog.findViewById(R.id.pxefileEditTextd)).setText("boot/menu.0");
		dialog.findViewById(R.id.saveTFTP).performClick();

		assertFalse(dialog.isShowing());
		// With no card to pick, saving keeps the current card but still applies the boot file.
		assertEquals("/mnt/sdcard/", text(R.id.sdCardTxt));
		assertEquals("boot/menu.0", text(R.id.pxeTxt));
	}

	@Test
	public void configurePathsCancelStoresNothing() throws Exception {
		Dialog dialog = openConfigurePaths();
		((EditText) dialog.findViewById(R.id.pxefileEditTextd)).setText("boot/menu.0");
		dialog.findViewById(R.id.popupCancelBut).performClick();

		assertFalse(dialog.isShowing());
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// Cancel writes neither key, even though the boot file field was edited.
		assertFalse(settings.contains("sdcard"));
		assertFalse(settings.contains("pxe_file"));
		assertEquals("pxelinux.0", text(R.id.pxeTxt));
	}

	@Test
	public void toggleStartsAndStopsPxeServer() throws Exception {
		main.findViewById(R.id.tglBtn).performClick();
		// Robolectric only records the start intent, so the service is built and created from it
		// by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PxeService.class.getName(), started.getComponent().getClassName());

		int before = suLinesAfter(0).size();
		ServiceController<PxeService> service = Robolectric.buildService(PxeService.class, started).create();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		List<String> daemons = suLinesAfter(before);
		// One su line for dnsmasq and one for udpsvd serving tftpd, in that order.
		assertEquals(2, daemons.size());
		String dnsmasq = daemons.get(0);
		assertTrue(dnsmasq, dnsmasq.contains("bin/dnsmasq "));
		assertTrue(dnsmasq, dnsmasq.contains(" --dhcp-range=192.0.2.255,proxy "));
		assertTrue(dnsmasq, dnsmasq.contains(" --dhcp-boot=/mnt/sdcard/bukerpxelite/pxelinux.0,bukerpxe,192.0.2.10 "));
		assertTrue(dnsmasq, dnsmasq.trim().endsWith("/conf/ltsp.conf"));
		assertTrue(daemons.get(1), daemons.get(1).matches(
				".*/bin/udpsvd -vE 0\\.0\\.0\\.0 69 .*/bin/tftpd /mnt/sdcard/bukerpxelite/tftpboot"));

		main.findViewById(R.id.tglBtn).performClick();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(PxeService.class.getName(), stopped.getComponent().getClassName());
		before = suLinesAfter(0).size();
		// destroy releases the wake lock and sends these five killall commands in exactly this
		// order, dnsmasq and udpsvd each twice.
		service.destroy();
		assertFalse(wakeLock.isHeld());
		assertEquals(Arrays.asList("killall dnsmasq", "killall udpsvd", "killall tftpd", "killall udpsvd",
				"killall dnsmasq"), suLinesAfter(before));
	}

	@Test
	public void exitStopsPxeServerAndCloses() {
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.tglBtn)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		MenuItem exit = menu.findItem(R.id.exitMenu);
		assertEquals("Exit", exit.getTitle());
		assertTrue(main.onOptionsItemSelected(exit));
		assertEquals(PxeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
