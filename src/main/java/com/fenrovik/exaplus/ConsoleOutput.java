/*
 * Routes the executor's output to standard output or standard error and, when a spool file is set,
 * to that file as well. Each write method gets up to two devices for its flags from getDevices and
 * a color from getColor. In non-graphical mode it adds a timestamp when the TIME set-variable is
 * on, then writes to each device in turn. Most write methods lock on executorHolder so their
 * device writes don't interleave. An IOException on one device is reported on standard error
 * through handleError, and the loop goes on to the remaining devices.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.Output;
import com.fenrovik.common.UIOutputDevice;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.exaplus.formatter.TableFormatter;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.exaplus.triggers.FeedbackVariable;
import com.fenrovik.jdbc.EXARowCount;
import com.fenrovik.jdbc.EXASQLException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

import jline.WindowsTerminal;

/**
 * Implementation of the Output interface which displays the output on text console.
 */
public class ConsoleOutput implements Output
{
    /**
     * Spool target. getDevices adds it as the second device whenever a console device is chosen,
     * and closeSpool resets it to null.
     */
    protected FileOutput fileOutput = null;
    protected ExecutorHolder executorHolder;
    protected final EXAplusEnvironment env;
    private ConsoleOutputDevice err;
    private ConsoleOutputDevice out;
    /**
     * Set-variable objects are captured once at construction, and showTime reads their current
     * values on every call.
     */
    private SetVariable[] setVars;
    
    public ConsoleOutput(ExecutorHolder executorHolder)
    {
        this.env = executorHolder.getExecutor().getEnvironment();
        this.setVars = executorHolder.getExecutor().getSetVariables();
        err = new ConsoleOutputDevice(System.err);
        
        // On Windows, standard output is wrapped in an auto-flushing PrintStream that encodes with
        // the console encoding reported by jline's WindowsTerminal; elsewhere System.out is used
        // directly.
        if (System.getProperty("os.name").toLowerCase().contains("windows"))
        {
            try 
            {
				out = new ConsoleOutputDevice(new PrintStream(System.out, true,
						WindowsTerminal.getEncoding()));
			} 
            catch (UnsupportedEncodingException e) 
            {
				e.printStackTrace();
			}

        } else
        {
        	out = new ConsoleOutputDevice(System.out);
        }

        this.executorHolder = executorHolder;
    }
    
    /**
     * Returns true, if the TIME variable is enabled.
     */
    public boolean showTime(){
    	// Scans every variable and every accepted abbreviation of its name from
    	// Util.nameVariations. A variable with an alias matching TIME case-insensitively supplies
    	// the value, and a later match overwrites an earlier one. Any exception gives false, for
    	// example a TIME variable that isn't a BooleanVariable, or a null value failing to unbox
    	// at the return.
    	Boolean result = false;
    	try{
	    	for (SetVariable v: setVars)
	    	{   
	    		String[] aliases = Util.nameVariations(v.getName(),v.getMinimalLength());
	    		for (String alias : aliases)
	    		{
	    			if (alias.equalsIgnoreCase("TIME"))
	    			{
	    				result = (Boolean) ((BooleanVariable)v).getValue();
	    			}
	    		}
	    	}
	    	return result;
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    }
    
    public ExecutorHolder getExecutorHolder()
    {
    	return executorHolder;
    }

    /**
     * Sets the spool file output.
     */
    public void setSpool(FileOutput fileOutput)
    {
        this.fileOutput = fileOutput;
    }

    /**
     * Returns the spool file output.
     */
    public FileOutput getSpool()
    {
        return fileOutput;
    }
    
    /**
     * Closes the spool file output, if any.
     */
    public void closeSpool() throws IOException
    {
        if (fileOutput != null) {
            try
            {
                fileOutput.close();
            } catch (IOException e)
            {
                // Flag 32 shows the close error only in debug mode. fileOutput is cleared
                // afterwards whether or not close failed.
                println(32, e.getMessage());
            }
        }
        fileOutput = null;
    }

    /**
     * Handles a non-critical exception (display in console)
     * @param e
     */
    protected void handleError(Exception e) throws IOException
    {
        // OperationCancelled must always be passed through
        if (e instanceof OperationCancelled)
            throw (OperationCancelled) e;
        
        // When the environment asks for stack traces, the full trace replaces the short message.
        // Either way the text goes to standard error, not to the spool file.
        err.setColor(4);
        if (env.isPrintStackTraces()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter(baos, true));
            err.appendText(baos.toString(), 0);
        } else {
            err.appendText(formatException(e), 0);
        }
        err.resetColor();
    }

