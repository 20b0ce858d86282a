/*
 * Describes one command line option: its name, whether it takes no, a required or an optional
 * argument, and whether it may repeat. process checks each occurrence against those rules and then
 * hands the value to the subclass's onProcess. The visited flag persists, so one instance tracks
 * occurrences across a whole parse.
 */
package com.fenrovik.exaplus;

public abstract class CommandlineParameterDefinition {
    
    public static final int NO_ARG        = 0;
    public static final int MANDATORY_ARG = 1;
    public static final int OPTIONAL_ARG  = 2;
    
    private String name;
    private int argType;
    private boolean multipleAllowed;
    private boolean visited;
    
    
    public CommandlineParameterDefinition(String name, int argType, boolean multipleAllowed) {
        if (name == null) {
            throw new IllegalArgumentException("Null-valued named not allowed.");
        }
        this.name = name;
        this.argType = argType;
        this.multipleAllowed = multipleAllowed;
        this.visited = false;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality goes by name only, so two definitions with the same name but different argument
        // rules compare equal.
        if (obj == null) return false;
        if (obj instanceof CommandlineParameterDefinition) {
            CommandlineParameterDefinition o = (CommandlineParameterDefinition)obj;
            return this.name.equals(o.name);
        } else {
            return false;
        }
    }
    
    public void process(EXAplusEnvironment en, String value) throws IllegalArgumentException {
        
        // visited is set before the argument checks, so an occurrence rejected for its argument
        // still counts. For example, a NO_ARG option given "x" throws, and a later use then fails
        // as a repeat unless multiple uses are allowed.
        if ( visited && !multipleAllowed ) {
            throw new IllegalArgumentException("Parameter \"-"+ name + "\" found more than one time.");
        }
        visited = true;
        
        // OPTIONAL_ARG passes both checks, with or without a value.
        if (value == null) {
            if (argType == MANDATORY_ARG) {
                throw new IllegalArgumentException("Parameter \"-"+ name + "\" requires an argument.");
            }
        } else {
            if (argType == NO_ARG) {
                throw new IllegalArgumentException("Parameter \"-"+ name + "\" does not expect an argument.");
            }
        }        
        onProcess(en, value);
    }
    public abstract void onProcess(EXAplusEnvironment en, String value) throws IllegalArgumentException;
    
    public boolean isMultipleAllowed() {
        return multipleAllowed;
    }
    
    public int getArgType() {
        return argType;
    }
    
    public String getName() {
        return name;
    }
    
    public boolean wasVisited() {
        return visited;
    }
    
}
