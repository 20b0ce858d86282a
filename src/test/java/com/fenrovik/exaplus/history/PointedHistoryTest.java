/*
 * Tests the entry limit and the saved form of PointedHistory. Lowering the limit drops the oldest
 * command, even one in its own block, and moves the cursor. A failed command in a named block and
 * a Comment command in the main block are written through a configuration server. A second,
 * read-only server on the same directory reads back their text, block, state, error message, type
 * and lines.
 */
package com.fenrovik.exaplus.history;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class PointedHistoryTest extends TestCase {

	/**
	 * Only the command text is set; the other fields stay null.
	 */
	private static HistoryCommand command(String text) {
		return new HistoryCommand(null, null, text, null, null, null, null, null);
	}

	public void testLimitDropsOldestEntries() {
		PointedHistory history = new PointedHistory(null);
		// a; lies in its own block, so the limit drops commands across blocks.
		history.addCommand(history.addBlock("text"), command("a;"));
		history.addCommand(null, command("b;"));
		history.addCommand(null, command("c;"));
		history.setMaxHistoryEntries(2);
		assertEquals("[b;, c;]", Arrays.toString(history.getCommands()));
		assertEquals(1, history.getCursorPositionCommand());
	}

	public void testSavedAndReadAgain() {
		// nanoTime makes the directory new, so nothing saved earlier is read.
		String dir = new File(System.getProperty("java.io.tmpdir"), "PointedHistoryTest" + System.nanoTime()).getPath();
		ConfigurationServer server = ConfigurationUtils.getConfigurationServer(null, "exasuite",
				ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.MERGABLE, false, dir, null);
		PointedHistory history = (PointedHistory) server.getConfiguration("history");
		HistoryCommand failed = command("select\n  x;");
		// The SyntaxError is expected back as state SYNTAX_ERROR with the message "bad".
		failed.setError(new SyntaxError("bad"));
		history.addCommand(history.addBlock("conn"), failed);
		HistoryCommand comment = command("-- note");
		comment.setType(HistoryCommandExecutionType.Comment);
		history.addCommand(null, comment);
		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		server.writeConfig(errors, new String[] { "history" });
		assertEquals(0, errors.size());

		// WriteMode.NONE: this server only reads what the first server wrote.
		PointedHistory read = (PointedHistory) ConfigurationUtils.getConfigurationServer(null, "exasuite",
				ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.NONE, false, dir, null)
				.getConfiguration("history");
		HistoryCommand[] commands = read.getCommands();
		assertEquals("[select\n  x;, -- note]", Arrays.toString(commands));
		assertEquals("conn", commands[0].getBlock().getName());
		assertEquals(HistoryCommand.State.SYNTAX_ERROR, commands[0].getState());
		assertEquals("bad", commands[0].getErrorMessage());
		assertTrue(commands[1].getBlock().isMain());
		assertEquals(HistoryCommandExecutionType.Comment, commands[1].getType());
		// The lines are split at the line break and keep the leading spaces of "  x;"; the Comment
		// command adds no line.
		assertEquals("[select,   x;]", Arrays.toString(read.getLines()));
	}
}
