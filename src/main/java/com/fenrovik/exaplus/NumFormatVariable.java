/*
 * String variable that accepts only text which matches ColParams.reNumFormat as a whole.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.multilang.I18nHandler;

public class NumFormatVariable<OWNER extends SetVariableHolder> extends StringVariable<OWNER> {
	public NumFormatVariable(OWNER owner, String name, int minimalLength, String defaultValue){
		super(owner, name,minimalLength, defaultValue);
	}
	
	@Override
	public void fromObject(Object obj) throws SyntaxError {
		String value=obj.toString();
		// A rejected value throws a localized SyntaxError and leaves the previous value in place.
		if(! ColParams.reNumFormat.matcher(value).matches())
			throw new SyntaxError(I18nHandler.i18n.tr("Unrecognized num format \"{0}\".", value));
		
		setValue(value);
	}
}
