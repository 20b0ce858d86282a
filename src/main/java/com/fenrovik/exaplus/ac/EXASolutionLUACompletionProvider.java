package com.fenrovik.exaplus.ac;

import java.util.Locale;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * A completion provider for the EXASolution Extended Lua Language
 *
 */
public class EXASolutionLUACompletionProvider extends EXASolutionCompletionProvider {

	/**
	 * Chosen once by the constructor from the locale and returned by getXmlResource.
	 */
	private String languageDependentXmlResource;
	
	private String xmlKeywordsResource = "com/fenrovik/exaplus/ac/EXASolutionLUA_Keywords.xml";
	
	// -----------------------------------------------------------------------------------------
	
	/**
	 * Default constructor.
	 *
	 */
	public EXASolutionLUACompletionProvider() {
		
		this(Locale.ENGLISH);
		
	}
	
	/**
	 * Constructor
	 *
	 * @param locale The locale language to load (used to load the corresponding xml completions file)
	 */
	public EXASolutionLUACompletionProvider(Locale locale) {

		// Only plain German or German-Germany selects the German file. Locale("de", "CH") equals
		// neither and gets English. A null locale throws here.
		if ((locale.equals(Locale.GERMAN)) || (locale.equals(Locale.GERMANY))) {
			languageDependentXmlResource = "com/fenrovik/exaplus/ac/EXASolutionLUA_de.xml";
		}
		else {
			languageDependentXmlResource = "com/fenrovik/exaplus/ac/EXASolutionLUA_en.xml";
		}


        // Must follow the resource choice above, because the code provider loads its XML through
        // getXmlResource. Overrides run here, before a subclass's own fields are set.
        setDefaultCompletionProvider(createCodeCompletionProvider());
        setStringCompletionProvider(createStringCompletionProvider());
        setCommentCompletionProvider(createCommentCompletionProvider());

	}
	
	// ---------------------------------------------------------------------------------------------

	/**
	 * Adds "shorthand" completions to the code completion provider.  These
	 * are completions like for-loops that insert a code template and allow
	 * the user to easily tab through the template.  Subclasses can override
	 * this method to add any shorthand completions they see fit.
	 *
	 * @param cp The completion provider to add to.
	 */
	protected void addShorthandCompletions(DefaultCompletionProvider cp) {
	}
	
    /**
     * This method can be overriden to provide your own code completion provider.
     *
     */
    protected CompletionProvider createCodeCompletionProvider() {
        
        DefaultCompletionProvider cp = new EXADefaultCompletionProvider() {
            @Override protected boolean isValidChar(char ch) {
                // Counting '.' as part of a word lets a dotted name such as "a.b" be matched as
                // one prefix.
                return super.isValidChar(ch) || ch=='.' ;
            }
        };
        // The language file is loaded before the keywords, both into this one provider, and
        // shorthand templates come last.
        loadCodeCompletionsFromXml(cp);
        addShorthandCompletions(cp);
        return cp;
    }

    /**
     * This method can be overriden to provide your own comment completion provider.
     *
     */
    protected CompletionProvider createCommentCompletionProvider() {
        // Holds no completions of its own.
        DefaultCompletionProvider dp = new DefaultCompletionProvider();
        return dp;
    }


    /**
     * This method can be overriden to provide your own string completion provider.
     *
     */
    protected CompletionProvider createStringCompletionProvider() {
        DefaultCompletionProvider dp = new DefaultCompletionProvider();
        return dp;
    }

    /**
     * This method can be overriden to provide your own resource (in jar) containing the
     * completion items.
     *
     */
    protected String getXmlResource() {
        return languageDependentXmlResource;
    }

	/**
	 * This method can be overriden to provide your own resource (in jar) containing the
	 * language keywords.
	 *
	 */
	protected String getXmlKeywordsResource() {
		return xmlKeywordsResource;
	}
    
    /**
     * Loads the XML file containing code completions for this provider.
     * This method should only be called by the "create*CompletionProvider"
     * methods.
     *
     * @param dp The code completion provider.
     */
    protected void loadCodeCompletionsFromXml(DefaultCompletionProvider dp) {
    	loadXmlFile(dp, getXmlResource());

    	// Also load the keywords
    	loadXmlFile(dp, getXmlKeywordsResource());
    }
    
}
