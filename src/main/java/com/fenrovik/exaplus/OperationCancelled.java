/*
 * IOException for a user cancellation; the no-argument constructor uses the translated default
 * "Cancelled by user."
 */
package com.fenrovik.exaplus;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;

public class OperationCancelled extends IOException
{
    public OperationCancelled(String msg)
    {
        super(msg);
    }

    public OperationCancelled()
    {
        super(I18nHandler.i18n.tr("Cancelled by user."));
    }
}
