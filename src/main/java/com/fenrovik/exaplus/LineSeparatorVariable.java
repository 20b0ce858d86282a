/*
 * Set variable whose value is a RowSeparator, starting as AUTO. It exposes a
 * SpoolRowSeparatorParameterDefinition for parsing user input. fromObject only accepts an already
 * built RowSeparator, and printVariable shows the value's toString.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.commands.parser.ParameterDefinition;
import com.fenrovik.exaplus.commands.parser.RowSeparator;
import com.fenrovik.exaplus.commands.parser.SpoolRowSeparatorParameterDefinition;

public class LineSeparatorVariable<OWNER extends SetVariableHolder> extends AbstractSetVariable<OWNER,RowSeparator> implements SetVariable<OWNER>{
	public LineSeparatorVariable(OWNER owner,String name,int minimalLength) {
		super(owner, name,minimalLength);
		setValue(new RowSeparator(SpoolRowSeparatorParameterDefinition.RowSeparatorTyp.AUTO));
	}

	/**
	 * The field initializer runs after the super constructor and before the constructor body calls
	 * setValue.
	 */
	SpoolRowSeparatorParameterDefinition separatorParameterDefinition = new SpoolRowSeparatorParameterDefinition();
	@Override
	public ParameterDefinition getParameterDefinition() {
		return separatorParameterDefinition;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The clone keeps the same owner, name and minimal length and passes the same RowSeparator
		// reference to setValue.
		LineSeparatorVariable ret = new LineSeparatorVariable(owner, name,minimalLength);
		ret.setValue(getValue());
		
		return ret;
	}

	@Override
	public void fromObject(Object obj) throws SyntaxError {
		// An argument that is not a RowSeparator causes a ClassCastException rather than a
		// SyntaxError.
		setValue((RowSeparator)obj);
	}

	@Override
	protected String printVariable() {
		return getValue().toString();
	}
	
}
