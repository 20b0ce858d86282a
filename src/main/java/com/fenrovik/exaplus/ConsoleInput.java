/*
 * Drives interactive console input for an executor through a jline ConsoleReader. The constructor
 * builds the reader with a platform terminal, quote and bracket pairing, and either SQL
 * auto-completion or tab repair, then loads saved history. pumpToExecutor reads lines and hands
 * each to the executor, using a semaphore together with the executor's line started and finished
 * events so the next prompt waits until the line is done. promptForAnswer and inputDialog read
 * answers under a temporary empty history, so those answers stay out of command history.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.executor.CommandBufferDocument;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.exaplus.ac.EXADefaultCompletionProvider;
import com.fenrovik.exaplus.ac.EXASolutionSQLCompletionProvider;
import com.fenrovik.exaplus.ac.jline.DocumentStringBuffer;
import com.fenrovik.exaplus.ac.jline.SuggestionCompletionHandler;
import com.fenrovik.exaplus.formatter.FormatterUtils;
import com.fenrovik.exaplus.gui.AbstractInput;
import com.fenrovik.exaplus.gui.DialogElement;
import com.fenrovik.exaplus.gui.UI;
import com.fenrovik.exaplus.history.PointedHistory;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.event.ActionEvent;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Semaphore;

import jline.CompletionHandler;
import jline.Completor;
import jline.ConsoleReader;
import com.fenrovik.exaplus.formatter.FormatterFonts;
import jline.History;
import jline.Terminal;
import jline.TriggeredAction;
import jline.UnixTerminal;
import jline.WindowsTerminal;

public class ConsoleInput extends AbstractInput implements UI {

	private ConsoleReader creader = null;
	private EXAplusEnvironment env;
	final EXAplusExecutor executor;
	/**
	 * Starts with no permits; pumpToExecutor and the executor's line events pass one permit back
	 * and forth to pace reading against execution.
	 */
	Semaphore executeLineSemaphore = new Semaphore(0, true);
	/**
	 * Set by the shutdown hook; pumpToExecutor checks it after each read and stops without
	 * executing the line.
	 */
	boolean shutdown = false;

	public ConsoleInput(final EXAplusExecutor executor) {
		this.executor = executor;
		env = executor.getEnvironment();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutdown = true;
			}
		});
		// An IOException while building the reader is only printed; loadHistory then returns early
		// when creader stayed null.
		try {
			buildReader();
			loadHistory();
		} catch (IOException e) {
			e.printStackTrace();
		}
		executor.addExecutorListener(new ExecutorListener() {

			public void batchClosed(ExecutorEvent event) {
			}

			public void batchOpened(ExecutorEvent event) {
			}

			public void comment(ExecutorEvent event) {
			}

			public void executeCommandFinished(ExecutorEvent event) {
			}

			public void executeCommandStarted(ExecutorEvent event) {
			}

			// Gives back the permit taken at line start, which lets the acquire in pumpToExecutor
			// pass.
			public void executeLineFinished(ExecutorEvent event) {
				executeLineSemaphore.release();
			}

			// Takes the permit released just before execute, so the pump's own acquire blocks
			// until executeLineFinished releases one again.
			public void executeLineStarted(ExecutorEvent event) {
				try {
					executeLineSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			public void executionStateChanged(ExecutorEvent event) {
			}

			public void frameClose(ExecutorEvent event) {
			}

			public void frameOpened(ExecutorEvent event) {
			}

			public void ioException(ExecutorEvent event) {
			}

			public void runtimeException(ExecutorEvent event) {
			}

			public void sqlException(ExecutorEvent event) {
			}

			public void syntaxError(ExecutorEvent event) {
			}

			public void preResultSetPrinting(ExecutorEvent event) {
			}

			public void postResultSetPrinting(ExecutorEvent event) {
			}

		});
	}

	/**
	 * Reads until readLine returns null, a shutdown is flagged or the wait is interrupted. Each
	 * cycle: release one permit, execute, acquire one permit; with the listener the count goes 0,
	 * 1, 0 at line start, 1 at line finish and 0 after the pump's acquire.
	 */
	public void pumpToExecutor(Executor executor) {
		String command;
		try {
			while ((command = creader.readLine(executor.getPrompt())) != null) {
				if (shutdown) {
					return;
				}
				// A line ended by the break key is not executed: the executor's state is cleared
				// and the flag reset before the next prompt.
				if (commandBreak) {
					executor.clearState();
					commandBreak = false;
					continue;
				}
				executeLineSemaphore.release();
				executor.execute(command, true);
				try {
					executeLineSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	SuggestionCompletionHandler autocompletionCompletionHandler = null;
	Completor tabCompletor;
	CompletionHandler tabCompletionHandler = null;
	Completor autocompletionCompletor;
	CombinedDocument combinedDocument;
	EXASolutionSQLCompletionProvider exaSolutionSQLcompletionProvider;
	DocumentStringBuffer documentStringBuffer;
	/**
	 * Each pair gives an opening character and the character inserted after it when direct
	 * completion is on.
	 */
	public final static char[][] pairs = new char[][] { { '"', '"' }, { '\'', '\'' }, { '(', ')' },
	};

	/**
	 * Set by the terminal's key hook and consumed by pumpToExecutor for the next line read.
	 */
	private boolean commandBreak = false;

	public void buildReader() throws IOException {
		Terminal term;
		// The terminal is picked by whether the lower-cased os.name contains "windows"; both
		// subclasses apply the same key mapping.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			term = new WindowsTerminal() {
				@Override
				public int readVirtualKey(InputStream in) throws IOException {
					int k = super.readVirtualKey(in);
					// Key code 20 raises commandBreak and is passed on as 13, so readLine returns
					// the line and the pump then discards it.
					if (k == 20) {
						commandBreak = true;
						return 13;
					} else {
						return k;
					}
				}
			};
		} else {
			term = new UnixTerminal() {
				@Override
				public int readVirtualKey(InputStream in) throws IOException {
					int k = super.readVirtualKey(in);
					if (k == 20) {
						commandBreak = true;
						return 13;
					} else {
						return k;
					}
				}
			};
		}
		// A failed terminal setup is printed and the reader is still built on this terminal.
		try {
			term.initializeTerminal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Output goes through WindowsTerminal's encoding on every platform.
		creader = new ConsoleReader(new FileInputStream(FileDescriptor.in), new PrintWriter(new OutputStreamWriter(System.out, WindowsTerminal.getEncoding())), null, term);
		try {
			// The reader's font name picks the formatter font; any exception is printed and the
			// formatter font is not set by this call.
			FormatterUtils.setFormatterFont(FormatterFonts.valueOf(creader.getFontName()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The reader edits this buffer, and addAutocompletion reuses the same instance, so
		// completion sees the text being typed.
		documentStringBuffer = new DocumentStringBuffer();
		creader.getCursorBuffer().setBuffer(documentStringBuffer);

		for (final char[] ch : pairs) {
			creader.addTriggeredAction(ch[0], new TriggeredAction() {

				final String chs = "" + ch[0] + ch[1];
				final String chs_ = "" + ch[0];

				// @see jline.TriggeredAction#actionPerformed(java.awt.event.ActionEvent)
				public void actionPerformed(ActionEvent arg0) {
					try {
						// With direct completion on, typing ( inserts () and moves the cursor back
						// one, leaving it between the pair; otherwise only the typed character is
						// inserted.
						if (env.isDirectCompletionEnabled()) {
							creader.putString(chs);
							creader.moveCursor(-1);
						} else {
							creader.putString(chs_);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				public boolean allowedInMask() {
					return false;
				}
			});
		}
		// At startup auto-completion is set up on its own thread, while the listener below
		// switches modes synchronously whenever the environment toggles the setting.
		if (env.isAutoCompletionEnabled()) {
			new Thread() {
				@Override
				public void run() {
					addAutocompletion();
				}
			}.start();
		} else {
			addTabRepair();
		}
		env.addAutocompletionStateListener(new AutocompletionStateListener() {
			public void autocompletionActivated(AutocompletionStateEvent event) {
				removeTabRepair();
				addAutocompletion();
			}

			public void autocompletionDeactivated(AutocompletionStateEvent event) {
				removeAutocompletion();
				addTabRepair();
			}
		});
	}

	/**
	 * Fetched through the translator on each call, so the suggestion text follows the current
	 * language.
	 */
	static final String TAB_REPAIR() {
		return I18nHandler.i18n.tr("Tab repair suggestion");
	}

	/**
	 * The completor and handler are created once and reused each time tab repair is switched back
	 * on; the completor always offers this one suggestion at the current cursor.
	 */
	private void addTabRepair() {
		if (tabCompletor == null) {
			tabCompletor = new Completor() {
				public int complete(String s, int param, List list) {
					list.add(TAB_REPAIR());
					return param;
				}
			};
		}
		creader.addCompletor(tabCompletor);
		if (tabCompletionHandler == null) {
			tabCompletionHandler = new CompletionHandler() {
				public boolean complete(ConsoleReader reader, List list, int i) throws IOException {
					// Anything other than the single repair suggestion is left unhandled,
					// returning false.
					if (list.size() != 1) {
						return false;
					}
					if (list.get(0) != TAB_REPAIR()) {
						return false;
					}
					// Inserts a literal tab, then sets the cursor one past its position in the
					// cursor buffer.
					reader.putString("\t");
					reader.setCursorPosition(reader.getCursorBuffer().cursor + 1);
					return true;
				}
			};
		}
		creader.setCompletionHandler(tabCompletionHandler);
	}

	/**
	 * Builds a fresh SQL completion provider and CombinedDocument over the executor's command
	 * buffer and the shared documentStringBuffer each time; any failure is printed and leaves the
	 * reader without the new completor.
	 */
	private void addAutocompletion() {
		try {
			exaSolutionSQLcompletionProvider = new EXASolutionSQLCompletionProvider(executor);

			combinedDocument = new CombinedDocument(new CommandBufferDocument(executor), documentStringBuffer);
			autocompletionCompletor = new Completor() {
				public int complete(String buffer, int cursor, List completions) {
					try {
						completions.addAll(((EXADefaultCompletionProvider) exaSolutionSQLcompletionProvider.getDefaultCompletionProvider()).getCompletionsForConsole(buffer, cursor));
					} catch (Exception e) {
						e.printStackTrace();
						// A failing lookup adds no entries and reports position 0 instead of the
						// cursor.
						return 0;
					}
					return cursor;
				}
			};
			// The suggestion handler is kept across toggles; only the completor is rebuilt.
			if (autocompletionCompletionHandler == null) {
				autocompletionCompletionHandler = new SuggestionCompletionHandler();
			}
			creader.setCompletionHandler(autocompletionCompletionHandler);
			creader.addCompletor(autocompletionCompletor);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Detaches and drops the combined document and removes the completor; the completion handler
	 * stays until addTabRepair replaces it.
	 */
	private void removeAutocompletion() {
		combinedDocument.detach();
		combinedDocument = null;
		creader.removeCompletor(autocompletionCompletor);
		autocompletionCompletor = null;
	}

	/**
	 * Only the completor is removed; the tab handler is replaced when addAutocompletion sets its
	 * own.
	 */
	private void removeTabRepair() {
		creader.removeCompletor(tabCompletor);
	}

	/**
	 * Copies the environment's saved lines into the reader's history in order; nothing happens if
	 * the reader was not built or the environment has no history.
	 */
	private void loadHistory() {
		if (creader == null) {
			return;
		}
		History h = creader.getHistory();
		PointedHistory ph = env.getHistory();
		if (ph == null) {
			return;
		}
		String[] lines = ph.getLines();
		for (String line : lines) {
			h.addToHistory(line);
		}
	}

	@Override
	public String promptForAnswer(String question, boolean isPassword) throws IOException {
		// Swaps in an empty history for the prompt so answers, such as passwords, neither enter
		// nor browse command history; the old one is restored after reading.
		History old = creader.getHistory();
		creader.setHistory(new History());
		String read;
		if (isPassword) {
			read = creader.readLine(question + ": ", new Character('*'));
		} else {
			read = creader.readLine(question + ": ");
		}
		creader.setHistory(old);
		return read;
	}

	public String promptForAnswer(String question, String defaultValue, boolean isPassword) throws IOException {
		History old = creader.getHistory();
		creader.setHistory(new History());
		String read;
		if (isPassword) {
			read = creader.readLine(question + " (" + defaultValue + "): ", new Character('*'));
		} else {
			read = creader.readLine(question + " (" + defaultValue + "): ");
		}
		// A null or blank reply falls back to the default: for question Host with default
		// localhost the prompt reads "Host (localhost): " and an empty reply returns localhost.
		if (read == null || read.trim().length() == 0) {
			read = defaultValue;
		}
		creader.setHistory(old);
		return read;
	}

	@Override
	public String[] inputDialog(String title, DialogElement[] dialogElements) {
		try {
			String[] answer = new String[dialogElements.length];
			for (int i = 0; i < dialogElements.length; i++) {
				// elements of type 1 are read masked
				answer[i] = promptForAnswer(dialogElements[i].getCaption(), dialogElements[i].getType() == 1);
			}
			return answer;
		} catch (IOException e) {
			return null;
		}
	}
}
