/*
 * SET variable holding a plain string: the constructor's value also becomes the default,
 * fromObject stores the argument's toString(), and printing returns the value unchanged.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;

public class StringVariable<OWNER extends SetVariableHolder> extends AbstractSetVariable<OWNER, String>
{
    public StringVariable(OWNER owner, String name, int minimalLength, String val)
    {
        super(owner, name, minimalLength);
        setValue(val);
        setDefaultValue(val);
    }

    @Override
    public void fromObject(Object param) throws SyntaxError
    {
        setValue(param.toString());
    }

    @Override
    protected String printVariable()
    {
        return getValue();
    }
}
