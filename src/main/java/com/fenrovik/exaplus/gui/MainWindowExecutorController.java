/*
 * Turns editor text and database-tree actions into SQL text and runs it on the main window's
 * executor in a background thread. The editor actions pass the editor and the offset of the
 * executed text so that output can link back to the source, while the tree actions build EXPORT,
 * IMPORT, COUNT and preview statements from quoted schema and object names. Those statements go
 * through execute(Component, String...), which refuses to start while another execution runs. The
 * core execute clears old output when configured, locks the execution buttons and the connection
 * list, and in a finally block on the worker thread updates the window state and restores focus.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Util;
import com.fenrovik.common.commands.NonSemicolonTerminatedCommand;
import com.fenrovik.common.executor.SlimLineProcessor;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.exaimport.ImportFromFileDialog;
import com.fenrovik.exaplus.gui.export.ExportToFileDialog;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.exasolution.IdentifierUtils;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class MainWindowExecutorController {

	final MainWindow mainWindow;

	public MainWindowExecutorController(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	/**
	 * Drops the output tables only when the window configuration has erase-old-output switched on;
	 * otherwise results accumulate.
	 */
	public void clearBeforeExecute() {
		if (!mainWindow.windowConfiguration.isEraseOldOutput())
			return;
		mainWindow.getOutputContent().dropAllTables();
	}

	/**
	 * Runs the whole editor text with offset 0; does nothing when the selected tab is not an
	 * editor.
	 */
	public void executeBuffer() {

		Content selectedContent = mainWindow.getSelectedContent();
		if (!(selectedContent instanceof EditorContent))
			return;
		EditorContent editorContent = (EditorContent) selectedContent;
		String txt = editorContent.getEXAplusTextArea().getText();

		execute(editorContent, 0, txt);
	}

	public void executeSelectedBuffer() {
		Content selectedContent = mainWindow.getSelectedContent();
		if (!(selectedContent instanceof EditorContent))
			return;
		EditorContent editorContent = (EditorContent) selectedContent;
		String txt = editorContent.getEXAplusTextArea().getSelectedText();

		// The lower end of the selection is the offset passed on so that executor messages map
		// back into the editor text.
		int selectionStartIndex = Math.min(
			editorContent.getEXAplusTextArea().getSelectionStart(),
			editorContent.getEXAplusTextArea().getSelectionEnd());

		// check if there is need add terminator ; to statement
		if (txt != null
			&& !(new SlimLineProcessor(mainWindow.getExecutor())
					.processLineForCommandType(txt) instanceof NonSemicolonTerminatedCommand)) {
			// Example: a selection "select 1" becomes "select 1\n;", unless the processor
			// classifies it as a command that needs no semicolon.
			txt = txt + "\n;";
		}

		// if txt is empty execute current command
		if (txt == null || txt.length() == 0) {
			// getCurrentCommand returns the first and last line of the command at the caret, or
			// null when there is none; the lines are joined as getLine returns them, and the
			// offset moves to the start of the first line.
			int[] lines = editorContent.getEXAplusTextArea().getCurrentCommand();
			if (lines == null)
				return;
			txt = "";
			for (int line = lines[0]; line <= lines[1]; line++) {
				txt += editorContent.getEXAplusTextArea().getLine(line);
			}
			selectionStartIndex = editorContent.getEXAplusTextArea()
				.getStartPositionOfLine(lines[0]);
		}

		execute(editorContent, selectionStartIndex, txt);
	}

	/**
	 * The buttons and the connection list are locked on the calling thread before the worker
	 * starts, and the finally block releases the editor state even when executeText throws; with a
	 * null editor the text runs with no link context.
	 */
	public void execute(final EditorContent editorContent,
		final int selectionStartIndex, final String... txts) {

		clearBeforeExecute();

		mainWindow.secureExecutionButtons();
		mainWindow.secureConnectionList();
		if (editorContent != null)
			editorContent.switchToExecuteState(true);

		new Thread() {
			@Override
			public void run() {
				EXAplusExecutor executor = mainWindow.getExecutor();
				try {
					if (editorContent != null) {
						executor.executeText(new EditorLinkContext(editorContent,
							selectionStartIndex), txts);
					} else {
						executor.executeText(null, txts);
					}
				} finally {
					// Runs on the worker thread after execution, whatever its outcome.
					mainWindow.updateStateAsync();
					if (editorContent != null)
						editorContent.switchToExecuteState(false);
					if (editorContent != null) {
						mainWindow.restoreFocusTo(editorContent);
					}
				}
			}
		}.start();
	}

	/**
	 * Shows an error dialog on pc and returns when the executor is already busy; otherwise runs
	 * the text with no editor and offset -1.
	 */
	public void execute(Component pc, String... text) {
		EXAplusExecutor executor = mainWindow.getExecutor();
		executor.getAccess();
		if (executor.isExecuting()) {
			JOptionPane.showMessageDialog(pc, I18nHandler.i18n
				.tr("Something else is being executed at the moment."), I18nHandler.i18n
				.tr("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		execute(null, -1, text);
	}

	/**
	 * Unlike execute, this path neither clears old output nor locks the buttons; it builds the
	 * EXPORT statement on the calling thread and checks for a busy executor only inside its own
	 * worker thread.
	 */
	public void exportSelectionToFile() {
		// get selected text to export
		// if text is empty export current command

		Content selectedContent = mainWindow.getSelectedContent();
		if (!(selectedContent instanceof EditorContent))
			return;
		EditorContent editorContent = (EditorContent) selectedContent;
		String txt = editorContent.getEXAplusTextArea().getSelectedText();

		if (txt != null
			&& !(new SlimLineProcessor(mainWindow.getExecutor())
					.processLineForCommandType(txt) instanceof NonSemicolonTerminatedCommand)) {
		}

		// if txt is empty use current command
		if (txt == null || txt.length() == 0) {
			int[] lines = editorContent.getEXAplusTextArea().getCurrentCommand();
			if (lines == null)
				return;
			txt = "";
			for (int line = lines[0]; line <= lines[1]; line++)
				txt += editorContent.getEXAplusTextArea().getLine(line);
		}

		// open export to file dialog and get export options
		final ExportToFileDialog dialog = new ExportToFileDialog(mainWindow);
		dialog.setVisible(true);
		// A false result, for a cancelled dialog, ends the method with nothing built or run.
		boolean export = dialog.startExport();
		if (export == false) {
			return;
		}

		// guard last Not White Space
		int guard_lastNWS = Util.lastNotWhiteSpace(txt, 0);
		final String execString;

		// Values from the dialog go between single quotes exactly as returned, while the DELIMIT
		// value is appended unquoted.
		String exportString = new StringBuilder("EXPORT (")
			.append(txt.substring(0, guard_lastNWS)).append(") INTO LOCAL CSV FILE ")
			.append("'").append(dialog.getFileName()).append("'")
			.append(" \nENCODING = '").append(dialog.getEncoding()).append("'")
			.append(" \nROW SEPARATOR = '").append(dialog.getRowSeparator()).append("'")
			.append(" \nCOLUMN SEPARATOR = '").append(dialog.getColumnSeparator())
			.append("'").append(" \nCOLUMN DELIMITER = '")
			.append(dialog.getColumnDelimiter()).append("'")
			.append(" \nDELIMIT = ").append(dialog.getDelimit()).toString();

		if (dialog.isWithColumnNames()) {
			// The statement ends with either WITH COLUMN NAMES; or a bare ; on its own line.
			execString = exportString + " \nWITH COLUMN NAMES;";
		} else {
			execString = exportString + " \n;";
		}

		new Thread() {
			public void run() {
				if (mainWindow.getExecutor().isExecuting()) {
					JOptionPane.showMessageDialog(mainWindow, I18nHandler.i18n
						.tr("Cannot export to file while executing."), I18nHandler.i18n
						.tr("Could not export to file."), JOptionPane.ERROR_MESSAGE);
					return;
				}
				mainWindow.getExecutor().executeText(null, execString);
			}
		}.start();
	}

	/**
	 * The schema comes from the node's primary position and the object name from the node, each
	 * quoted only when IdentifierUtils deems it necessary; for schema S and table T the name is
	 * "S.T" and the dialog title uses the part after the last dot, "T".
	 */
	public void exportTableToFile(HierarchyNode object) {
		String schema = IdentifierUtils.quoteIfNeccessary(object.getPrimaryPosition()
			.getName());
		String type = IdentifierUtils.quoteIfNeccessary(object.getName());
		String tabName = schema + "." + type;

		ExportToFileDialog dialog = new ExportToFileDialog(mainWindow, I18nHandler.i18n
			.tr("Export {0} to file", (tabName.substring(tabName.lastIndexOf('.') + 1,
				tabName.length()))));

		final ExportToFileDialog d = dialog;
		dialog.setVisible(true);
		boolean export = d.startExport();
		if (export == false)
			return;

		StringBuilder exportCommand = new StringBuilder().append("EXPORT ").append(
			tabName).append(" INTO LOCAL CSV FILE ").append("'").append(
			d.getFileName()).append("'").append(" \nENCODING = '").append(
			d.getEncoding()).append("'").append(" \nROW SEPARATOR = '").append(
			d.getRowSeparator()).append("'").append(" \nCOLUMN SEPARATOR = '").append(
			d.getColumnSeparator()).append("'").append(" \nCOLUMN DELIMITER = '")
			.append(d.getColumnDelimiter()).append("'").append(" \nDELIMIT = ").append(
				d.getDelimit());

		String exportCommandstr = exportCommand.toString();
		if (dialog.isWithColumnNames()) {
			exportCommandstr += " \nWITH COLUMN NAMES;";
		} else {
			// Without column names the semicolon follows DELIMIT directly, with no line break
			// before it.
			exportCommandstr += ";";
		}

		execute(mainWindow, exportCommandstr);
	}

	/**
	 * Builds an IMPORT INTO statement for the schema-qualified table from the dialog's file,
	 * format and SKIP settings, and runs it through the busy-checking execute.
	 */
	public void importTableFromFile(HierarchyNode type) {
		String schema = IdentifierUtils.quoteIfNeccessary(type.getPrimaryPosition()
			.getName());
		String table = IdentifierUtils.quoteIfNeccessary(type.getName());
		final String tabName = schema + "." + table;

		ImportFromFileDialog dialog = new ImportFromFileDialog(mainWindow, I18nHandler.i18n
			.tr("Import into {0} from file", (tabName.substring(
				tabName.lastIndexOf('.') + 1, tabName.length()))));
		final ImportFromFileDialog d = dialog;
		dialog.setVisible(true);

		boolean startImport = d.startImport();
		if (startImport == false)
			return;

		StringBuilder importCommand = new StringBuilder().append("IMPORT INTO ").append(
			tabName).append(" FROM LOCAL CSV FILE ").append("'").append(d.getFileName())
			.append("'").append(" \nENCODING = '").append(d.getEncoding()).append("'")
			.append(" \nROW SEPARATOR = '").append(d.getRowSeparator()).append("'")
			.append(" \nCOLUMN SEPARATOR = '").append(d.getColumnSeparator()).append("'")
			.append(" \nCOLUMN DELIMITER = '").append(d.getColumnDelimiter()).append("'")
			.append(" \nSKIP = ").append(d.getSkip());

		String importCommandstr = importCommand.toString();
		// Example: a reject limit of 10 gives REJECT LIMIT 10; and -1 or any negative value gives
		// REJECT LIMIT UNLIMITED.
		if (d.getRejectLimit() > -1)
			importCommandstr += " \nREJECT LIMIT " + d.getRejectLimit() + ";";
		else
			importCommandstr += " \nREJECT LIMIT UNLIMITED;";

		execute(mainWindow, importCommandstr);
	}

	public void countRows(HierarchyNode object) {
		String type = IdentifierUtils.quoteIfNeccessary(object.getName());
		String schema = IdentifierUtils.quoteIfNeccessary(object.getPrimaryPosition()
			.getName());

		String tabName = schema + "." + type;

		// Runs a row count on the schema-qualified object through the busy-checking execute.
		execute(mainWindow, "SELECT COUNT(*) FROM " + tabName + ";");

	}

	/**
	 * Picks the row-limit syntax by the database major version read from the JDBC metadata: below
	 * 5 it uses WHERE ROWNUM, otherwise LIMIT; for example, limit 100 on version 6 gives "SELECT *
	 * FROM S.T LIMIT 100;".
	 */
	public void objectPreview(HierarchyNode target, long limit) {

		String type = IdentifierUtils.quoteIfNeccessary(target.getName());
		String schema = IdentifierUtils.quoteIfNeccessary(target.getPrimaryPosition()
			.getName());
		String tabName = schema + "." + type;

		int databaseMajorVersion;
		try {
			databaseMajorVersion = mainWindow.getExecutor().getAccess().getConnection()
				.getMetaData().getDatabaseMajorVersion();
		} catch (SQLException e) {
			// When the metadata cannot be read, version 4 is assumed, which selects the ROWNUM
			// form.
			databaseMajorVersion = 4;
		}

		if (databaseMajorVersion < 5) {
			execute(mainWindow, "SELECT * FROM " + tabName + " WHERE ROWNUM <= " + limit
				+ ";");
		} else {
			execute(mainWindow, "SELECT * FROM " + tabName + " LIMIT " + limit + ";");
		}
	}

}
