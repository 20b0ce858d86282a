package com.fenrovik.exaplus;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for command line parameters and processor for the result
 */
public class CommandlineParser {
	private Map<String,CommandlineParameterDefinition> parameters 
		= new HashMap<String, CommandlineParameterDefinition>();
	
	private Map<String,String> input 
		= new HashMap<String, String>();
	
	private List<String> additionalParameters 
		= new ArrayList<String>();
	
	/**
	 * Environment to "process" paramters (stored in environment)
	 */
	private EXAplusEnvironment env;
	/**
	 * The pattern of valid input
	 */
	private Pattern re = Pattern.compile("^[\\-]{1,2}([\\w\\-]+)([=]?\\s*(.+)){0,1}$");
	
	/**
	 * Creates the parser
	 * 
	 * @param env the environment the parameters are processed into
	 */
	public CommandlineParser(EXAplusEnvironment env) {
		this.env = env;
	}
	
	/**
	 * Stores the input which should be processed (uses raw user input)
	 * 
	 * @param args raw input
	 */
	public void setInput(String[] args) throws IllegalArgumentException {
		int i = 0;
		// process parameters
		for (i = 0; i < args.length; i++) {
			// A lone "--" ends option parsing; everything after it goes to the additional
			// parameters, even if it starts with "-".
			if ("--".equals(args[i])) {
				i++;
				break;
			}
			Matcher m = re.matcher(args[i]);
			if (!m.matches()) {
				throw new IllegalArgumentException(I18nHandler.i18n.tr("\"{0}\" is no valid parameter.", args[i]));
			}
			String key = m.group(1);
			// The regex always has three groups, so only group 3 decides: "-u=sys" or "-u sys" in
			// one argument carries its own value, while "-u" alone takes the next argument as
			// value unless that starts with "-" or is missing, giving null.
			if (m.groupCount() == 3 && m.group(3) != null) {
				addInput(key, m.group(3));
			} else {
				if (i + 1 == args.length) {
					addInput(key, null);
				} else if (args[i + 1].startsWith("-")) {
					addInput(key, null);
				} else {
					i++;
					addInput(key, args[i]);
				}
			}
		}
		// Also runs after the first loop ends normally, when i equals args.length and nothing is
		// added.
		for (; i < args.length; i++) {
			this.additionalParameters.add(args[i]);
		}
	}

	private void addInput(String key, String value) throws IllegalArgumentException {
		// "-P" is treated as "-p", so both spellings share one definition and count as the same
		// key for the duplicate check.
		if (key.equals("P")) {
			key = "p";
		}
		// check 
		if (!this.parameters.containsKey(key)) {
			throw new IllegalArgumentException(I18nHandler.i18n.tr("Unknown parameter \"-{0}\"", key));
		}
		// For repeatable parameters a later value replaces the earlier one; only the last value is
		// kept and processed.
		if (this.input.containsKey(key) && !this.parameters.get(key).isMultipleAllowed()) {
			throw new IllegalArgumentException(I18nHandler.i18n.tr("Parameter \"-{0}\" found more than one time.", key));
		}
			
		this.input.put(key, value);
	}
	
	/**
	 * Checks if the previously set input contains a parameter with a given key
	 * 
	 * @param key for parameter to search
	 * @return <code>true</code> if the parameter is in the input
	 */
	public boolean hasKey(String key) {
		return input.containsKey(key);
	}
	
	/**
	 * Processes the loaded parameters
	 * 
	 * @see EXAplusEnvironment
	 */
	public void processCommandline() {
		// HashMap order, so parameters are processed in no defined order; definitions must not
		// depend on each other being applied first.
		for (Map.Entry<String,String> entry : this.input.entrySet()) {
			// process parameter
			this.parameters.get(entry.getKey()).process(env, entry.getValue());
		}
	}

	public void addParameter(CommandlineParameterDefinition commandlineParameterDefinition) 
		throws IllegalArgumentException {
		String key = commandlineParameterDefinition.getName();
		// Compares definitions by value, not by name, so a different definition with the same name
		// replaces the old one without error.
		if (this.parameters.containsValue(commandlineParameterDefinition)) {
			new IllegalArgumentException().printStackTrace();
			throw new IllegalArgumentException(I18nHandler.i18n.tr("Multiple definition of parameter \"{0}\"", key));
		}
		this.parameters.put(key, commandlineParameterDefinition);
	}

	public List<String> getAdditionalParameters() {
		return additionalParameters;
	}

	public boolean containsParameter(String parameter) {
		return this.input.containsKey(parameter);
	}

	public String getParameterValue(String string) {
		return this.input.get(string);
	}

}
