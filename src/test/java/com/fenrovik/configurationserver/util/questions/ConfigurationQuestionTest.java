package com.fenrovik.configurationserver.util.questions;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class ConfigurationQuestionTest extends TestCase {

	/**
	 * OtherPanel maps a radio label back to its value, and OtherConfiguration stores value+"".
	 */
	public void testLabelsAreDistinctAndStoredNamesStay() {
		Set<String> labels = new HashSet<String>();
		for (ConfigurationQuestion question : ConfigurationQuestionType.YES_NO_ALWAYS.getPersistentOptions()) {
			assertTrue(labels.add(question.toPrettyPrint()));
			assertEquals(question.name(), question + "");
		}
	}
}
