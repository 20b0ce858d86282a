package com.fenrovik.exaplus;

public interface ColumnSettings {

    /**
     * Returns the settings stored for the given column name.
     */
    public ColParams getColParams(String name);

    public void setColParams(String colName, ColParams p);

    /**
     * Has the user issued at least one COLUMN command for
     * setting column params?
     * @return m_colParamsH.size() > 0
     */
    public boolean hasColParams();

    /**
     * Produce representation of this ColumnSettings.<p>
     * Example:
     * <pre>
     * ALIAS    B            GA
     * COLUMN   BUS_ON       ON              FORMAT   A4         ALIAS    D
     * COLUMN   BUS_TYPE     HEADING  'Bus(s)\nType'
     * </pre>
     *
     * @return string representation of this object
     */
    public String toString();

    /**
     * Maintains the lookup by alias for cp, alongside the lookup by name.
     */
    public void removeAlias(ColParams cp);

    public void putAlias(ColParams cp);

    public void remove(String name);

}
