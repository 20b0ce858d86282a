package com.fenrovik.common.executor;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.multilang.I18nHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;

/**
 * START file [arguments], @file [arguments] and @@file [arguments]: runs a script in a frame of
 * its own, with the arguments as &amp;1 .. &amp;n. @@ finds the file relative to the calling
 * script.
 */
class StartCommand extends AbstractCommand {

	private final GeneralExecutor ex;

	StartCommand(GeneralExecutor ex) {
		super(null, ex);
		this.ex = ex;
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		// '@' covers both @file and @@file.
		return (cmd.length() > 0 && cmd.charAt(0) == '@') || Util.startsWithPrefix(cmd, "START");
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException {
		String text = cmd.trim();
		// "@@" has to be tested before "@", because "@@x" also starts with "@".
		boolean relative = text.startsWith("@@");
		String rest;
		if (relative)
			rest = text.substring(2);
		else if (text.startsWith("@"))
			rest = text.substring(1);
		else
			rest = text.substring("START".length());
		rest = rest.trim();
		// An empty rest yields no tokens and is rejected below.
		String[] toks = rest.length() == 0 ? new String[0] : Util.tokenize(rest);
		if (toks.length == 0)
			throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"START <file> [<argument> ...]\"."));
		String name = Util.unquote(toks[0]);
		// args[0] stays unused, so that args[n] is &n
		String[] args = new String[toks.length];
		for (int i = 1; i < toks.length; i++)
			args[i] = Util.unquote(toks[i]);
		URL url = relative ? locateRelative(frame, name) : ex.locateSQLFile(name);
		ex.executeFile(url, args, true, ex.getEncoding(), true);
		return true;
	}

	/**
	 * Resolves the name against the URL of the calling script; without one like START.
	 */
	private URL locateRelative(ExecutionFrame frame, String name) throws IOException {
		URL base = frame.getURL();
		// Absolute names, and frames without a URL, are resolved as START would resolve them.
		if (base == null || new File(name).isAbsolute())
			return ex.locateSQLFile(name);
		// Resolved against the caller's folder, e.g. base file:/s/main.sql and name sub/x.sql give
		// file:/s/sub/x.sql.
		URL url = new URL(base, name);
		// Only file URLs are checked for existence here; other URLs fail only when they are read.
		if ("file".equals(url.getProtocol())) {
			try {
				if (!new File(url.toURI()).isFile())
					throw new FileNotFoundException(I18nHandler.i18n.tr("File {0} not found.", name));
			} catch (URISyntaxException e) {
				// A URL that cannot be turned into a file is reported as not found.
				throw new FileNotFoundException(I18nHandler.i18n.tr("File {0} not found.", name));
			}
		}
		return url;
	}

	@Override
	public boolean needsOpenConnection() {
		return false;
	}

	/**
	 * The statements of the script join the batch.
	 */
	@Override
	public boolean allowedInBatch() {
		return true;
	}
}
