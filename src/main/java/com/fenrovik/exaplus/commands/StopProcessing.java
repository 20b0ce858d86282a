package com.fenrovik.exaplus.commands;

/**
 * Exception to stop processing the script.
 */
public class StopProcessing extends Exception 
{

}
