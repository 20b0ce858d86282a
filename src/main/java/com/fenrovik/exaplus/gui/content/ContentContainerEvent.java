package com.fenrovik.exaplus.gui.content;

/**
 * An event that is fired whenever the contents of a {@link ContentContainer} change really, i.e. the events from
 * {@link Content} do not pass the the surface.
 */
public class ContentContainerEvent {
	/**
	 * VisibilityChanged is not raised by the container code here; added and removed are.
	 */
	public enum ContentContainerEventType {
		VisibilityChanged, ContentAdded, ContentRemoved
	};

	final ContentContainerEventType type;

	final ContentContainer source;

	final Content content;

	final boolean wasVisible;

	final boolean isVisible;

	public ContentContainerEvent(ContentContainer source, Content content, ContentContainerEventType type,
			boolean wasVisible, boolean isVisible) {
		super();
		this.type = type;
		this.source = source;
		this.content = content;
		this.wasVisible = wasVisible;
		this.isVisible = isVisible;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public ContentContainer getSource() {
		return source;
	}

	public ContentContainerEventType getType() {
		return type;
	}

	public boolean isWasVisible() {
		return wasVisible;
	}

	public Content getContent() {
		return content;
	}

}
