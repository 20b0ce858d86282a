/*
 * Reads console input arriving through a pipe line by line and hands each line to an executor,
 * decoding with the inherited encoding field and stopping at end of input or once shutdown is set.
 */
package com.fenrovik.exaplus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import jline.WindowsTerminal;

public class PipeConsoleInput extends AbstractNonInteractiveConsoleInput
{
    public PipeConsoleInput(EXAplusExecutor exae)
    {
        super(exae);
    }

    public void pumpToExecutor(EXAplusExecutor executor) throws UnsupportedEncodingException
    {
        InputStreamReader isr;
        // When os.name contains the lowercase text "windows", bytes come through jline's
        // ReplayPrefixOneCharInputStream; otherwise they are read straight from System.in.
        if (System.getProperty("os.name").indexOf("windows") != -1) {
            WindowsTerminal.ReplayPrefixOneCharInputStream is = new WindowsTerminal.ReplayPrefixOneCharInputStream(encoding);
            isr = new InputStreamReader(is, encoding);
        } else {
            isr = new InputStreamReader(System.in, encoding);
        }
        BufferedReader r = new BufferedReader(isr);
        try {
            String line;
            // shutdown is tested only after readLine returns, so it does not interrupt a blocked
            // read; each line is passed to execute with true as the second argument.
            while ((line = r.readLine()) != null && !shutdown)
                executor.execute(line, true);
        } catch (IOException e) {
            // A read error prints its trace and ends pumping; it is not rethrown.
            e.printStackTrace();
        }
    }
}
