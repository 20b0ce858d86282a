package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.commands.parser.ParameterDefinition;

/**
 * A named option set through a SET command and held by its owner.
 */
public interface SetVariable<OWNER extends SetVariableHolder>
{
    /**
     * Set the variable from an object.
     */
    public void fromObject(Object param) throws SyntaxError;
    
    /**
     * @return the name of this variable
     */
    public String getName();
    
    /**
     * @return The smallest length that the name of this variable can have on input.
     */
    public int getMinimalLength();
    
    /**
     * @return A string which represents the variable's value.
     */
    public String prettyPrint();
    
    /**
     * @return if the variable should not be shown by a SHOW command,
     * but only by direct printing of the variable
     */
    public boolean isHidden();
    
    /**
     * @return The owner of this variable.
     */
    public OWNER getOwner();
    
    /**
     * @return The ParameterDefinition associated with this variable.<br>
     * It can be used for parsing the command for the variable. 
     */
    public ParameterDefinition getParameterDefinition();

}
