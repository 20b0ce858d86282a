/*
 * Output device that writes UI text to a spool file, or discards everything when it is given no
 * file name. Every write path first checks spoolWriter, which is null both when no file was opened
 * and after close, so calls made then do nothing. Style and color calls are ignored, and newline
 * writes the separator held by the executor's "SPOOL ROW SEPARATOR" variable.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.UIOutputDevice;
import com.fenrovik.exaplus.commands.parser.RowSeparator;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileOutput implements UIOutputDevice{
	public String spoolFile=null;
	private FileOutputStream spoolStream=null;
	private BufferedWriter spoolWriter=null;
	final EXAplusExecutor executor;

	public FileOutput(
			EXAplusExecutor executor,
			String spoolFile,
			String encoding,
			boolean overwrite
		) throws IOException{
		this.executor=executor;

		if(spoolFile!=null){
			// Truncates the file when overwrite is set, otherwise appends to it.
			spoolStream = new FileOutputStream(spoolFile, !overwrite);
			spoolWriter = new BufferedWriter(new OutputStreamWriter(spoolStream, encoding));
			this.spoolFile=spoolFile;
		}
	}

	/**
	 * @return Relative or absolute path to the file in use. <code>null</code> if no file in use.
	 */
	public String getFilename(){
		return spoolFile;
	}
	
	/**
	 * Resets all three fields, so getFilename returns null afterwards and later output is dropped.
	 */
	public void close() throws IOException {
		if(spoolWriter != null){ // if NULL, spool is off
			spoolWriter.flush();
			spoolWriter.close();
			spoolStream.close();
		}
		spoolWriter=null;
		spoolStream=null;
		spoolFile=null;
    }

    public void stackTrace(int severity,Exception e) {
		if(spoolWriter!=null)
			e.printStackTrace(new PrintWriter(spoolWriter));
    }

	@Override
	public void flush() throws IOException {
		if(spoolWriter!=null)
			spoolWriter.flush();
	}

	@Override
    public void appendText(Object text,int style) throws IOException {
		if(spoolWriter!=null){
			spoolWriter.write(text.toString());
			// Each append is flushed at once so the file keeps pace with the output; a failed
			// flush is ignored, but a failed write still throws.
			try {
			spoolWriter.flush();
			} catch (IOException e) { }
		}
    }

	@Override
    public void setColor(int style) {
    }

	@Override
    public void resetColor() {
    }

	@Override
	public void newline() throws IOException {
		// Requires the executor to hold a LineSeparatorVariable under this name whose value is a
		// RowSeparator, because the casts depend on it.
		appendText(((RowSeparator)((LineSeparatorVariable)executor.findVariable("SPOOL ROW SEPARATOR")).getValue()).getSeparator(),0);
	}
}
