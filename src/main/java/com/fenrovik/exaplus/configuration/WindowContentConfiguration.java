/*
 * Deprecated holder for a window content's type, a visibility flag that defaults to true, and a
 * free-form map of string values.
 */
package com.fenrovik.exaplus.configuration;

import com.fenrovik.exaplus.gui.content.ContentType;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class WindowContentConfiguration {
	final ContentType type;
	boolean visible = true;

	Map<String, String> values = new HashMap<String, String>();
	
	public WindowContentConfiguration(ContentType type) {
		this.type = type;
	}
	
	public WindowContentConfiguration(ContentType type, boolean visible) {
		this.type = type;
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public ContentType getType() {
		return type;
	}

	public WindowContentConfiguration copy() {
		// The copy carries over only the type and visibility; its values map starts empty.
		return new WindowContentConfiguration(type, visible);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}
	
	public String getValue(String key) {
		return values.get(key);
	}

	public Map<String, String> getValues() {
		// Returns the live map, so changes made through it change this object.
		return values;
	}
}
