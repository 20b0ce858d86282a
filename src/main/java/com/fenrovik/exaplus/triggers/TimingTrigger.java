/*
 * Implements the TIMING setting as a boolean flag on the executor. Only ON and OFF (in any case)
 * are accepted; null or any other value raises SyntaxError, and prettyPrint reads the flag back.
 */
package com.fenrovik.exaplus.triggers;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.commands.parser.ParameterDefinition;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.multilang.I18nHandler;

public class TimingTrigger implements SetVariable<EXAplusExecutor> {

	final EXAplusExecutor executor;

	public TimingTrigger(EXAplusExecutor executor) {
		this.executor = executor;
	}

	public void fromObject(Object parameter) throws SyntaxError {
		// Null is rejected up front because toString is called on the parameter next.
		if (parameter == null)
			throw new SyntaxError(I18nHandler.i18n
					.tr("Invalid value. Expecting \"ON\" or \"OFF\"."));
		String val = parameter.toString();
		if (val.equalsIgnoreCase("ON")) {
			executor.setTiming(true);
			return;
		}
		if (val.equalsIgnoreCase("OFF")) {
			executor.setTiming(false);
			return;
		}
		throw new SyntaxError(I18nHandler.i18n
				.tr("Invalid value. Expecting \"ON\" or \"OFF\"."));
	}

	public int getMinimalLength() {
		return 4;
	}

	public String getName() {
		return "TIMING";
	}

	public EXAplusExecutor getOwner() {
		return executor;
	}

	public boolean isHidden() {
		return false;
	}

	public String prettyPrint() {
		return executor.isTiming() ? "\"ON\"" : "\"OFF\"";
	}

	public ParameterDefinition getParameterDefinition() {
		return null;
	}

}
