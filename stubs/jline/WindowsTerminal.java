/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * The Windows console. Without native code it cannot be switched for line editing, so lines are read
 * as the console hands them over (edited by the console itself). Also tells the console's code page.
 */
public class WindowsTerminal extends Terminal {

	/** Output of chcp, read once. */
	private static String chcpOutput;

	/** The Windows console cannot be switched for line editing without native code. */
	@Override
	public void initializeTerminal() throws Exception {
	}

	/**
	 * Always false in this stub; jline's WindowsTerminal loads a native library, switches the
	 * console for line editing and is supported.
	 */
	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	String getInputEncoding() {
		return getEncoding();
	}

	@Override
	String getFontName() {
		String encoding = getEncoding().toUpperCase();
		return encoding.matches("MS9(32|36|49|50)") ? encoding : "HALF_WIDTH";
	}

	/**
	 * The Java charset of the console: from the code page chcp tells on Windows (850 gives "Cp850",
	 * 932 "MS932", 65001 "UTF-8"), the terminal's charset on other systems (see
	 * {@link UnixTerminal#getEncodingCode()}). Always a charset name Java knows.
	 */
	public static String getEncoding() {
		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			return UnixTerminal.getEncodingCode();
		}
		int cp = getCHCP();
		String encoding;
		if (cp == 932 || cp == 936 || cp == 949 || cp == 950) {
			encoding = "MS" + cp;
		} else if (cp == 65001) {
			encoding = "UTF-8";
		} else {
			encoding = "Cp" + cp;
		}
		if (cp != -1 && Charset.isSupported(encoding)) {
			return encoding;
		}
		return Charset.defaultCharset().name();
	}

	/** The console's code page as chcp tells it, -1 if chcp could not be run or told none. */
	public static int getCHCP() {
		String number = getCHCPString(false);
		return number.length() > 0 ? Integer.parseInt(number) : -1;
	}

	/**
	 * What chcp prints ("Active code page: 850", in the language of the system) if wholeOutput is set,
	 * else only the number in it; "" if chcp could not be run.
	 */
	public static synchronized String getCHCPString(boolean wholeOutput) {
		if (chcpOutput == null) {
			try {
				Process p = new ProcessBuilder("cmd", "/c", "chcp").redirectErrorStream(true).start();
				chcpOutput = new String(p.getInputStream().readAllBytes()).trim();
				p.waitFor();
			} catch (IOException e) {
				chcpOutput = "";
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				chcpOutput = "";
			}
		}
		if (wholeOutput) {
			return chcpOutput;
		}
		// the last number in the output
		String number = chcpOutput.replaceAll("(?s)^.*?([0-9]+)[^0-9]*$", "$1");
		return number.matches("[0-9]+") ? number : "";
	}

	/**
	 * Reads standard input one character of the given encoding at a time: it takes the bytes of one
	 * character from standard input and hands them out before it reads the next, so a reader on top
	 * of it never waits for more than the character being typed.
	 */
	public static class ReplayPrefixOneCharInputStream extends InputStream {
		private final CharsetDecoder decoder;
		/** Bytes of the current character not handed out yet. */
		private final ByteBuffer character = ByteBuffer.allocate(16);

		public ReplayPrefixOneCharInputStream(String encoding) {
			decoder = Charset.forName(encoding).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			character.flip();
		}

		@Override
		public int read() throws IOException {
			if (!character.hasRemaining()) {
				character.clear();
				Terminal.readCharacter(System.in, decoder, character);
				character.flip();
				if (!character.hasRemaining()) {
					return -1;
				}
			}
			return character.get() & 0xff;
		}

		/** Hands out at most the rest of one character. */
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			int c = read();
			if (c == -1) {
				return -1;
			}
			b[off] = (byte) c;
			int n = 1;
			while (n < len && character.hasRemaining()) {
				b[off + n++] = character.get();
			}
			return n;
		}
	}
}
