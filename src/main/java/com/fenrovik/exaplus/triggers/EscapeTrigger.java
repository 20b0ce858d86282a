/*
 * Implements the ESCAPE setting. It parallels the DEFINE setting but stores the escape character
 * in the owner's special characters. ON activates the escape character, OFF or null clears it, and
 * a single character replaces it. A replacement is accepted only if no registered BlockingSetting
 * already claims it. Implementing BlockingSetting itself lets DEFINE and other settings refuse the
 * active escape character, provided callers wire the settings to each other.
 */
package com.fenrovik.exaplus.triggers;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.commands.parser.ParameterDefinition;
import com.fenrovik.exaplus.BlockingSetting;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.util.ArrayList;
import java.util.List;

public class EscapeTrigger implements BlockingSetting<Character>,
		SetVariable<EXAplusExecutor> {

	final EXAplusExecutor owner;
	/**
	 * Settings checked for conflicts when a character is set. It is empty until addBlockingSetting
	 * is called.
	 */
	List<BlockingSetting<Character>> blockingSettings = new ArrayList<BlockingSetting<Character>>();

	public void addBlockingSetting(BlockingSetting<Character> s) {
		blockingSettings.add(s);
	}

	public void removeBlockingSetting(BlockingSetting<Character> s) {
		blockingSettings.remove(s);
	}

	public EscapeTrigger(EXAplusExecutor owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getOwner()
	 */
	public EXAplusExecutor getOwner() {
		return owner;
	}

	public boolean isHidden() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#prettyPrint()
	 */
	public String prettyPrint() {
		// A cleared escape character is shown as quoted OFF, and an active one as the quoted
		// character itself.
		Character escapeChar = owner.getSpecialChars().getEscapeChar();
		if (escapeChar == null) {
			return "\"OFF\"";
		} else {
			return "\"" + escapeChar + "\"";
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getMinimalLength()
	 */
	public int getMinimalLength() {
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#fromObject(java.lang.Object)
	 */
	public void fromObject(Object parameter) throws SyntaxError {
		// A null parameter disables escaping, the same as OFF.
		if (parameter == null) {
			owner.getSpecialChars().setEscapeChar(null);
			return;
		}
		String val = parameter.toString();
		if ("ON".equalsIgnoreCase(val)) {
			owner.getSpecialChars().activateEscapeChar();
		} else {
			if ("OFF".equalsIgnoreCase(val)) {
				owner.getSpecialChars().setEscapeChar(null);
			} else {
				// Length is checked only after the ON and OFF keywords are ruled out.
				if (val.length() != 1) {
					throw new SyntaxError(
							I18nHandler
									.i18n
									.tr("User escaped character for DEFINE must be a single character."));
				}
				// Any blocker claiming the character aborts before the escape character changes.
				// The error names that blocker.
				for (BlockingSetting<Character> blocking : blockingSettings) {
					if (blocking.isBlocking(val.charAt(0))) {
						throw new SyntaxError(I18nHandler.i18n.tr(
								"Character {0} already in use by {1}.", val
										.charAt(0), blocking.getName()));
					}
				}
				owner.getSpecialChars().setEscapeChar(val.charAt(0));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.BlockingSetting#isBlocking(java.lang.Object)
	 */
	public boolean isBlocking(Character character) {
		// Returns true only when escaping is active and the argument equals the current escape
		// character.
		if (character == null)
			return false;
		Character escapeChar = owner.getSpecialChars().getEscapeChar();
		if (escapeChar == null) {
			return false;
		}
		return escapeChar.equals(character);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getName()
	 */
	public String getName() {
		return "ESCAPE";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getParameterDefinition()
	 */
	public ParameterDefinition getParameterDefinition() {
		return null;
	}

}
