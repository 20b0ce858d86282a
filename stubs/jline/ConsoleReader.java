/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import com.fenrovik.exaplus.formatter.FormatterFonts;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads lines from a terminal with a line editor: cursor keys left and right, Home, End, Backspace,
 * Delete, history with the cursor keys up and down, Tab for completion, characters that trigger
 * actions, and a mask character for passwords. Keys come from {@link Terminal#readVirtualKey(InputStream)}.
 * The line is drawn with ANSI escape sequences and the display widths of the terminal's
 * {@link FormatterFonts}. If the terminal does not support line editing (standard input is no
 * terminal), lines are read as they come.
 */
public class ConsoleReader {

	private static final String CSI = "\u001b[";

	private InputStream in;
	private final Writer out;
	private final Terminal terminal;
	private final FormatterFonts font;
	private final CursorBuffer buf = new CursorBuffer();
	private History history = new History();
	private final List<Completor> completors = new CopyOnWriteArrayList<Completor>();
	private volatile CompletionHandler completionHandler;
	private final Map<Character, TriggeredAction> triggeredActions = new HashMap<Character, TriggeredAction>();

	/** Whether a line is being edited on the terminal, i.e. drawn. */
	private boolean editing = false;
	/** Last line of the prompt, drawn again with the line. */
	private String promptLine = "";
	private Character mask;
	/** Columns of the terminal while a line is edited. */
	private int width = 80;
	/** Rows the cursor is below the row the prompt line starts on. */
	private int cursorRow = 0;

	/**
	 * @param bindings key bindings; this reader has fixed keys and ignores them
	 */
	public ConsoleReader(InputStream in, Writer out, InputStream bindings, Terminal term) {
		this.in = in;
		this.out = out;
		this.terminal = term;
		this.font = FormatterFonts.valueOf(getFontName());
	}

	public String readLine(String prompt) throws IOException {
		return readLine(prompt, null);
	}

	/**
	 * Reads a line, showing mask instead of each character typed if it is not null (Tab completes
	 * nothing then). Returns null at the end of the input.
	 */
	public String readLine(String prompt, Character mask) throws IOException {
		if (!terminal.isSupported()) {
			return readPlainLine(prompt);
		}
		this.mask = mask;
		history.moveToEnd();
		buf.getBuffer().delete(0, buf.getBuffer().length());
		buf.cursor = 0;
		width = terminal.getTerminalWidth();
		terminal.beforeReadLine();
		try {
			int newline = prompt.lastIndexOf('\n');
			out.write(prompt.substring(0, newline + 1));
			promptLine = prompt.substring(newline + 1);
			cursorRow = 0;
			editing = true;
			redraw();
			while (true) {
				int key = terminal.readVirtualKey(in);
				TriggeredAction action = key >= 0 && key <= Character.MAX_VALUE ? triggeredActions.get((char) key) : null;
				if (action != null && (mask == null || action.allowedInMask())) {
					action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf((char) key)));
					continue;
				}
				switch (key) {
				case -1:
				case '\r':
				case '\n':
					return finishLine(key == -1 && buf.getBuffer().length() == 0);
				case 4: // Ctrl-D on an empty line: end of input, as on the terminal
					if (buf.getBuffer().length() == 0) {
						return finishLine(true);
					}
					break;
				case 8:
				case 127:
					backspace(buf.cursor - previous(buf.cursor));
					break;
				case Terminal.KEY_DELETE:
					if (buf.cursor < buf.getBuffer().length()) {
						int end = next(buf.cursor);
						buf.getBuffer().delete(buf.cursor, end);
						redraw();
					}
					break;
				case Terminal.KEY_LEFT:
					setCursorPosition(previous(buf.cursor));
					break;
				case Terminal.KEY_RIGHT:
					setCursorPosition(next(buf.cursor));
					break;
				case Terminal.KEY_HOME:
					setCursorPosition(0);
					break;
				case Terminal.KEY_END:
					setCursorPosition(buf.getBuffer().length());
					break;
				case Terminal.KEY_UP:
					if (history.previous()) {
						setLine(history.current());
					}
					break;
				case Terminal.KEY_DOWN:
					if (history.next()) {
						setLine(history.current());
					}
					break;
				case '\t':
					if (mask == null) {
						complete();
					}
					break;
				default:
					if (key >= ' ' && key < Terminal.KEY_LEFT) {
						putString(new String(Character.toChars(key)));
					}
				}
			}
		} finally {
			editing = false;
			out.flush();
			terminal.afterReadLine();
		}
	}

	/** Ends the edited line: moves below it and returns it (null for end of input). */
	private String finishLine(boolean endOfInput) throws IOException {
		setCursorPosition(buf.getBuffer().length());
		out.write("\r\n");
		String line = buf.toString();
		buf.getBuffer().delete(0, buf.getBuffer().length());
		buf.cursor = 0;
		if (endOfInput) {
			return null;
		}
		if (line.trim().length() > 0) {
			history.addToHistory(line);
		}
		return line;
	}

	/** Reads a line as it comes from the input, for input that is no terminal. */
	private String readPlainLine(String prompt) throws IOException {
		out.write(prompt);
		out.flush();
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = terminal.readCharacter(in)) != -1 && c != '\n') {
			line.appendCodePoint(c);
		}
		if (c == -1 && line.length() == 0) {
			return null;
		}
		if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
			line.setLength(line.length() - 1);
		}
		if (line.toString().trim().length() > 0) {
			history.addToHistory(line.toString());
		}
		return line.toString();
	}

	/** Name of the com.fenrovik.exaplus.formatter.FormatterFonts constant for the terminal's encoding. */
	public String getFontName() {
		return terminal.getFontName();
	}

	public CursorBuffer getCursorBuffer() {
		return buf;
	}

	public InputStream getInput() {
		return in;
	}

	public void setInput(InputStream in) {
		this.in = in;
	}

	public History getHistory() {
		return history;
	}

	public void setHistory(History history) {
		this.history = history;
	}

	public void addCompletor(Completor completor) {
		completors.add(completor);
	}

	public void removeCompletor(Completor completor) {
		completors.remove(completor);
	}

	public void setCompletionHandler(CompletionHandler handler) {
		completionHandler = handler;
	}

	/** Runs action instead of entering c when c is typed. */
	public void addTriggeredAction(char c, TriggeredAction action) {
		triggeredActions.put(c, action);
	}

	/** Inserts str at the cursor and puts the cursor after it. */
	public void putString(String str) throws IOException {
		buf.getBuffer().insert(buf.cursor, str);
		buf.cursor += str.length();
		redraw();
	}

	/** Moves the cursor num characters (left if negative), not beyond the line. */
	public void moveCursor(int num) throws IOException {
		setCursorPosition(buf.cursor + num);
	}

	/** Puts the cursor at position, not beyond the line. */
	public void setCursorPosition(int position) throws IOException {
		buf.cursor = Math.max(0, Math.min(position, buf.getBuffer().length()));
		redraw();
	}

	/** Deletes num characters before the cursor. */
	public void backspace(int num) throws IOException {
		int start = Math.max(0, buf.cursor - num);
		buf.getBuffer().delete(start, buf.cursor);
		buf.cursor = start;
		redraw();
	}

	/**
	 * Lists items in columns below the line being edited, then draws the prompt and the line again
	 * below them.
	 */
	public void printColumns(Collection<String> items) throws IOException {
		if (items.isEmpty()) {
			return;
		}
		int cursor = buf.cursor;
		setCursorPosition(buf.getBuffer().length());
		int columnWidth = 0;
		for (String item : items) {
			columnWidth = Math.max(columnWidth, width(item) + 2);
		}
		int perRow = Math.max(1, width / columnWidth);
		StringBuilder s = new StringBuilder("\r\n");
		int i = 0;
		for (String item : items) {
			s.append(item);
			i++;
			if (i % perRow == 0 || i == items.size()) {
				s.append("\r\n");
			} else {
				for (int pad = width(item); pad < columnWidth; pad++) {
					s.append(' ');
				}
			}
		}
		out.write(s.toString());
		buf.cursor = cursor;
		cursorRow = 0;
		redraw();
	}

	/** Tab: asks the completors for candidates (the first that finds some wins) and hands them to the completion handler. */
	private void complete() throws IOException {
		CompletionHandler handler = completionHandler;
		if (completors.isEmpty() || handler == null) {
			return;
		}
		List candidates = new ArrayList();
		int position = buf.cursor;
		for (Completor completor : completors) {
			position = completor.complete(buf.toString(), buf.cursor, candidates);
			if (!candidates.isEmpty()) {
				break;
			}
		}
		handler.complete(this, candidates, position);
	}

	/** Replaces the whole line by line, the cursor at its end. */
	private void setLine(String line) throws IOException {
		buf.getBuffer().delete(0, buf.getBuffer().length());
		buf.getBuffer().insert(0, line);
		buf.cursor = line.length();
		redraw();
	}

	private int previous(int index) {
		if (index == 0) {
			return 0;
		}
		return index - Character.charCount(Character.codePointBefore(buf.toString(), index));
	}

	private int next(int index) {
		if (index >= buf.getBuffer().length()) {
			return index;
		}
		return index + Character.charCount(Character.codePointAt(buf.toString(), index));
	}

	/** Display columns of a character at column col. */
	private int width(int codePoint, int col) {
		if (codePoint == '\t') {
			return Math.min(8 - col % 8, width - col);
		}
		return codePoint > Character.MAX_VALUE ? 2 : font.uniSize((char) codePoint);
	}

	private int width(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
			w += width(s.codePointAt(i), w);
		}
		return w;
	}

	/**
	 * Draws the prompt line and the line being edited again (the prompt line is taken to start in
	 * the first column) and puts the cursor where it is in the line. Wrapped lines are followed
	 * over the rows of the terminal.
	 */
	private void redraw() throws IOException {
		if (!editing) {
			return;
		}
		StringBuilder s = new StringBuilder();
		if (cursorRow > 0) {
			s.append(CSI).append(cursorRow).append('A');
		}
		s.append('\r').append(CSI).append('J');
		int[] position = { 0, 0 };
		int[] cursor = null;
		layout(promptLine, position, s);
		String line = buf.toString();
		for (int i = 0; i < line.length(); i += Character.charCount(line.codePointAt(i))) {
			if (i == buf.cursor) {
				cursor = normalized(position);
			}
			layout(mask != null ? String.valueOf(mask.charValue()) : new String(Character.toChars(line.codePointAt(i))), position, s);
		}
		int[] end = normalized(position);
		if (position[1] == width) {
			// the terminal waits at the last column to wrap; go to the next row
			s.append("\r\n");
		}
		if (cursor == null) {
			cursor = end;
		}
		if (end[0] > cursor[0]) {
			s.append(CSI).append(end[0] - cursor[0]).append('A');
		}
		s.append('\r');
		if (cursor[1] > 0) {
			s.append(CSI).append(cursor[1]).append('C');
		}
		cursorRow = cursor[0];
		out.write(s.toString());
		out.flush();
	}

	/** Appends text to s and advances position {row, column} as the terminal does (wrapping, tabs). */
	private void layout(String text, int[] position, StringBuilder s) {
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int codePoint = text.codePointAt(i);
			int w = width(codePoint, position[1] >= width ? 0 : position[1]);
			if (position[1] + w > width) {
				position[0]++;
				position[1] = 0;
			}
			if (codePoint == '\t') {
				for (int j = 0; j < w; j++) {
					s.append(' ');
				}
			} else {
				s.appendCodePoint(codePoint);
			}
			position[1] += w;
		}
	}

	/** The cell the cursor is on at position: after the last column it is the start of the next row. */
	private int[] normalized(int[] position) {
		return position[1] >= width ? new int[] { position[0] + 1, 0 } : new int[] { position[0], position[1] };
	}
}
