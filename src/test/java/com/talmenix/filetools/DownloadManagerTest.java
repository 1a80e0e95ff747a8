/*
 * Checks DownloadManager.downloadFile against a real HTTP server bound to loopback on a free port.
 * The server answers /pxelinux.0 with a fixed random body and every other path with 404, and each
 * test gets a fresh server that is stopped afterwards.
 */
package com.talmenix.filetools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.apache.http.HttpStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * 40 * 1024 + 123 = 41083 bytes, so a copy loop with any power-of-two buffer up to 8 KiB ends
	 * on a 123-byte read.
	 */
	private final byte[] body = new byte[40 * 1024 + 123];
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		new Random(7).nextBytes(body);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/pxelinux.0");
			// A length of -1 tells HttpServer there is no body, so the 404 reply is headers only.
			exchange.sendResponseHeaders(found ? HttpStatus.SC_OK : HttpStatus.SC_NOT_FOUND, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadFileWritesBodyOnlyOn200() throws Exception {
		String dir = folder.getRoot().getPath();
		assertTrue(new DownloadManager().downloadFile(base + "/pxelinux.0", dir, "got.0"));
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "got.0").toPath()));
		// The dot is sent encoded as %2E; getPath returns the decoded path, so the server still
		// sees /pxelinux.0 and answers 200.
		assertTrue(new DownloadManager().downloadFile(base + "/pxelinux%2E0", dir, "encoded.0"));

		assertFalse(new DownloadManager().downloadFile(base + "/missing", dir, "missing"));
		// The folder nowhere does not exist, so the file cannot be written and downloadFile must
		// report false.
		assertFalse(new DownloadManager().downloadFile(base + "/pxelinux.0", dir + "/nowhere", "got.0"));
	}
}
