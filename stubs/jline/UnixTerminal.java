/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A Unix terminal, switched with stty through /dev/tty: raw and without echo while a line is edited
 * (signal keys such as Ctrl-C keep working), back to the settings found at start after each line
 * and when the program ends.
 */
public class UnixTerminal extends Terminal {

	/** stty settings found at start, null while the terminal was not initialized. */
	private String savedSettings;
	private boolean supported = true;

	/**
	 * Saves the settings of the terminal; line editing needs standard input to be that terminal.
	 * A shutdown hook puts the settings back.
	 */
	@Override
	public void initializeTerminal() throws Exception {
		try {
			// stty reads the terminal from its standard input, so this fails if ours is no terminal
			Process p = new ProcessBuilder("stty", "-g").redirectInput(ProcessBuilder.Redirect.INHERIT)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String settings = new String(p.getInputStream().readAllBytes()).trim();
			// Unlike jline's UnixTerminal, whose isSupported is always true, this can be false.
			supported = p.waitFor() == 0 && settings.length() > 0;
			if (!supported) {
				return;
			}
			savedSettings = settings;
		} catch (IOException e) {
			supported = false;
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				afterReadLine();
			}
		});
	}

	@Override
	public boolean isSupported() {
		return supported;
	}

	@Override
	void beforeReadLine() {
		if (savedSettings != null) {
			stty("raw -echo isig");
		}
	}

	@Override
	void afterReadLine() {
		if (savedSettings != null) {
			stty(savedSettings);
		}
	}

	@Override
	int getTerminalWidth() {
		if (savedSettings != null) {
			// "rows columns"
			String[] size = stty("size").trim().split(" ");
			if (size.length == 2 && size[1].matches("[1-9][0-9]*")) {
				return Integer.parseInt(size[1]);
			}
		}
		return super.getTerminalWidth();
	}

	@Override
	String getInputEncoding() {
		return getEncodingCode();
	}

	@Override
	String getFontName() {
		String encoding = getEncodingCode().toUpperCase();
		return encoding.contains("UTF8") || encoding.contains("UTF-8") ? "CONSOLE" : "HALF_WIDTH";
	}

	/**
	 * The charset of the terminal: the codeset of the locale (LC_ALL, LC_CTYPE, LANG; e.g. "UTF-8"
	 * or "utf8"), else the platform's. Always a charset name Java knows.
	 */
	public static String getEncodingCode() {
		String locale = null;
		for (String name : new String[] { "LC_ALL", "LC_CTYPE", "LANG" }) {
			locale = System.getenv(name);
			if (locale != null && locale.length() > 0) {
				break;
			}
		}
		if (locale != null && locale.indexOf('.') != -1) {
			String codeset = locale.substring(locale.indexOf('.') + 1);
			if (codeset.indexOf('@') != -1) {
				codeset = codeset.substring(0, codeset.indexOf('@'));
			}
			if (isCharset(codeset)) {
				return codeset;
			}
		}
		String nativeEncoding = System.getProperty("native.encoding");
		if (nativeEncoding != null && isCharset(nativeEncoding)) {
			return nativeEncoding;
		}
		return Charset.defaultCharset().name();
	}

	private static boolean isCharset(String name) {
		try {
			return Charset.isSupported(name);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Runs stty on /dev/tty and returns what it printed. */
	private static String stty(String args) {
		try {
			Process p = new ProcessBuilder("sh", "-c", "stty " + args + " < /dev/tty")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			String out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			return out;
		} catch (IOException e) {
			return "";
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "";
		}
	}
}