    /**
     * Appends a line of text. Newline is added automatically.
     * @param flags combination of Output constants
     * @param newText text to append
     */
    @Override
    public void println(int flags, Object newText) throws IOException 
    {
    	// The timestamp is built once per call, so the console line and its spool copy carry the
    	// same one.
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);
	        String timeString = "";
	        if (showTime() && !env.isGraphical()){
	    		timeString = Utils.getCurrentTime() + " ";
	    	}
	        String text = newText.toString();
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) {
	                // The color is set before and reset after each device, so it doesn't carry
	                // over to later output.
	                dev[i].setColor(getColor(flags));
	                try {
	                	dev[i].appendText(timeString + text, getColor(flags));  
	                    dev[i].newline();
	                } catch (IOException e) {
	                    handleError(e);
	                }
	                dev[i].resetColor();
	            }
	        }
    	}
    }
    /**
     * Appends a line of text from the resultset. Newline is added automatically.
     * @param flags combination of Output constants
     * @param newText text to append
     */
    @Override
    public void printRSln(int flags, Object newText, boolean showTime) throws IOException 
    {
    	// A timestamp needs both the TIME variable (the showTime() method) and the showTime
    	// parameter, which shadows the method name.
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);
	        String timeString = "";
	        if (showTime() && !env.isGraphical() && showTime){
	    		timeString = Utils.getCurrentTime() + " ";
	    	}
	        String text = newText.toString();
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) {
	                dev[i].setColor(getColor(flags));
	                try {
	                	dev[i].appendText(timeString + text, getColor(flags));  
	                    dev[i].newline();
	                } catch (IOException e) {
	                    handleError(e);
	                }
	                dev[i].resetColor();
	            }
	        }
    	}
    }
    
    /**
     * Appends a text.
     * @param flags combination of Output constants
     * @param newText text to append
     */
    @Override
    public void print(int flags, Object newText) throws IOException
    {
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);

	        String timeString = "";
	        if (showTime() && !env.isGraphical()){
	    		timeString = Utils.getCurrentTime() + " ";
	    	}
	        String text = newText.toString();
	        // Pads the line after each embedded newline with as many spaces as the timestamp is
	        // long, so continuation lines line up under the first line. A trailing newline gets no
	        // padding. Example: with a 9-character timestamp, the text a, newline, b, newline is
	        // written as the timestamp, a, newline, nine spaces, b, newline.
	        if (timeString.length()>0){
	        	String white = new String();
	        	for (int i=0;i<timeString.length();i++){
	        		white = white + ' ';
	        	}
	        	for (int i=0;i<text.length();i++){
	        		if (text.charAt(i)=='\n'){
	        			if ((i<text.length()-1) && !env.isGraphical()){
	        				// Inserting shifts the later characters right. The scan then passes
	        				// over the inserted spaces, which hold no newline, so each newline is
	        				// padded only once.
	        				text = new StringBuilder(text).insert(i+1, white).toString();
	        			}
	        		}
	        	}
	        }
        	
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) {
	                dev[i].setColor(getColor(flags));
	                try {
	                	dev[i].appendText(timeString + text, getColor(flags));  
	                } catch (IOException e) {
	                    handleError(e);
	                }
	                dev[i].resetColor();
	            }
	        }
    	}
    }

    /**
     * Same as print, except that a timestamp also needs the showTime argument to be true.
     */
    public void printRS(int flags, Object newText, boolean showTime) throws IOException
    {
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);

	        String timeString = "";
	        if (showTime() && !env.isGraphical() && showTime){
	    		timeString = Utils.getCurrentTime() + " ";
	    	}
	        String text = newText.toString();
	        if (timeString.length()>0){
	        	String white = new String();
	        	for (int i=0;i<timeString.length();i++){
	        		white = white + ' ';
	        	}
	        	for (int i=0;i<text.length();i++){
	        		if (text.charAt(i)=='\n'){
	        			if ((i<text.length()-1) && !env.isGraphical()){
	        				text = new StringBuilder(text).insert(i+1, white).toString();
	        			}
	        		}
	        	}
	        }
	        	
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) {
	                dev[i].setColor(getColor(flags));
	                try {
	                	dev[i].appendText(timeString + text, getColor(flags));  
	                } catch (IOException e) {
	                    handleError(e);
	                }
	                dev[i].resetColor();
	            }
	        }
    	}
    }
    public EXAplusExecutor getExecutor()
    {
    	return executorHolder.getExecutor();
    }

    public void printRowCount(int flags, long arg1) throws IOException 
    {
        // Flags are compared exactly. So 32 is dropped outside debug mode and 64 outside verbose
        // mode, while a combination such as 32|4 passes on to getDevices.
        if (   (flags == 32 && !env.isDebug())
            || (flags == 64 && !getExecutor().isVerbose()) )
        {
            return;
        }
    	
        String timeString = "";
        if (showTime() && !env.isGraphical()){
    		timeString = Utils.getCurrentTime() + " ";
    	}
    	
        // The FEEDBACK variable decides from the row count whether the count is shown. The message
        // is framed by platform line separators on both sides.
        if (((FeedbackVariable)getExecutor().findVariable("FEEDBACK")).feedbackEnabled(arg1)){
	        println(flags, System.getProperty("line.separator") + timeString + I18nHandler.i18n.tr("Rows affected:")+" "+arg1
	        		+System.getProperty("line.separator"));
        }
        
        print(128,timeString + I18nHandler.i18n.tr("Rows affected:")+" "+arg1);
    }
    
    /**
     * Generates a User-Message from an SQLException
     * @param e
     * @return Returns a string of the format "[SQL_CODE] ERROR-MESSAGE"
     */
    protected String formatException(Exception e)
    {
    	// SQLExceptions get their SQL state as a bracketed prefix. For example, state 42000 with
    	// message x gives "[42000] x"; without a state only the message is used.
    	if (e instanceof SQLException)
    	{
    		SQLException sqlException = ((SQLException) e);
    		String sqlState = sqlException.getSQLState();
    		String msg = sqlException.getMessage();
    		if (msg == null)
    		{
    			// A null message leaves nothing to show, so the stack is dumped to a file through
    			// Util and only the simple class name is returned.
    			Util.dumpStackToFile(env, this, sqlException);
    			return e.getClass().getSimpleName();
    		}
    		else if (sqlState == null)
    		{
    			// Each message text returned passes through Util.shorten with a limit of 100000.
    			return Util.shorten(msg, 100000);
    		}
    		else
			{
    			return Util.shorten("[" + sqlState + "] " + msg, 100000);
			}
    	}
    	else
    	{
    		 // Other exceptions show their message, or their simple class name when the message is
    		 // null; a bare NullPointerException shows as NullPointerException.
    		 if (e.getMessage() != null)
    		 {
    		     return Util.shorten(e.getMessage(), 100000);
    		 }
    		 else
    		 {
    			 return e.getClass().getSimpleName();
    		 }
    	}
    }


    /**
     * Appends an exception
     * @param flags combination of Output constants
     * @param event an executor event carrying the exception
     */
    @Override
    public void println(int flags, ExecutorEvent event) throws IOException 
    {
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);
	        String timeString = "";
	        if (showTime() && !env.isGraphical()){
	    		timeString = Utils.getCurrentTime() + " ";
	    	}
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) {
	                dev[i].setColor(getColor(flags));
	                try {
	                    // The event's exception is shown as the translated "Error:" label followed
	                    // by formatException's text.
	                    dev[i].appendText(timeString + I18nHandler.i18n.tr("Error:") + " "
	                    		+ formatException(event.getException()), getColor(flags));
	                    dev[i].newline();
	                } catch (IOException e) {
	                	handleError(e);
	                }

	                // The raw trace goes to the process's standard error through printStackTrace,
	                // not to the devices or spool, and this runs once for each selected device.
	                if (env.isPrintStackTraces()) {
	                	event.getException().printStackTrace();
	                }
	            }
	        }
    	}
    }
    
    /**
     * Appends an exception
     * @param flags combination of Output constants
     * @param arg1 an exception
     */
    @Override
    public void print(int flags, Exception arg1) throws IOException 
    {
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);
	        String timeString = "";
	        if (showTime() && !env.isGraphical()){
	    		timeString = Utils.getCurrentTime() + " ";
	    	}
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) {
	                dev[i].setColor(getColor(flags));
	                try {
	                    dev[i].appendText(timeString + I18nHandler.i18n.tr("Error:") + " "
	                    		+ formatException(arg1), getColor(flags));
	                    // Unlike println, the line end is appended as text, and each device is
	                    // flushed so the error appears at once.
	                    dev[i].appendText(System.getProperty("line.separator"), getColor(flags));
	                } catch (IOException e) {
	                	handleError(e);
	                }
	                dev[i].resetColor();
	                dev[i].flush();
	            }
	        }
    	}
    }

    /**
     * prints a stack trace of an exception
     */
    public void stackTrace(int flags, Exception exception)
            throws IOException
    {
        // The trace is rendered into a buffer once, and the same buffer goes to every device;
        // ConsoleOutputDevice prints it through toString. This method doesn't lock on
        // executorHolder.
        UIOutputDevice[] dev = getDevices(flags);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        exception.printStackTrace(new PrintWriter(baos, true));

        for (int i = 0; i < dev.length; i++) 
        {
            if (dev[i] != null) {
                dev[i].setColor(getColor(flags));
                try {
                    dev[i].appendText(baos, getColor(flags));
                    dev[i].flush();
                } catch (IOException e) {
                	handleError(e);
                }
                dev[i].resetColor();
            }
        }
    }

    /**
     * Adds a newline.
     * @param flags combination of Output constants
     */
    @Override
    public void newline(int flags) throws IOException 
    {
    	synchronized(executorHolder)
    	{
	        UIOutputDevice[] dev = getDevices(flags);
	        for (int i = 0; i < dev.length; i++) 
	        {
	            if (dev[i] != null) 
	                dev[i].newline();
	        }
    	}
    }

    /**
     * flushes all streams.
     */
    public void flush() throws IOException 
    {
        // The console streams are flushed directly; only a spool flush failure goes through
        // handleError.
        err.flush();    
        out.flush();

        if (fileOutput != null) {
            try {
                fileOutput.flush();
            } catch (IOException e) {
            	handleError(e);
            }
        }
    }
    
    /**
     * Prints message and waits for confirmation
     * @param flags combination of Output constants
     * @param message
     */
    @Override
    public void confirmed (int flags, String message) throws IOException
    {
        // Same exact-flag filter as printRowCount.
        if (   (flags == 32 && !env.isDebug())
            || (flags == 64 && !getExecutor().isVerbose()) )
        {
            return;
        }
        println(flags,message);
        // Blocks until one line is read from standard input. The line's content and any read error
        // are discarded.
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        try {
            reader.readLine();
         } catch (IOException e) {
        }
    }
    @Override
    public void printTimingElement(int flags, CommandTiming timing)
            throws IOException
    {
        newline(flags);
        println(flags, I18nHandler.i18n.tr("Timing element: {0}", timing
                .getName()));
        // The timing object is written through its toString.
        println(flags, timing);
        newline(flags);
    }
    
    @Override
    public Long printResultSet(int flags, ResultSet rs, ExecutorEvent event)
            throws IOException, SQLException
    {
        // A result set that is an EXASQLException carries an error. It is printed with flag 4,
        // which getDevices sends to standard error, and no row count is returned.
        if (rs instanceof EXASQLException)
        {
            println(4, ((EXASQLException) rs).getSQLException());
            return null;
        }
        else if (rs instanceof EXARowCount && ! getExecutor().isVerbose())
        {
            // Row-count results are skipped entirely unless the executor is verbose.
            return null;
        }
        
        // Any other result set is rendered by TableFormatter, which writes back through this
        // object, and its return value becomes the result.
        TableFormatter tf = new TableFormatter(executorHolder.getExecutor(), rs);
        return tf.output(this);
    }

    /**
     * 
     * @param flags
     * @return off given OutputEvent the corresponding UIOutputDevice array.
     */
    protected UIOutputDevice[] getDevices(int flags)
    {
        // Slot 0 holds the console device and slot 1 the spool file. The flag tests run in order
        // and the first match wins: 0x20 outside debug mode, 0x40 outside verbose mode, and 0x80
        // in every case suppress output; 4, 2 and 8 pick standard error; anything else picks
        // standard output. Example: flags 0x20|4 write nothing unless debug is on, and then go to
        // standard error.
        UIOutputDevice[] ret = new UIOutputDevice[2];
        
        if ((flags & 0x20) > 0 && !env.isDebug()) {
            ret[0] = null;
        } else if ((flags & 0x40) > 0 && !getExecutor().isVerbose()) {
            ret[0] = null;
        } else if ((flags & 0x80) > 0) {
            ret[0] = null;
        } else if ((flags & 4) > 0) {
            ret[0] = err;
        } else if ((flags & 2) > 0) {
            ret[0] = err;
        } else if ((flags & 8) > 0) {
            ret[0] = err;
        } else if ((flags & 0x10) > 0) {
            ret[0] = out;
        } else {
            ret[0] = out; // default is standard output
        }

        // The spool file mirrors only what reaches the console, so suppressed output is never
        // spooled. The slot stays null when no spool is set.
        if (ret[0] != null) 
            ret[1] = fileOutput;
        else 
            ret[1] = null;    
        
        return ret;
    }

    /**
     * resets the text color of the output stream
     */
    public void resetColor ()
    {
        // Only the standard-output device is reset; the write methods reset standard error
        // themselves.
        out.resetColor();
    }

    /**
     * Returns a color code of the given flags.
     * @param flags Flags for which the color should be returned. You can use a 
     * binary combination of EXAPlusOutput constants
     * @return color code
     */
    protected int getColor(int flags)
    {
    	// The checks run in order, so the error bits win: flags 4|0x10 give 65536, not 262144.
    	// Several masks join a plain output bit with a higher bit; for example, 0x400020 matches
    	// 0x20, giving 4194304, which ConsoleOutputDevice has no case for and renders with its
    	// reset sequence.
    	if ((flags & 0x10004) > 0) 
        {
            return 65536;
        } 
        else if ((flags & 2) > 0) 
        {
            return 65536;
        } 
        else if ((flags & 8) > 0) 
        {
            return 65536;
        }
    	else if ((flags & 0x40010) > 0) 
        {
            return 262144;
        }
    	else if ((flags & 0x400020) > 0) 
        {
            return 4194304;
        }    	
        else if ((flags & 0x100000) > 0) 
        {
            return 1048576;
        } 
    	else if ((flags & 0x20000) > 0) 
        {
            return 131072;
        } 
    	else if ((flags & 0x80000) > 0) 
        {
            return 524288;
        } 
    	else if ((flags & 0x200000) > 0) 
        {
            return 2097152;
        } 
        else {
            return 0;
        }
    }
    
    public void close()
    {
    	try {
    		// Any IOException that closeSpool still throws is swallowed here.
    		closeSpool();
    	} catch (IOException e) {}
    }
    
    public void detach()
    {
    	// After this, the methods that synchronize on executorHolder or call getExecutor throw
    	// NullPointerException, so no output may follow.
    	executorHolder = null;
    }

	@Override
	public void println(int flags, Object arg1, ExecutorEvent event)
			throws IOException {
		// The event is ignored, and the text is written as by println(flags, arg1).
		println(flags,arg1);
	}
}
