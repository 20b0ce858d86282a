/*
 * Chooses the console encoding when constructed, taking it from jline's WindowsTerminal on Windows
 * and from UnixTerminal on other systems, and sets the shared formatter font from that encoding. A
 * JVM shutdown hook sets the shutdown flag when the process ends. The prompt methods return null,
 * and the reading hook pumpToExecutor does nothing here, so reading input is left to subclasses.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.Input;
import com.fenrovik.exaplus.formatter.FormatterUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;

import com.fenrovik.exaplus.formatter.FormatterFonts;
import jline.UnixTerminal;
import jline.WindowsTerminal;


public class AbstractNonInteractiveConsoleInput implements Input {
	final EXAplusExecutor executor;
	final String encoding;
	/**
	 * Starts with zero permits, so any acquire blocks until some release is made; fairness hands
	 * permits to waiting threads in arrival order.
	 */
	Semaphore executeLineSemaphore = new Semaphore(0, true);

	/**
	 * Written only by the shutdown hook registered in the constructor.
	 */
	boolean shutdown = false;

	public AbstractNonInteractiveConsoleInput(EXAplusExecutor executor) {
		this.executor = executor;

		// Setzen eines ShutdownHooks, damit wir mitbekommen, wenn die JVM
		// abgebrochen wird
		Thread shutdownHook = new Thread() {
			@Override
			public void run() {
				shutdown = true;
			}
		};
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		// On Windows the upper-cased encoding name is looked up as a FormatterFonts constant. If
		// no constant matches, valueOf throws and HALF_WIDTH is used instead.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
			encoding = WindowsTerminal.getEncoding();
			try{
				FormatterUtils.setFormatterFont(FormatterFonts
					.valueOf(encoding.toUpperCase()));
			}catch(Exception e){
				FormatterUtils.setFormatterFont(FormatterFonts.HALF_WIDTH);
			}
		} else {
			encoding = UnixTerminal.getEncodingCode();
			// Only encodings whose name contains UTF8 or UTF-8, in any case, get the CONSOLE font;
			// all others get HALF_WIDTH.
			if(encoding.toUpperCase().contains("UTF8") || encoding.toUpperCase().contains("UTF-8")){
				FormatterUtils.setFormatterFont(FormatterFonts.CONSOLE);
			}else{
				FormatterUtils.setFormatterFont(FormatterFonts.HALF_WIDTH);
			}
		}

	}

	@Override
	public String promptForAnswer(String question, boolean echoOn) throws IOException {
		// Returns null for every question, whatever echoOn is.
		return null;
	}

	public String promptForAnswer(String question, String saveValue, boolean echoOn) throws IOException {
		return null;
	}

	/** Reads the input and hands it to the executor; the subclasses read their input here. */
	public void pumpToExecutor(EXAplusExecutor executor) throws UnsupportedEncodingException {
	}

}
