/*
 * SQLException for a connection or session that could not be restored; the SQLWarning constructor
 * copies only message and SQLState, and the default uses SQLState "08x00".
 */
package com.fenrovik.exaplus;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.sql.SQLException;
import java.sql.SQLWarning;

public class RecoveryFailed extends SQLException
{
    public RecoveryFailed(String msg)
    {
        super(msg);
    }

    public RecoveryFailed(SQLWarning sw)
    {
        super(sw.getMessage(), sw.getSQLState());
    }

    public RecoveryFailed()
    {
        super(I18nHandler.i18n.tr("Recovery of connection and/or session was not possible."), "08x00");
    }
}
