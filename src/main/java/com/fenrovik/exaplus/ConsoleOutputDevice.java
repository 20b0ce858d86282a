/*
 * Writes text to one PrintStream and emits ANSI escape sequences for numeric color codes only when
 * color mode has been turned on. appendText ignores its color argument, so the color in effect is
 * whatever setColor printed last; resetColor returns to default attributes.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.UIOutputDevice;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Represents an OutputDevice for text console
 */
public class ConsoleOutputDevice implements UIOutputDevice
{
	// ANSI colors
	public static final String CRed = "\u001B[31m";
	public static final String CBlue = "\u001B[34m";
	public static final String CGreen = "\u001B[32m";
	public static final String CBlack = "\u001B[0m";
	
    private PrintStream out;
    private boolean colorMode = false;

    public ConsoleOutputDevice(PrintStream out)
    {
        this.out = out;
    }

    @Override
    public void appendText(Object text, int color)
    {
    	out.print(text);
    }

    @Override
    public void setColor(int color)
    {
    	if (colorMode)
    	{
	        // Codes fall into three colors: 65536 and 131072 are red, 262144 and 524288 are blue,
	        // and 1048576 and 2097152 are green. Code 0 and every other code print the reset
	        // sequence, so 4194304, for example, shows uncolored.
	        switch (color) 
	        {
	            case 0 :
	                out.print(CBlack);
	                break;
	            case 65536 :
	            case 131072 :
	                out.print(CRed);
	                break;
	            case 262144 :
	            case 524288 :
	                out.print(CBlue);
	                break;
	            case 1048576 :
	            case 2097152 :
	                out.print(CGreen);
	                break;
	            default :
	                out.print(CBlack);
	                break;
	        }
    	}
    }

    @Override
    public void resetColor()
    {
    	if (colorMode)
        	out.print(CBlack);
    }

    @Override
    public void flush()
    {
        out.flush();
    }

    @Override
    public void newline() throws IOException
    {
        appendText(System.getProperty("line.separator"), 0);
    }
    
    public boolean isColorOn()
    {
    	return colorMode;
    }
    
    public void setColorOn(boolean mode)
    {
    	// Color mode starts off, and nothing in this class turns it on.
    	colorMode = mode;
    }    
}
