package com.fenrovik.exaplus;

/**
 * A class that handles, processes and keeps values of variables defined via SET command
 */
public interface SetVariableHolder
{
    /**
     * Set Variable.
     * 
     * @return true  if the value of the variable was changed (when setting it 
     *               to different value than the current one),
     *         false if the value of the variable is the same
     *         
     * @throws Exception 
     */
    boolean setSetVariable(String variableName, String value) throws Exception;


    /**
     * Gets an array of all <samp> SetVariables </samp> of this object.
     */
    public abstract SetVariable[] getSetVariables();

    /**
     * Checks whether there is a <samp>SetVariable</samp> with the given name.
     */
    public abstract boolean hasVariable(String varname);

    /**
     * Finds <samp> SetVariable </samp> with the given name. Returns 
     * null if there is no such variable.
     */
    public abstract SetVariable findVariable(String varname);
}
