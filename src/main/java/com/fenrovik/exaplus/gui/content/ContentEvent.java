/*
 * Immutable record of a change to a content, built by one of three constructors that each fill
 * only some fields and leave the rest null. Listeners read it through getters, and the container's
 * listener matches valueName case-insensitively against title, tooltip and icon before reading
 * newValue.
 */
package com.fenrovik.exaplus.gui.content;

/**
 * This event is fired whenever an important change happened to a {@link Content}
 */
public class ContentEvent {
	public enum ContentEventType {
		Message, ConfigurationChanged, VetoableClose
	};

	public enum MessageType {
		Info, Warning, Error
	};

	final Content source;

	final ContentEventType type;

	final MessageType messageType;

	final String valueName;

	final String text;

	final String oldValue;

	final String newValue;

	/**
	 * Message form: type comes from the argument, while valueName and both values stay null.
	 */
	public ContentEvent(Content source, ContentEventType eventType, MessageType severetyType, String text) {
		super();
		this.source = source;
		this.type = eventType;
		this.messageType = severetyType;
		this.text = text;
		this.valueName = null;
		this.oldValue = null;
		this.newValue = null;
	}

	/**
	 * Configuration form: type is set to ConfigurationChanged, and messageType and text stay null.
	 */
	public ContentEvent(Content source, ContentEventType eventType, String valueName, String oldValue, String newValue) {
		super();
		this.source = source;
		this.type = ContentEventType.ConfigurationChanged;
		this.messageType = null;
		this.text = null;
		this.valueName = valueName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * Bare form: type is ConfigurationChanged and every field but source is null, so getValueName
	 * returns null.
	 */
	public ContentEvent(Content source, ContentEventType eventType) {
		super();
		this.source = source;
		this.type = ContentEventType.ConfigurationChanged;
		this.messageType = null;
		this.text = null;
		this.valueName = null;
		this.oldValue = null;
		this.newValue = null;
	}

	public String getText() {
		return text;
	}

	public ContentEventType getType() {
		return type;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public Content getSource() {
		return source;
	}

	public String getValueName() {
		return valueName;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

}
