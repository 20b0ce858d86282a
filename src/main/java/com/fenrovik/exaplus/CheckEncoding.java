/*
 * Command-line diagnostic that prints the JVM file.encoding and the console encoding reported by
 * jline, then says whether the pair is expected.
 */
package com.fenrovik.exaplus;

import jline.UnixTerminal;
import jline.WindowsTerminal;

public class CheckEncoding {
	public static void main(String[] args) {
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			System.out.println("System: Windows");
			System.out.println("File encoding: " + System.getProperty("file.encoding"));
			System.out.println("Console encoding: " + WindowsTerminal.getEncoding());
			System.out.println("chcp: " + WindowsTerminal.getCHCPString(true));
			System.out.println("cp from chcp: " + WindowsTerminal.getCHCP());
			
			// Names are compared ignoring case. On Windows the pair cp1252 for files and cp850 for
			// the console is accepted as a second valid case; any other pair is printed as
			// unknown.
			if (System.getProperty("file.encoding").equalsIgnoreCase(WindowsTerminal.getEncoding())) {
				System.out.println("=> Sane (File and console encoding are the same)");
			} else if (System.getProperty("file.encoding").equalsIgnoreCase("cp1252")
					&& WindowsTerminal.getEncoding().equalsIgnoreCase("cp850")) {
				System.out.println("=> Sane (cp1252 for files and cp850 for console)");
			} else {
				System.out.println("=> Unknown combination (" + System.getProperty("file.encoding")
						+ " for files and " + WindowsTerminal.getEncoding() + " for console)");
			}
		} else {
			System.out.println("System: Unix");
			System.out.println("File encoding: " + System.getProperty("file.encoding"));
			System.out.println("Console encoding: " + UnixTerminal.getEncodingCode());
			// On Unix only an exact match, ignoring case, is accepted.
			if (System.getProperty("file.encoding").equalsIgnoreCase(UnixTerminal.getEncodingCode())) {
				System.out.println("=> Sane (File and console encoding are the same)");
			} else {
				System.out.println("=> Unknown combination (" + System.getProperty("file.encoding")
						+ " for files and " + UnixTerminal.getEncodingCode() + " for console)");
			}
		}
	}

}
