/*
 * Integer set variable with optional inclusive bounds. fromObject maps null or empty input to a
 * null value, and rejects non-numbers or out-of-range numbers with a SyntaxError, leaving the
 * value unchanged.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.multilang.I18nHandler;

public class NumericVariable<OWNER extends SetVariableHolder>extends AbstractSetVariable<OWNER, Integer> {

	private Integer min=null;
	private Integer max=null;

	
	/**
	 * The bounds are set after the default has been stored, so the default itself is never checked
	 * against them.
	 */
	public NumericVariable(OWNER owner, String name,int minimalLength, Integer min, Integer max, Integer defaultValue) {
		this(owner, name, minimalLength, defaultValue);
		this.min=min;
		this.max=max;
	}
	
	public NumericVariable(OWNER owner, String name,int minimalLength, Integer defaultValue) {
		super(owner, name, minimalLength);
		setDefaultValue(defaultValue);
		setValue(defaultValue);
	}

	public void setMin(Integer min) {
		this.min=min;
	}
	
	public void setMax(Integer max) {
		this.max=max;
	}
	
	public Integer getMin() {
    	return min;
    }
	
	public Integer getMax() {
    	return max;
    }	
	
	@Override
	public void fromObject(Object obj) throws SyntaxError {
		try {
			if (obj == null || obj.toString().length() == 0) {
				setValue(null);
			} else {
				// parseInt does not trim, so input such as " 5" raises NumberFormatException and
				// is reported as not numeric.
				Integer value=new Integer(Integer.parseInt(obj.toString()));
				// A max of -1 means no upper bound, while min has no such sentinel. For example,
				// with min 1 and max 10, "0" fails, "10" passes and "11" fails.
				if(min!=null && value<min)
					throw new SyntaxError(I18nHandler.i18n.tr("Expect value >= {0}.", min));
				if(max!=null && max!=-1 && value>max)
					throw new SyntaxError(I18nHandler.i18n.tr("Expect value <= {0}.", max));
				setValue(value);
			}
		}
		catch (NumberFormatException e) {
			throw new SyntaxError(I18nHandler.i18n.tr("Not a numeric value."));
		}

	}

	@Override
	protected String printVariable() {
	    // A null value prints as the text "null".
	    return ""+getValue();
	}
}
