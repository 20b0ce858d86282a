/*
 * Console output for the GUI that stamps text with the current time, prints row counts before
 * result sets and shows confirmations in a dialog. completedLine records whether the last output
 * ended a line. It is passed to Utils.formatWithCurrentTime with each message, so the formatting
 * can depend on whether the text starts a fresh line. The two exception printers lock
 * executorHolder and write directly to each non-null device from getDevices.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.common.UIOutputDevice;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.exaplus.ConsoleOutput;
import com.fenrovik.exaplus.OperationCancelled;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.EXAResultSet;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class GUIOutput extends ConsoleOutput {
	static final int MAXDEVICES = 4;
	/**
	 * True after newline or println and false after print; it starts true, so the first message
	 * counts as starting a fresh line.
	 */
	boolean completedLine = true;
	protected MainWindow main;

	public GUIOutput(MainWindow main) {
		super(main);
		this.main = main;
    }
	
	@Override	
	public void newline(int m) throws IOException {
		completedLine = true;
		super.newline(m);
	}

	@Override	
	public void print(int m, Object o) throws IOException {
		// The first returned line continues the current output line, and each further line is
		// preceded by a newline.
		String lines[] = Utils.formatWithCurrentTime(o.toString(), completedLine);
		completedLine = false;
		super.print(m, lines[0]);
		for (int i=1;i<lines.length;i++) {
			super.newline(m);
			super.print(m, lines[i]);
		}
	}

	@Override	
	public void println(int m, Object o) throws IOException {
		String lines[] = Utils.formatWithCurrentTime(o.toString(), completedLine);
		// Set before the loop because every line written below is ended with a newline.
		completedLine = true;
		for (String s : lines) {
			super.print(m, s);
			super.newline(m);
		}
	}

    /** Print a complete error message, may be compound, to one or more output subsystems */
    public void println(int m, Exception e) throws IOException {
		// Both exception printers synchronize on executorHolder, so the lines of one error are not
		// interleaved with another.
		synchronized (executorHolder) {
	    	UIOutputDevice dev[] = getDevices(m);
		    for (int i = 0; i < dev.length; i++) {
	            // print exception error message
	            if (dev[i] != null) {
	            	dev[i].setColor(getColor(m));
	            	try {
		            	// Formatted again for every device; after the first device, completedLine
		            	// is already true.
		            	String lines[] = Utils.formatWithCurrentTime(I18nHandler.i18n.tr("Error:")+" " + formatException(e), completedLine);
		            	completedLine = true;
		            	for (String line : lines) {
		            		dev[i].appendText(line, getColor(m));
			            	dev[i].newline();
			            }
	            	} catch (IOException e2) {
	                	handleError(e2);
	            	}
	            	if (env.isPrintStackTraces()) e.printStackTrace();
	            }
	        }
		}
    }

    @Override
    public void print(int m, Exception e) throws IOException {
		synchronized (executorHolder) {
	    	UIOutputDevice dev[] = getDevices(m);
		    for (int i=0;i<dev.length;i++) {
	            // print exception error message
	            if (dev[i] != null) {
	            	dev[i].setColor(getColor(m));
	            	try {
	            		// Starts the error on a new device line and leaves its last line open,
	            		// which is why completedLine becomes false.
	            		dev[i].newline();
		            	String lines[] = Utils.formatWithCurrentTime(I18nHandler.i18n.tr("Error:")+" " + formatException(e), completedLine);
		            	completedLine = false;
		            	dev[i].appendText(lines[0], getColor(m));
		            	for (int j=1;j<lines.length;j++) {
		            		dev[i].newline();
			            	dev[i].appendText(lines[j], getColor(m));
			            }
	            	} catch (IOException e2) {
	                	handleError(e2);
	            	}
	            	dev[i].resetColor();
	            	dev[i].flush();
	            }
	        }
		}
    }

	@Override
	public void flush() {
		/* nothing to do */
	}

	@Override
	public void confirmed(int messageType, String message) throws IOException {
		// Shows a modal information dialog over the main window; messageType is not used.
		JOptionPane.showMessageDialog(main, message, "EXAplus", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * 
	 * @param m
	 * @param rs
	 * @param ev
	 * @return returns the number of rows if known or null
	 * @throws IOException
	 * @throws SQLException
	 */
	@Override
	public Long printResultSet(int m, ResultSet rs, ExecutorEvent ev) throws IOException, SQLException {
		// Stays null for result sets that are not EXAResultSet, which only get a generic message.
		Long rows = null;
		try {
			if (rs instanceof EXAResultSet) {
				rows = ((EXAResultSet) rs).getNumberOfRows();
				if (rows.longValue() == 1) {
					// Singular text only for exactly one row; zero and larger counts use the
					// plural text.
					print(128, (I18nHandler.i18n.tr("{0} row in resultset.", I18nHandler.i18n.getLocalizedNumber(rows.longValue()))));
				} else {
					print(128, I18nHandler.i18n.tr("{0} rows in resultset.", I18nHandler.i18n.getLocalizedNumber(rows.longValue())));
				}
			} else {
				print(128, I18nHandler.i18n.tr("Displaying result."));
			}
			super.printResultSet(m, rs, ev);
		} catch (OperationCancelled e) {
			println(4, e.getMessage());
		}
		return rows;
	}

	public MainWindow getMainWindow() {
		return main;
	}
}
