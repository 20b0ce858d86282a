package com.fenrovik.exaplus;

import com.fenrovik.exaplus.multilang.I18nHandler;

/**
 * Command-line switch that takes an on or off argument, passing it on as a boolean.
 */
public abstract class OnOffCommandlineParameter extends CommandlineParameterDefinition {
	public OnOffCommandlineParameter(String name, int size) {
		super(name, size, false);

	}

	/**
	 * The default size is 2.
	 */
	public OnOffCommandlineParameter(String name) {
		this(name, 2);
	}

	@Override
	public void onProcess(EXAplusEnvironment env, String arg) throws IllegalArgumentException {
		onProcess(env, on(arg));
	}

	/**
	 * Handles the parameter once its argument has been turned into a boolean value.
	 * 
	 * @param env environment the parameter is processed in
	 * @param bool boolean value of the argument
	 * @throws IllegalArgumentException on invalid input
	 */
	public abstract void onProcess(EXAplusEnvironment env, boolean bool) throws IllegalArgumentException;

	/**
	 * Transform textual representation to boolean value.
	 * 
	 * @param arg one of known textual representation or NULL
	 * @return boolean value that represent arguments in textual format.
	 * @throws IllegalArgumentException this invalid input value
	 */
	private boolean on(String arg) throws IllegalArgumentException {
		return on(arg, getName());
	}

	/**
	 * Transform textual representation to boolean value.
	 * 
	 * @param arg one of known textual representation or NULL
	 * @return boolean value that represent arguments in textual format.
	 * @throws IllegalArgumentException this invalid input value
	 */
	public static boolean on(String arg, String commandName) throws IllegalArgumentException {
		// A missing argument counts as on, so a bare switch enables it. Case is ignored, and any
		// word other than on or off throws with the switch name in the message.
		if (arg == null)
			return true;

		if ("off".equalsIgnoreCase(arg))
			return false;
		if ("on".equalsIgnoreCase(arg))
			return true;

		throw new IllegalArgumentException(I18nHandler.i18n.tr("Invalid argument for \"-{0}\". Valid values are: \"on\" and \"off\".",
					commandName));
	}
}
