/*
 * Reads lines from standard input and hands them to the executor one at a time, printing the
 * prompt before each read. A fair semaphore paces the loop: the pump releases a permit, the
 * listener takes it when the line starts executing and returns it when the line finishes, and the
 * pump then reacquires it. The loop ends at end of input, when shutdown is set after a line has
 * been read, or when the pump thread is interrupted.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;

import jline.WindowsTerminal;

public class NonInteractiveConsoleInput extends AbstractNonInteractiveConsoleInput {
	
	/**
	 * Starting with zero permits makes the pump block until executeLineFinished releases one.
	 * Trace: the pump releases (1), the start handler acquires (0), the finish handler releases
	 * (1), and the pump acquires (0).
	 */
	Semaphore executeLineSemaphore=new Semaphore(0,true);
	
	public NonInteractiveConsoleInput(EXAplusExecutor executor){
		super(executor);
		
		executor.addExecutorListener(new ExecutorListener(){

			@Override
            public void comment(ExecutorEvent event) {
            }

			@Override
            public void batchClosed(ExecutorEvent event) {
            }

			@Override
            public void batchOpened(ExecutorEvent event) {
            }

			@Override
            public void executeCommandFinished(ExecutorEvent event) {
            }

			@Override
            public void executeCommandStarted(ExecutorEvent event) {
            }

			@Override
            public void executeLineFinished(ExecutorEvent event) {
				// This release is what lets the pump's acquire return and the next prompt be
				// printed.
				executeLineSemaphore.release();
            }

			@Override
            public void executeLineStarted(ExecutorEvent event) {
				try {
	                // This takes the permit the pump released just before calling execute, so a
	                // line started without that release would block here.
	                executeLineSemaphore.acquire();
                }
				catch (InterruptedException e) {
					e.printStackTrace();
                }
            }

			@Override
            public void executionStateChanged(ExecutorEvent event) {
            }

			@Override
            public void frameClose(ExecutorEvent event) {
            }

			@Override
            public void frameOpened(ExecutorEvent event) {
            }

			@Override
            public void ioException(ExecutorEvent event) {
            }

			@Override
            public void runtimeException(ExecutorEvent event) {
            }

			@Override
            public void sqlException(ExecutorEvent event) {
            }

			@Override
            public void syntaxError(ExecutorEvent event) {
            }

			@Override
            public void preResultSetPrinting(ExecutorEvent event) {
            }

			@Override
            public void postResultSetPrinting(ExecutorEvent event) {
            }
		});
	}

	@Override
	public void pumpToExecutor(EXAplusExecutor executor) throws UnsupportedEncodingException {
		InputStreamReader isr;
		// On Windows, input goes through jline's ReplayPrefixOneCharInputStream built with the
		// same encoding; elsewhere, System.in is read directly.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1){
			WindowsTerminal.ReplayPrefixOneCharInputStream stream=new WindowsTerminal.ReplayPrefixOneCharInputStream(encoding);
			isr=new InputStreamReader(stream,encoding);
		}
		else
			isr=new InputStreamReader(System.in,encoding);
        BufferedReader br=new BufferedReader(isr);
        String line;
        try {
	        System.out.print(executor.getPrompt());
			// shutdown is checked only after readLine returns, so setting it takes effect when the
			// next line arrives or at end of stream.
			while((line=br.readLine())!=null && ! shutdown){
				executeLineSemaphore.release();
				executor.execute(line,true);
				try {
	                executeLineSemaphore.acquire();
                }
				catch (InterruptedException e) {
					e.printStackTrace();
					break;
                }
				System.out.print(executor.getPrompt());
			}
        }
        catch (IOException e) {
			e.printStackTrace();
        }
	}
}
