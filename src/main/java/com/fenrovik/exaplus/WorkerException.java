/*
 * Checked exception that carries only a message, handed straight to Exception.
 */
package com.fenrovik.exaplus;

public class WorkerException extends Exception {
    public WorkerException(String message) {
        super(message);
    }
}
