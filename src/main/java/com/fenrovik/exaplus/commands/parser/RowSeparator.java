/*
 * Holds a spool row separator: either a predefined type, whose text comes from the enum, or MANUAL
 * with a text given by the user.
 */
package com.fenrovik.exaplus.commands.parser;

import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.commands.parser.SpoolRowSeparatorParameterDefinition.RowSeparatorTyp;

public class RowSeparator {
	final RowSeparatorTyp typ;
	final String manual;
	
	public RowSeparator(RowSeparatorTyp typ) {
		this.typ=typ;
		this.manual=null;
	}
	
	public RowSeparator(String manual) {
		this.typ=RowSeparatorTyp.MANUAL;
		this.manual=manual;
	}

	public RowSeparatorTyp getTyp() {
		return typ;
	}

	public String getManual() {
		return manual;
	}
	
	@Override
	public String toString() {
		// A manual separator prints as MANUAL followed by its escaped text in double quotes; other
		// types print only their name.
		if (getTyp()==RowSeparatorTyp.MANUAL)
			return getTyp().toString()+" "+"\""+Utils.escape(getManual())+"\"";
		else
			return getTyp().toString();
	}
	
	/**
	 * Returns the real String
	 * @return the characters used to separate rows
	 */
	public String getSeparator() {
		if (getTyp()==RowSeparatorTyp.MANUAL)
			return manual;
		else
			return getTyp().getSeparator();
	}

}
