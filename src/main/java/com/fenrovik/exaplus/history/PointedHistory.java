package com.fenrovik.exaplus.history;

import com.fenrovik.configurationserver.AbstractConfiguration;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The history of executed commands, kept as configuration ("history" for the GUI,
 * "history_console" for the console). The commands are grouped in blocks: the main block and one
 * block per executed text. The oldest entries are dropped beyond the maximal number of entries.
 * The pointer (cursor) is the entry a back/forward navigation stands on; it moves to the newest
 * entry whenever one is added.
 * <p>
 * XML: &lt;block id name created main/&gt; elements, then the &lt;command&gt; elements oldest
 * first, each naming its block, with the command text as content.
 */
public class PointedHistory extends AbstractConfiguration implements SerializableConfiguration {

	public static final int DEFAULT_MAX_HISTORY_ENTRIES = 1000;

	final ConfigurationServer configurationServer;

	private final List<HistoryBlock> blocks = new ArrayList<HistoryBlock>();

	/** all entries, oldest first */
	private final List<HistoryCommand> commands = new ArrayList<HistoryCommand>();

	private HistoryBlock mainBlock;

	private int maxHistoryEntries = DEFAULT_MAX_HISTORY_ENTRIES;

	/**
	 * -1 while there are no entries.
	 */
	private int cursor = -1;

	/**
	 * Copy-on-write lets fire() iterate without the lock while listeners are added or removed.
	 */
	private final List<HistoryListener> historyListeners = new CopyOnWriteArrayList<HistoryListener>();

	public PointedHistory(ConfigurationServer configurationServer) {
		this.configurationServer = configurationServer;
		mainBlock = new HistoryBlock("main", new Date(), true);
		blocks.add(mainBlock);
	}

	// ------------------------------------------------------------------ history

	public void addHistoryListener(HistoryListener l) {
		historyListeners.add(l);
	}

	public void removeHistoryListener(HistoryListener l) {
		historyListeners.remove(l);
	}

	/**
	 * Adds an empty block at the end.
	 */
	public HistoryBlock addBlock(String name) {
		HistoryBlock block = new HistoryBlock(name, new Date(), false);
		int index;
		synchronized (this) {
			blocks.add(block);
			// The index is read under the lock; the event is fired outside it, so listeners never
			// run under the lock.
			index = blocks.size() - 1;
		}
		fire(Kind.BLOCK_ADDED, new HistoryEvent(this, block, null, index));
		return block;
	}

	/**
	 * Adds the entry at the end of the block (the main block if null) and drops the oldest entries
	 * beyond the maximum.
	 */
	public void addCommand(HistoryBlock block, HistoryCommand command) {
		HistoryEvent added;
		synchronized (this) {
			// A block no longer in the history (dropped by trim, clear or deserialize) falls back
			// to the main block. Every entry therefore points to a saved block.
			if (block == null || !blocks.contains(block))
				block = mainBlock;
			command.block = block;
			// Lock order is this, then block.commands. HistoryBlock.getCommands takes only the
			// inner lock.
			synchronized (block.commands) {
				block.commands.add(command);
				added = new HistoryEvent(this, block, command, block.commands.size() - 1);
			}
			commands.add(command);
			// Every addition moves the pointer to the newest entry.
			cursor = commands.size() - 1;
		}
		fire(Kind.COMMAND_ADDED, added);
		// Trim runs after the add event, so listeners see the addition before the removals. With a
		// maximum of 0, the new entry is dropped at once.
		trim();
	}

	/**
	 * @return all entries, oldest first
	 */
	public synchronized HistoryCommand[] getCommands() {
		return commands.toArray(new HistoryCommand[commands.size()]);
	}

