package com.fenrovik.configurationserver.impl;

import com.fenrovik.configurationserver.ConfigurationUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * A second launch handed to the first one through ConfigurationUtils.appendToExistingVM.
 */
public class VMHandoverTest extends TestCase {

	/**
	 * Filled by Launch on whatever thread runs it. The test reads it with timeouts so it does not
	 * wait forever.
	 */
	static final BlockingQueue<String> started = new ArrayBlockingQueue<String>(10);

	/**
	 * The method a launch registers; records its arguments and whether it runs in an
	 * AppStartThread.
	 */
	public static class Launch {

		public static void start(String[] args) {
			started.add(AppStartThread.isAppStartThread() + " " + Arrays.asList(args));
		}

		public static void other(String[] args) {
			started.add("other");
		}
	}

	boolean append(File dir, String methodName) {
		return ConfigurationUtils.appendToExistingVM(dir.getPath(), "exasuite", Launch.class.getName(), methodName, new String[] {"-g", "/tmp/a.sql"});
	}

	public void testSecondLaunchRunsInTheFirst() throws IOException, InterruptedException {
		File dir = Files.createTempDirectory("vmhandover").toFile();
		// a port file left behind by an instance that no longer runs
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		File portFile = new File(dir, "exasuite.port");
		Files.write(portFile.toPath(), String.valueOf(closed.getLocalPort()).getBytes(StandardCharsets.UTF_8));
		try {
			// The port file points at a closed port, so no running instance takes the launch, and
			// start is not called.
			assertFalse(append(dir, "start"));
			assertNull(started.poll());

			// After the first call returned false, this VM is the one the second call reaches, so
			// start runs here in an AppStartThread with the passed arguments.
			assertTrue(append(dir, "start"));
			assertEquals("true [-g, /tmp/a.sql]", started.poll(10, TimeUnit.SECONDS));

			// A method other than the registered one is refused, and it never runs.
			assertFalse(append(dir, "other"));
			assertNull(started.poll(1, TimeUnit.SECONDS));
		} finally {
			portFile.delete();
			dir.delete();
		}
	}
}
