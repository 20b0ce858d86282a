/*
 * Checked exception that a content throws to refuse being closed.
 */
package com.fenrovik.exaplus.gui.content;

public class CloseVetoException extends Exception {

}
