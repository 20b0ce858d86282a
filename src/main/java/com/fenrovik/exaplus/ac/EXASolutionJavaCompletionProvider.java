package com.fenrovik.exaplus.ac;

import java.util.Locale;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * A completion provider for Java scripts
 *
 */
public class EXASolutionJavaCompletionProvider extends EXASolutionCompletionProvider {

	/**
	 * Chosen once by the constructor from the locale and returned by getXmlResource.
	 */
	private String languageDependentXmlResource;

	private String xmlKeywordsResource = "com/fenrovik/exaplus/ac/EXASolutionJava_Keywords.xml";

	// -----------------------------------------------------------------------------------------

	/**
	 * Default constructor.
	 *
	 */
	public EXASolutionJavaCompletionProvider() {

		this(Locale.ENGLISH);

	}

	/**
	 * Constructor
	 *
	 * @param locale The locale language to load (used to load the corresponding xml completions file)
	 */
	public EXASolutionJavaCompletionProvider(Locale locale) {

		// As for Lua, only plain German or German-Germany selects the German file.
		if ((locale.equals(Locale.GERMAN)) || (locale.equals(Locale.GERMANY))) {
			languageDependentXmlResource = "com/fenrovik/exaplus/ac/EXASolutionJava_de.xml";
		}
		else {
			languageDependentXmlResource = "com/fenrovik/exaplus/ac/EXASolutionJava_en.xml";
		}

		// Must follow the resource choice above, because the code provider loads its XML through
		// getXmlResource.
		setDefaultCompletionProvider(createCodeCompletionProvider());
		setStringCompletionProvider(createStringCompletionProvider());
		setCommentCompletionProvider(createCommentCompletionProvider());

	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Adds "shorthand" completions to the code completion provider. Subclasses can override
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
				// '.' counts as part of a word, so a dotted name such as "Math.max" is one prefix.
				return super.isValidChar(ch) || ch=='.' ;
			}
		};
		loadCodeCompletionsFromXml(cp);
		addShorthandCompletions(cp);
		return cp;
	}

	/**
	 * This method can be overriden to provide your own comment completion provider.
	 *
	 */
	protected CompletionProvider createCommentCompletionProvider() {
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