	/**
	 * @return the lines of all entries that are no comments, oldest first
	 */
	public synchronized String[] getLines() {
		List<String> lines = new ArrayList<String>();
		for (HistoryCommand c : commands) {
			if (c.getType() == HistoryCommandExecutionType.Comment || c.getCommand() == null)
				continue;
			// Splits on CRLF, CR or LF; blank lines are dropped.
			for (String line : c.getCommand().split("\r\n|\r|\n")) {
				if (line.trim().length() > 0)
					lines.add(line);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	public synchronized int getNumberOfCommands() {
		return commands.size();
	}

	/**
	 * @return the index of the entry the pointer stands on, -1 for none
	 */
	public synchronized int getCursorPositionCommand() {
		return cursor;
	}

	/**
	 * @param maxHistoryEntries the maximal number of entries; negative for no limit
	 */
	public void setMaxHistoryEntries(int maxHistoryEntries) {
		synchronized (this) {
			this.maxHistoryEntries = maxHistoryEntries;
		}
		trim();
	}

	/**
	 * Drops the oldest entries beyond the maximum, and the blocks (other than the main block) they
	 * leave empty.
	 */
	private void trim() {
		// One entry per turn. The lock is released between turns so each event is fired outside
		// it.
		for (;;) {
			HistoryEvent commandRemoved;
			HistoryEvent blockRemoved = null;
			synchronized (this) {
				// A negative maximum means no limit; 0 keeps nothing.
				if (maxHistoryEntries < 0 || commands.size() <= maxHistoryEntries)
					return;
				HistoryCommand oldest = commands.remove(0);
				HistoryBlock block = oldest.block;
				boolean empty;
				synchronized (block.commands) {
					int index = block.commands.indexOf(oldest);
					block.commands.remove(index);
					empty = block.commands.isEmpty();
					commandRemoved = new HistoryEvent(this, block, oldest, index);
				}
				if (empty && !block.isMain()) {
					int index = blocks.indexOf(block);
					blocks.remove(index);
					blockRemoved = new HistoryEvent(this, block, null, index);
				}
				// The pointer moves back with the removed entry, clamped to the remaining range.
				// Examples: cursor 5 becomes 4; an emptied history gives min(0, -1) = -1.
				cursor = Math.min(Math.max(cursor - 1, 0), commands.size() - 1);
			}
			fire(Kind.COMMAND_REMOVED, commandRemoved);
			if (blockRemoved != null)
				fire(Kind.BLOCK_REMOVED, blockRemoved);
		}
	}

	/**
	 * Removes all entries and blocks; only an empty main block stays.
	 */
	@Override
	public void clear() {
		synchronized (this) {
			commands.clear();
			// The main block object is kept; any other block still held elsewhere gets its later
			// entries put in the main block by addCommand.
			blocks.clear();
			synchronized (mainBlock.commands) {
				mainBlock.commands.clear();
			}
			blocks.add(mainBlock);
			cursor = -1;
		}
		fire(Kind.CLEARED, new HistoryEvent(this, null, null, -1));
	}

	private enum Kind {
		BLOCK_ADDED, BLOCK_REMOVED, CLEARED, COMMAND_ADDED, COMMAND_REMOVED
	}

	private void fire(Kind kind, HistoryEvent e) {
		for (HistoryListener l : historyListeners) {
			switch (kind) {
			case BLOCK_ADDED:
				l.blockAdded(e);
				break;
			case BLOCK_REMOVED:
				l.blockRemoved(e);
				break;
			case CLEARED:
				l.cleared(e);
				break;
			case COMMAND_ADDED:
				l.commandAdded(e);
				break;
			case COMMAND_REMOVED:
				l.commandRemoved(e);
				break;
			}
		}
	}

	// ------------------------------------------------------------------ configuration

	public synchronized void serialize(Document document, Element parent, Collection<ConfigFileException> exceptions)
			throws ConfigFileException {
		for (int i = 0; i < blocks.size(); i++) {
			HistoryBlock block = blocks.get(i);
			Element e = document.createElement("block");
			// The id is the block's position. Commands refer to it and deserialize matches it as a
			// string.
			e.setAttribute("id", Integer.toString(i));
			e.setAttribute("name", block.getName());
			e.setAttribute("created", Long.toString(block.getCreated().getTime()));
			if (block.isMain())
				e.setAttribute("main", "true");
			parent.appendChild(e);
		}
		for (HistoryCommand c : commands) {
			Element e = document.createElement("command");
			e.setAttribute("block", Integer.toString(blocks.indexOf(c.block)));
			e.setAttribute("type", c.getType().name());
			e.setAttribute("state", c.getState().name());
			// The start may come from the timing.
			if (c.getStart() != null)
				e.setAttribute("start", Long.toString(c.getStart().getTime()));
			// Times come from the timing or the stored values; unknown (-1) is not written.
			if (c.getTotalTime() >= 0)
				e.setAttribute("total", Long.toString(c.getTotalTime()));
			if (c.getQueryTime() >= 0)
				e.setAttribute("query", Long.toString(c.getQueryTime()));
			if (c.getAccessName() != null)
				e.setAttribute("access", c.getAccessName());
			if (c.getErrorMessage() != null)
				e.setAttribute("error", c.getErrorMessage());
			if (c.getResultRows() != null)
				e.setAttribute("resultRows", c.getResultRows().toString());
			if (c.getLoadedRows() != null)
				e.setAttribute("loadedRows", c.getLoadedRows().toString());
			e.appendChild(document.createTextNode(c.getCommand() == null ? "" : c.getCommand()));
			parent.appendChild(e);
		}
	}

	/**
	 * Replaces the content by the blocks and entries of the element. Entries of an unknown type
	 * are skipped; a missing main block is reported and a new one is made. Entries that were
	 * running when saved get the state UNKNOWN.
	 */
	public void deserialize(Element element, Collection<ConfigFileException> exceptions) throws ConfigFileException {
		List<HistoryBlock> newBlocks = new ArrayList<HistoryBlock>();
		List<String> ids = new ArrayList<String>();
		List<HistoryCommand> newCommands = new ArrayList<HistoryCommand>();
		HistoryBlock newMain = null;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !node.getNodeName().equals("block"))
				continue;
			Element e = (Element) node;
			// Only the first block marked main becomes main; later ones load as ordinary blocks.
			boolean main = "true".equals(e.getAttribute("main")) && newMain == null;
			HistoryBlock block = new HistoryBlock(e.getAttribute("name"), new Date(parseLong(e.getAttribute("created"),
					System.currentTimeMillis())), main);
			if (main)
				newMain = block;
			newBlocks.add(block);
			ids.add(e.getAttribute("id"));
		}
		if (newMain == null) {
			exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Missing main block in history.")));
			newMain = new HistoryBlock("main", new Date(), true);
			newBlocks.add(0, newMain);
			// The null id matches no command, so commands without a known block go to the new main
			// block through indexOf < 0.
			ids.add(0, null);
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !node.getNodeName().equals("command"))
				continue;
			Element e = (Element) node;
			HistoryCommandExecutionType type;
			try {
				type = HistoryCommandExecutionType.valueOf(e.getAttribute("type"));
			} catch (IllegalArgumentException ex) {
				exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Execution mode \"{0}\" is not supported.",
						e.getAttribute("type"))));
				continue;
			}
			int blockIndex = ids.indexOf(e.getAttribute("block"));
			HistoryBlock block = blockIndex < 0 ? newMain : newBlocks.get(blockIndex);
			String start = e.getAttribute("start");
			// A missing start attribute is "" and gives null; an unparsable one gives the epoch.
			HistoryCommand c = new HistoryCommand(block, start.length() == 0 ? null : new Date(parseLong(start, 0)),
					e.getTextContent(), e.hasAttribute("access") ? e.getAttribute("access") : null, null, null,
					e.hasAttribute("resultRows") ? Long.valueOf(parseLong(e.getAttribute("resultRows"), 0)) : null,
					e.hasAttribute("loadedRows") ? Long.valueOf(parseLong(e.getAttribute("loadedRows"), 0)) : null);
			c.setType(type);
			// A missing attribute is "", which fails to parse and gives -1 (unknown).
			c.totalTime = parseLong(e.getAttribute("total"), -1);
			c.queryTime = parseLong(e.getAttribute("query"), -1);
			if (e.hasAttribute("error"))
				c.setErrorMessage(e.getAttribute("error"));
			HistoryCommand.State state;
			try {
				state = HistoryCommand.State.valueOf(e.getAttribute("state"));
			} catch (IllegalArgumentException ex) {
				state = HistoryCommand.State.UNKNOWN;
			}
			c.setState(state == HistoryCommand.State.RUNNING ? HistoryCommand.State.UNKNOWN : state);
			// Added without the block's lock: the new blocks are not visible to other threads
			// until the swap below.
			block.commands.add(c);
			newCommands.add(c);
		}
		// The parsed content is swapped in at once, so readers never see a half-loaded history.
		synchronized (this) {
			blocks.clear();
			blocks.addAll(newBlocks);
			commands.clear();
			commands.addAll(newCommands);
			mainBlock = newMain;
			cursor = commands.size() - 1;
		}
		fire(Kind.CLEARED, new HistoryEvent(this, null, null, -1));
		// The current maximum also applies to the loaded entries.
		trim();
	}

	private static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Configuration copy() {
		PointedHistory copy = new PointedHistory(configurationServer);
		copyTo(copy);
		return copy;
	}

	/**
	 * Copies the blocks, entries and the maximum.
	 */
	public void copyTo(Configuration target) {
		PointedHistory other = (PointedHistory) target;
		synchronized (this) {
			// Both locks are held, so neither history changes during the copy.
			synchronized (other) {
				other.blocks.clear();
				other.commands.clear();
				Map<HistoryBlock, HistoryBlock> copies = new HashMap<HistoryBlock, HistoryBlock>();
				for (HistoryBlock block : blocks) {
					HistoryBlock b = new HistoryBlock(block.getName(), block.getCreated(), block.isMain());
					copies.put(block, b);
					if (block == mainBlock)
						other.mainBlock = b;
					other.blocks.add(b);
				}
				for (HistoryCommand c : commands) {
					// Every entry's block is in blocks, so a copy of it is always found.
					HistoryCommand copy = c.copyTo(copies.get(c.block));
					copy.block.commands.add(copy);
					other.commands.add(copy);
				}
				other.cursor = cursor;
				other.maxHistoryEntries = maxHistoryEntries;
			}
		}
		// Fired outside the locks; listeners of the target reread it as a whole.
		other.fire(Kind.CLEARED, new HistoryEvent(other, null, null, -1));
	}

	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}

	/**
	 * The history has no page of its own (its maximum is set with the other settings).
	 */
	public ConfigurationPanel getConfigurationPanel() {
		return null;
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	public IconProvider getIcon() {
		return null;
	}

	public boolean isConfigurationShown() {
		return false;
	}

	@Override
	public String toString() {
		return I18nHandler.i18n.tr("History");
	}
}
