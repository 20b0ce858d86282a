/*
 * Describes one dialog input: a type code (TEXTFIELD or PASSWORDFIELD), a caption, a value kept as
 * a char array and a component attached later. Null values are replaced by an empty array, so
 * getValue never returns null.
 */
package com.fenrovik.exaplus.gui;

import java.awt.Component;

/**
 * Class to initialize different input elements.
 * 
 */
public class DialogElement {
	public static final int TEXTFIELD = 0;
	public static final int PASSWORDFIELD = 1;

	private int type;
	private String caption;
	private char[] value;
	private Component component;

	public DialogElement(int type, String caption, char[] value) {
		this.type = type;
		this.caption = caption;
		if (value == null) {
			this.value = "".toCharArray();
		} else {
			// The caller's array is stored as is, not copied, so later changes to it show through
			// here.
			this.value = value;
		}
		this.component = null;
	}

	public DialogElement(int type, String caption, String value) {
		this.type = type;
		this.caption = caption;
		if (value == null) {
			this.value = "".toCharArray();
		} else {
			this.value = value.toCharArray();
		}
		this.component = null;
	}

	public String getCaption() {
		return caption;
	}

	public char[] getValue() {
		return value;
	}
	
	public String getStringValue() {
		return new String(value);
	}

	public void setValue(char[] value) {
		if (value == null) {
			this.value = "".toCharArray();
		} else {
			this.value = value;
		}
	}

	public int getType() {
		return type;
	}

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}
}
