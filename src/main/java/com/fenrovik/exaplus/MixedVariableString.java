/*
 * String variant of MixedVariable that parses input against the predefined identifiers and edits
 * custom text with MixedVariableValueEditorString.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;

abstract public class MixedVariableString<OWNER extends SetVariableHolder> extends MixedVariable<OWNER,String>{

	public MixedVariableString(OWNER owner,String name,int minimalLength) {
		super(owner,name,minimalLength);
	}
	
	@Override
	protected MixedVariableValueEditor<String> getValueEditor(){
		return new MixedVariableValueEditorString(this);
	}

	@Override
	public void fromObject(Object obj) throws SyntaxError {
		String value=obj.toString();
		// Identifier matching trims the input and ignores case; text that matches no identifier is
		// unescaped and stored untrimmed as a custom value.
		for(Predefined res:getPredefined())
			if(value.trim().equalsIgnoreCase(res.getIdentifier())){
				setPredefined(res);
				return;
			}

		setValue(Utils.unescape(value));
	}

	@Override
	public String toString()
	{ 
	    return prettyPrint();
	}
}
