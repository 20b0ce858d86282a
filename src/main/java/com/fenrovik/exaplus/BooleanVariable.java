/*
 * An ON/OFF setting. fromObject maps "ON" and "OFF", in any case, to true and false, maps null to
 * null, and rejects other input with a translated SyntaxError. printVariable turns the value back
 * into ON or OFF.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.multilang.I18nHandler;

public class BooleanVariable<OWNER extends SetVariableHolder> extends AbstractSetVariable<OWNER, Boolean> {

	public BooleanVariable(OWNER owner, String name, int minimalLength, Boolean defaultValue) {
		super(owner, name, minimalLength);
		// setValue notifies changedListeners, but none can be registered yet inside the
		// constructor.
		this.setValue(defaultValue);
		this.setDefaultValue(defaultValue);
	}

	public boolean acceptsArbitraryValues() {
		return false;
	}

	@Override
	public void fromObject(Object newObject) throws SyntaxError {
		if (newObject == null) {
			setValue(null);
			return;
		}
		if ("OFF".equalsIgnoreCase(newObject.toString())) {
			setValue(false);
		} else if ("ON".equalsIgnoreCase(newObject.toString())) {
			setValue(true);
		} else {
			throw new SyntaxError(I18nHandler.i18n.tr("{0} is not a valid value for {1}. Only ON and OFF are allowed.",
					newObject.toString(), this.name));
		}
	}

	@Override
	protected String printVariable() {
		// The default is used only when the value is null. For example, with value null and
		// default true this prints ON.
		return (this.getValue() == null ? (this.getDefaultValue() ? "ON" : "OFF") : (this.getValue() ? "ON" : "OFF"));

	}
}
