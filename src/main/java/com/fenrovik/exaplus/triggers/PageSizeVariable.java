/*
 * Page-size setting in which the word UNLIMITED is stored as -1 and printed back as UNLIMITED. All
 * other input and output is delegated to the inherited numeric handling.
 */
package com.fenrovik.exaplus.triggers;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.NumericVariable;
import com.fenrovik.exaplus.SetVariableHolder;

public class PageSizeVariable<OWNER extends SetVariableHolder> extends NumericVariable<OWNER> {

	public PageSizeVariable(OWNER owner, String name, int minimalLength, Integer defaultValue) {
		super(owner, name, minimalLength, defaultValue);
	}

	@Override
	public void fromObject(Object parameter) throws SyntaxError {
		String val = parameter.toString();
		if ("UNLIMITED".equalsIgnoreCase(val)) {
				super.fromObject("-1");
		}
		else {
			super.fromObject(parameter);
		}
	}

	@Override
	protected String printVariable() {
		Integer value = (Integer) getValue();
		if (value != null && value == -1) {
			return "UNLIMITED";
		}
		// Values other than -1 fall back to the inherited toString rather than the inherited
		// printVariable.
		return super.toString();
	}
	
}
