/*
 * Extends DBAccess with one accessor returning a TNS name string.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.access.DBAccess;

public interface OracleDBAccess extends DBAccess
{
    public String getTNSName();
}
