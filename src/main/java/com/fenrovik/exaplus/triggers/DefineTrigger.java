/*
 * Implements the DEFINE setting, which keeps the define character in the owner's special
 * characters. ON activates it, OFF or a null parameter clears it, and any single character becomes
 * the new define character. A new character is accepted only if no registered BlockingSetting
 * claims it. The class is itself a BlockingSetting, so other settings can refuse the active define
 * character. Cross-checks work only after callers register each other through addBlockingSetting.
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

public class DefineTrigger implements BlockingSetting<Character>,
		SetVariable<EXAplusExecutor> {

	final EXAplusExecutor owner;
	/**
	 * Other settings consulted before a new character is accepted. The list starts empty, so until
	 * something is registered no conflict is detected.
	 */
	List<BlockingSetting<Character>> blockingSettings = new ArrayList<BlockingSetting<Character>>();

	public void addBlockingSetting(BlockingSetting<Character> s) {
		blockingSettings.add(s);
	}

	public void removeBlockingSetting(BlockingSetting<Character> s) {
		blockingSettings.remove(s);
	}

	public DefineTrigger(EXAplusExecutor owner) {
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
		Character defineChar = owner.getSpecialChars().getDefineChar();
		if (defineChar == null) {
			return "\"OFF\"";
		} else {
			return "\"" + defineChar + "\"";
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
		// Null is treated like OFF.
		if (parameter == null) {
			owner.getSpecialChars().setDefineChar(null);
			return;
		}
		String val = parameter.toString();
		// Keywords are tested before the length check, so "ON" and "OFF" are never read as
		// characters.
		if ("ON".equalsIgnoreCase(val)) {
			owner.getSpecialChars().activateDefineChar();
		} else {
			if ("OFF".equalsIgnoreCase(val)) {
				owner.getSpecialChars().setDefineChar(null);
			} else {
				// Rejects both empty strings and multi-character strings such as "&&".
				if (val.length() != 1) {
					throw new SyntaxError(
							I18nHandler
									.i18n
									.tr("User defined character for DEFINE must be a single character."));
				}
				// The first blocker that claims the character aborts the call, and the define
				// character is left unchanged.
				for (BlockingSetting<Character> blocking : blockingSettings) {
					if (blocking.isBlocking(val.charAt(0))) {
						throw new SyntaxError(I18nHandler.i18n.tr(
								"Character {0} already in use by {1}.", val
										.charAt(0), blocking.getName()));
					}
				}
				owner.getSpecialChars().setDefineChar(val.charAt(0));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.BlockingSetting#isBlocking(java.lang.Object)
	 */
	public boolean isBlocking(Character character) {
		// Reports a conflict only for an exact match with an active define character. For example,
		// with '&' set, '&' is blocked but '#' is not.
		if (character == null)
			return false;
		Character defineChar = owner.getSpecialChars().getDefineChar();
		if (defineChar == null) {
			return false;
		}
		return defineChar.equals(character);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getName()
	 */
	public String getName() {
		return "DEFINE";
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
