package com.fenrovik.exaplus.ac;

import java.util.Locale;

/**
 * A completion provider for Java scripts: the Lua provider's set-up with the Java completions.
 */
public class EXASolutionJavaCompletionProvider extends EXASolutionLUACompletionProvider {

	public EXASolutionJavaCompletionProvider() {
		super();
	}

	public EXASolutionJavaCompletionProvider(Locale locale) {
		super(locale);
	}

	@Override
	protected String getXmlResource() {
		// Only the two class-path resources differ from the Lua provider.
		return "com/fenrovik/exaplus/ac/EXASolutionJava.xml";
	}

	@Override
	protected String getXmlKeywordsResource() {
		return "com/fenrovik/exaplus/ac/EXASolutionJava_Keywords.xml";
	}
}
