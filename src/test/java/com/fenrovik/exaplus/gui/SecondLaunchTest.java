/*
 * Starts a second program process in graphical mode with the shared configuration folder and a
 * temporary SQL file, and requires it to exit with status 0 within a minute. It then polls,
 * through GuiTestSupport, until the selected open editor is attached to that file, and closes that
 * editor. The temporary file is deleted whether the test passes or fails.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.gui.content.EditorContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * A second "EXAplus -g" with the same configuration folder and a file: it hands the file to the
 * running program, which opens it in its window, and ends.
 */
public class SecondLaunchTest extends TestCase {

	public void testSecondLaunchOpensTheFileInTheRunningWindow() throws Exception {
		final File file = File.createTempFile("SecondLaunchTest", ".sql");
		try {
			Files.write(file.toPath(), "select 'second launch';".getBytes(StandardCharsets.UTF_8));
			File configDir = GuiTestSupport.configDir();
			// Uses the java binary of the running JVM and the same class path, so the child runs
			// the same classes with English as the user language; its output is discarded so that
			// a full pipe cannot block it.
			Process p = new ProcessBuilder(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath(),
					"-cp", System.getProperty("java.class.path"), "-Duser.language=en",
					"com.fenrovik.exaplus.EXAplus", "-g", "-configDir", configDir.getPath(), file.getPath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// A child that does not end within 60 seconds is killed before the test fails, so no
			// stray process outlives the test.
			if (!p.waitFor(60, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				fail("the second launch did not end");
			}
			assertEquals(0, p.exitValue());
			GuiTestSupport.waitUntil("the file opened (and selected) in the running window", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					EditorContent c = GuiTestSupport.selectedOpenEditor();
					// A null editor means nothing is selected yet, so polling goes on until the
					// selected editor holds exactly this file.
					return c != null && file.equals(c.getAttachedFile());
				}
			});
			GuiTestSupport.clickMenu("File", "Close SQL Editor");
		} finally {
			file.delete();
		}
	}
}
