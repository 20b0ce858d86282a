/*
 * Checked exception for insufficient memory, optionally wrapping a cause.
 */
package com.fenrovik.exaplus;

public class InsufficientMemoryException extends Exception{

    public InsufficientMemoryException() {
    }

    public InsufficientMemoryException(Throwable cause) {
        super(cause);
    }

}
