/*
 * Loads a text file into a String on whatever thread calls run, decoding with a given encoding and
 * showing a cancel dialog if loading takes more than about a second. run reads first with a strict
 * decoder; on a malformed or unmappable byte it asks the user whether to reload with replacement
 * characters. readFile turns CR and CRLF line breaks into LF and checks free heap at intervals.
 * The reading thread and the delayed dialog thread coordinate through fileLoaded, cancelLoading
 * and readThread under this object's lock. After run returns, getString gives the text, or null
 * when loading failed, was cancelled or was declined.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.common.UnicodeInputStream;
import com.fenrovik.exaplus.InsufficientMemoryException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ReadFile_EncodingFallback_Cancel implements Runnable {
    final String encoding;
    final File file;
    final Component parentComponent;
    CancelDialog cancelDialog = null;

    public ReadFile_EncodingFallback_Cancel(File file, String encoding, Component parentComponent) {
        super();
        this.file=file;
        this.encoding = encoding;
        this.parentComponent = parentComponent;
    }
    
    /**
     * Set once loading has ended in any way; the delayed dialog checks it so that no dialog opens
     * after a quick load.
     */
    volatile boolean fileLoaded = false;
    String ret = null;
    
    /**
     * Set by the dialog's cancel action; readFile polls it on every character.
     */
    boolean cancelLoading = false;
    
    /**
     * The thread currently inside readFile, so that the cancel action can join or stop it.
     */
    volatile Thread readThread = null;
    
    /**
     * Sleeps one second on a separate thread, then on the event thread opens a CancelDialog unless
     * loading has already ended. Its cancel action sets cancelLoading, gives the reader up to two
     * seconds to notice, and stops it if it is still alive.
     */
    private void startCancelDialogThread() {
        new Thread(new Runnable() {
            public void run() {
                try {Thread.sleep(1000);} catch(InterruptedException intExc){}
                
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Checked under the same lock that run's finally block holds when it sets
                        // fileLoaded.
                        synchronized(ReadFile_EncodingFallback_Cancel.this) {
                            if (fileLoaded)
                                return;
                            cancelDialog = new CancelDialog(parentComponent,
                                    file.getAbsolutePath());
                        }
                        cancelDialog.show(new Runnable() {
                            public void run() {
                                Thread t;
                                // readThread is read under the lock that readFile holds when it
                                // sets and clears it.
                                synchronized(ReadFile_EncodingFallback_Cancel.this) {
                                    cancelLoading = true;
                                    t = readThread;
                                }
                                if (t != null) {
                                    try {
                                        t.join(2000);
                                    } catch (InterruptedException e) {
                                    }
                                    if (t.isAlive())
                                        t.stop();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
    
    /**
     * Hides and disposes the dialog on the event thread and blocks until that is done, so the
     * dialog is gone before a message box follows; interruption and invocation errors are ignored.
     */
    private void closeCancelDialogAndWait() {
        if (cancelDialog != null) {
            if (cancelDialog.getDialog().isVisible()) {
                try {
                    SwingUtilities.invokeAndWait( new Runnable () {
                        public void run() {
                            cancelDialog.getDialog().setVisible(false);
                            cancelDialog.getDialog().dispose();
                        }
                    });
                } catch (InterruptedException e1) {
                } catch (InvocationTargetException e) {
                }
            }
        }
    }

    /**
     * Does the same close as closeCancelDialogAndWait but only queues it; the visibility check
     * happens on the calling thread when the task is queued.
     */
    private void closeCancelLater() {
        if (cancelDialog != null) {
            if (cancelDialog.getDialog().isVisible()) {
                SwingUtilities.invokeLater( new Runnable () {
                        public void run() {
                            cancelDialog.getDialog().setVisible(false);
                            cancelDialog.getDialog().dispose();
                        }
                    });
            }
        }
    }
    
    /**
     * Fallback after a decoding error. It marks loading as ended so the delayed dialog will not
     * open, closes any cancel dialog, and asks the user whether to load anyway. It returns null if
     * the user declines; otherwise it reopens the file and reads it with a reader that replaces
     * undecodable input.
     */
    private String readFileWithDefaultCharDecoder() throws IOException, InsufficientMemoryException {
        fileLoaded = true;
        closeCancelDialogAndWait();

        int res = JOptionPane.showConfirmDialog(
                parentComponent,
                I18nHandler.i18n.tr("The file \"{0}\" contains at least one character which can not be decoded with {1}.\nDo you want to load this file anyway?\n",
                                file.getCanonicalPath(), encoding),
                I18nHandler.i18n.tr("Encoding error"), JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE);
        if (res != JOptionPane.YES_OPTION)
            return null;

        // Loading resumes, so fileLoaded is reset and a new one-second cancel dialog timer starts.
        fileLoaded = false;
        startCancelDialogThread();
        
        // The file is reopened from the start because the strict reader stopped partway through.
        FileInputStream fi = new FileInputStream(file);
        UnicodeInputStream unicodeStream = new UnicodeInputStream(fi, encoding);

        /* Read the file with the current standard char decoder. Wrong 
         * characters will be replaced (ReportCodingError is only for CharsetDecoder,
         * not for InputStreamReader. Default value for CodingErrorAction for
         * InputStreamReader is REPLACE)
         */
        BufferedReader in = new BufferedReader(new InputStreamReader(
                unicodeStream, encoding));
        return readFile(in);
    }
    
    /**
     * Reads one character at a time and returns the text, or null if cancelLoading is set before
     * or during the loop.
     */
    private String readFile(BufferedReader in) throws IOException,
            InsufficientMemoryException {
        // Under the lock, a cancel that has already happened takes effect; otherwise the cancel
        // action can now find this thread.
        synchronized(this) {
            if (cancelLoading)
                return null;
            readThread = Thread.currentThread();
        }
        StringBuilder s = new StringBuilder();

            // Reading groesserer Files von Platte.
        int nextChar = in.read();
        
        // Heap is checked once before the loop and then every 65536 characters.
        checkMem();
        int checkCount = 0;
        
        while(nextChar != -1) {
            if (cancelLoading)
                return null;
            
            // Both "a\r\nb" and "a\rb" become "a\nb"; a lone LF goes through the else branch
            // unchanged.
            if (nextChar == '\r') {
                /* We are reading from a file -> handle nl */
                nextChar = in.read();
                s.append("\n");
                // Skip the '\n' of a "\r\n" line break
                if (nextChar == '\n') 
                    nextChar = in.read();
            } else {
                s.append((char) nextChar);
                // Next character
                nextChar = in.read();
            }
            
            checkCount++;
            // For a 200000-character file, checkMem runs at the start and after the 65536th,
            // 131072nd and 196608th character.
            if(checkCount==65536) {
                checkMem();
                checkCount = 0;
            }            
        }
        synchronized(this) {
            readThread = null;
        }
        return s.toString();
        
    }
    
    public void run() {
        // The timer starts before the file is opened, so slow opening also counts toward the
        // one-second delay.
        startCancelDialogThread();

        BufferedReader in = null;

        try {
            FileInputStream fi = new FileInputStream(file);
            UnicodeInputStream unicodeStream = new UnicodeInputStream(fi, encoding);
            
            // For UTF-8, if the stream reports a different encoding, loading fails with an
            // IOException that is shown to the user.
            if (encoding.equals("UTF-8")) {
                String unicodeStreamEncoding = unicodeStream.getEncoding();
                if (unicodeStreamEncoding != null && !encoding.equalsIgnoreCase(unicodeStreamEncoding)) {
                    throw new IOException(I18nHandler.i18n.tr("Current encoding for reading sql files is {0}, but file has encoding {1}.",
                                                              encoding, unicodeStreamEncoding));
                }
            }
            
            // REPORT on both kinds of error makes readFile throw MalformedInputException or
            // UnmappableCharacterException at the first bad input instead of substituting
            // characters.
            CharsetDecoder decoder = Charset.forName(encoding).newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    
            in = new BufferedReader(new InputStreamReader(
                    unicodeStream, decoder));
            String s = null;
            try {
                s = readFile(in);
            } catch (MalformedInputException malExc) {
                // A null result means the user declined; returning skips the assignment, so
                // getString stays null while finally still runs.
                s = readFileWithDefaultCharDecoder();
                if (s == null)
                    return;
            } catch (UnmappableCharacterException unmappExc) {
                s = readFileWithDefaultCharDecoder();
                if (s == null)
                    return;
            }
            // A cancel during reading leaves ret null.
            if (cancelLoading)
                return;

            fileLoaded = true;
            
            ret = s;            
            
        } catch (InsufficientMemoryException memExc) {
            // Each failure path marks loading as ended before closing the dialog, so the delayed
            // thread will not open one afterwards, and then reports the error.
            synchronized(this) {
                fileLoaded = true;
            }
            closeCancelDialogAndWait();
            showMemException();
        } catch (OutOfMemoryError memError) {
            // Running out of heap despite checkMem is reported the same way as
            // InsufficientMemoryException.
            synchronized(this) {
                fileLoaded = true;
            }
            closeCancelDialogAndWait();
            showMemException();
        } catch (IOException e) {
            synchronized(this) {
                fileLoaded = true;
            }
            closeCancelDialogAndWait();
            JOptionPane.showMessageDialog(parentComponent,
                    I18nHandler.i18n.tr("Failed to load file:")+System.getProperty("line.separator")+e.getMessage(),
                    I18nHandler.i18n.tr("ERROR"),JOptionPane.ERROR_MESSAGE);
            
        } finally {
            // Closing the reader also closes the wrapped file stream; in stays null if opening the
            // file or setting up the decoder failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException io) {}
            }
            // fileLoaded is set for every outcome, and any dialog still showing is closed without
            // blocking.
            synchronized(this) {
                fileLoaded = true;
                closeCancelLater();
            }
        }
    }
    
    /**
     * Meaningful only after run has returned; it is null after a failure, a cancel or a decline.
     */
    public String getString() {
        return ret;
    }
    
    public void showMemException() {
        showMemException(parentComponent);
    }
    
    /**
     * Static, so it can be called without a loader instance.
     */
    public static void showMemException(Component parentComponent) {
        JOptionPane.showMessageDialog(parentComponent,
                I18nHandler.i18n.tr("Failed to load file:")+System.getProperty("line.separator")+
                I18nHandler.i18n.tr("Size of file exceeds memory."),
                I18nHandler.i18n.tr("ERROR"), JOptionPane.ERROR_MESSAGE);        
    }
 
    /**
     * The number of forced garbage collections checkMem may still request during this loader's
     * lifetime; it is never reset.
     */
    int gcs = 3;
    
    /**
     * Headroom is max heap minus allocated heap plus the free part of the allocation. Example:
     * with a max of 64000000, a total of 60000000 and 2000000 free, headroom is 6000000, above the
     * 5000000-byte limit, so the method returns at once.
     */
    protected void checkMem() throws InsufficientMemoryException {
        if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                + Runtime.getRuntime().freeMemory() > 5000000) {
            return;
        }
        
        // Below the limit, a garbage collection is requested and headroom is checked again, at
        // most three times overall; once gcs reaches zero, a low reading throws immediately.
        if (gcs > 0) {
            System.gc();
            gcs--;
            
            if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                    + Runtime.getRuntime().freeMemory() > 5000000) {
                return;
            }            
        }
        
        throw new InsufficientMemoryException();
    }
}
