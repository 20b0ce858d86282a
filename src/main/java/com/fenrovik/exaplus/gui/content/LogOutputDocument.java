/*
 * Holds a scrolling log as a read-only Swing StyledDocument that keeps only the newest
 * getMaxLines() lines, each with its own style. Content changes only through addLines: it drops
 * the oldest lines when the limit would be passed and fires a remove event for them, compacts the
 * backing array when it fills, then appends the new lines and fires an insert event. Each line
 * keeps absolute offsets counted from the first line ever added. The element and text getters turn
 * these into visible offsets by subtracting counterCharRemoved, so they share these counters with
 * addLines. The element tree is a root over one paragraph whose children are the visible lines;
 * the editing and style-changing interface methods only log their names to standard error.
 */
package com.fenrovik.exaplus.gui.content;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public abstract class LogOutputDocument implements StyledDocument {

    /**
     * Supplies the background colour and font returned by getBackground and getFont.
     */
    final JEditorPane pane;
    
    /**
     * Sized at twice the limit so that appends can run past the visible window for a while before
     * addLines compacts it; getMaxLines is called here while the superclass is still initializing,
     * so an override cannot rely on its own instance fields.
     */
    private LineElement[] lines = new LineElement[2*getMaxLines()];
    /**
     * Number of visible lines, held in slots indexOffset through upperBound-1.
     */
    int lineCount = 0;
    /**
     * Used for lines added with a null style and as the attributes of the root and paragraph
     * elements.
     */
    final Style defaultStyle;

    /**
     * Array slot of the first visible line; paragraph child i is lines[i + indexOffset].
     */
    int indexOffset = 0;
    /**
     * Total lines ever added; each new LineElement takes the current value as its absolute index.
     */
    int counterLinesAdded = 0;
    int counterLinesRemoved = 0;
    /**
     * Total characters ever added, which is also the absolute end offset of the newest line.
     */
    long counterCharAdded = 0;
    /**
     * Characters dropped from the front so far; subtracting it turns an absolute offset into a
     * visible one.
     */
    long counterCharRemoved = 0;

    /**
     * Immutable leaf for one line that stores absolute offsets, so it stays valid after older
     * lines are dropped; its visible offsets and index are recomputed on each call from the shared
     * counters.
     */
    public class LineElement implements Element {

        final Style attr;

        final String line;
        final int index;
        final long characterStartOffset;
        final long characterEndOffset;

        public LineElement(Style attr, String line, int index, long characterStartOffset) {
            this.attr = attr;
            this.line = line;
            this.index = index;
            this.characterStartOffset = characterStartOffset;
            this.characterEndOffset = characterStartOffset + line.length();
        }

        @Override
        public AttributeSet getAttributes() {
            // A line added with a null style falls back to the document's default style.
            if (attr == null) {
                return defaultStyle;
            }
            return attr;
        }

        @Override
        public Document getDocument() {
            return LogOutputDocument.this;
        }

        @Override
        public Element getElement(int index) {
            return null;
        }

        @Override
        public int getElementCount() {
            return 0;
        }

        @Override
        public int getElementIndex(int offset) {
            // A leaf has no children, so no offset maps to a child index.
            return -1;
        }

        @Override
        public int getEndOffset() {
            // Converts to a visible offset, e.g. a line at absolute 20–26 reports 11 once 15
            // characters have been trimmed; the long is cast to int.
            return (int) (characterEndOffset-counterCharRemoved);
        }

        @Override
        public String getName() {
            return "LineElement";
        }

        @Override
        public Element getParentElement() {
            return paragraphElement;
        }

        @Override
        public int getStartOffset() {
            return (int)(characterStartOffset-counterCharRemoved);
        }
        
        public int getIndex() {
            // Position among the visible lines, e.g. the seventh line ever added (index 6) is
            // child 4 after two lines were removed.
            return index - counterLinesRemoved;
        }

        @Override
        public boolean isLeaf() {
            return true;
        }

    }

    /**
     * Root whose only child is the paragraph; it reads paragraphElement when called, so it works
     * even though that field is assigned later in the constructor.
     */
    public Element rootElement = new Element() {

        @Override
        public AttributeSet getAttributes() {
            return defaultStyle;
        }

        @Override
        public Document getDocument() {
            return LogOutputDocument.this;
        }

        @Override
        public Element getElement(int index) {
            return index == 0 ? paragraphElement : null;
        }

        @Override
        public int getElementCount() {
            return 1;
        }

        @Override
        public int getElementIndex(int offset) {
            return 0;
        }

        @Override
        public int getEndOffset() {
            return paragraphElement.getEndOffset();
        }

        @Override
        public String getName() {
            return "paragraph";
        }

        @Override
        public Element getParentElement() {
            return rootElement;
        }

        @Override
        public int getStartOffset() {
            return 0;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

    };
    
    public Element paragraphElement;

    /**
     * Field initializers run in declaration order, so rootElement is already set when this array
     * is built.
     */
    Element[] rootElements = new Element[] {rootElement};

    /**
     * Builds the paragraph element over the lines array, then adds "START", which keeps the window
     * from being empty; getElementIndex reads lines[indexOffset] and lines[upperBound-1] without a
     * null check.
     */
    public LogOutputDocument(JEditorPane pane, final Style defaultStyle) {
        this.pane = pane;
        this.defaultStyle = defaultStyle;
        paragraphElement = new Element() {

            @Override
            public AttributeSet getAttributes() {
                return defaultStyle;
            }

            @Override
            public Document getDocument() {
                return LogOutputDocument.this;
            }

            @Override
            public Element getElement(int index) {
                // No bounds check; valid indexes are 0 to lineCount-1.
                return lines[index + indexOffset];
            }

            @Override
            public int getElementCount() {
                return lineCount;
            }

            @Override
            public int getElementIndex(int offset) {
                // offset refers to the character; lines store offsets including removed characters
                long absoluteOffset = offset + counterCharRemoved;
                
                // Offsets before the first visible line, or at or after the end of the last one,
                // give -1; the end of the document (offset == getLength()) lands here too, and
                // getCharacterElement and getText handle that case.
                if (absoluteOffset < lines[indexOffset].characterStartOffset) {
                    return -1;
                }

                if (absoluteOffset >= lines[upperBound-1].characterEndOffset) {
                    return -1;
                }

                // binary search over the visible lines
                int low = indexOffset - 1;
                int high = upperBound;

                while (true) {
                    int mid = (high + low)/2;

                    if (absoluteOffset < lines[mid].characterStartOffset) {
                        high = mid;
                    } else if (absoluteOffset < lines[mid].characterEndOffset) {
                        return mid - indexOffset;
                    } else {
                        low = mid;
                    }

                }

            }

            @Override
            public int getEndOffset() {
                // Visible length, which is the same value getLength returns.
                return (int) (counterCharAdded-counterCharRemoved);
            }

            @Override
            public String getName() {
                return "Paragraph element";
            }

            @Override
            public Element getParentElement() {
                return rootElement;
            }

            @Override
            public int getStartOffset() {
                return 0;
            }

            @Override
            public boolean isLeaf() {
                return false;
            }

        };
        
        addLines(null, "START");
        
    }

    /**
     * Although declared after the constructor, it is set to 0 before the constructor body calls
     * addLines, because all field initializers run first; it marks one past the last used slot.
     */
    int upperBound = 0;

    /**
     * Needs at least one line, because addedLinesArray[0] is read for the insert event; strings
     * are stored as given, with no separator added between lines.
     */
    public void addLines(Style style, String ... newLines) {
        
        final int maxLines = getMaxLines();
        
        // With a limit of 5, five visible lines and one new line, removeCount is 1, so only the
        // oldest line is dropped.
        if (lineCount+newLines.length>maxLines) {
            final int removeCount = lineCount+newLines.length-maxLines;
            
            LineElement[] removedLinesArray = new LineElement[removeCount];
            // The oldest lines start at the first visible slot, upperBound - lineCount.
            System.arraycopy(lines, upperBound-lineCount, removedLinesArray, 0, removedLinesArray.length);

            lineCount -= removeCount;
            counterLinesRemoved += removeCount;
            // Uses visible offsets taken before counterCharRemoved grows; the difference is the
            // same in either coordinate.
            int removedCharsCount = (removedLinesArray[removedLinesArray.length-1].getEndOffset()-removedLinesArray[0].getStartOffset());
            counterCharRemoved += removedCharsCount;

            // The window start moves forward, and the dropped slots stay in the array outside the
            // window.
            indexOffset = upperBound-lineCount;
            // The removal is announced before the new lines are stored, so listeners see the
            // shrink and then the append.
            fireRemovedLines(removedLinesArray, 0, removedCharsCount);
        }
        
        // When appending would reach the array end, the visible lines are copied to the front of a
        // fresh array. With limit 5 (array 10), upperBound 9 and one new line, trimming leaves 4
        // lines in slots 5–8; they move to slots 0–3 and the new line goes into slot 4.
        if (upperBound+newLines.length>=lines.length) {
            LineElement[] newLinesArray = new LineElement[2*maxLines];
            System.arraycopy(lines, upperBound-lineCount, newLinesArray, 0, lineCount);
            lines = newLinesArray;
            upperBound = lineCount;
        }
        
        int insertedCharsCount = 0;
        for (String line : newLines) {
            // Each line takes its absolute index and absolute start offset from the running
            // counters before they advance.
            lines[upperBound] = new LineElement(style, line, counterLinesAdded, counterCharAdded);
            upperBound += 1;
            lineCount += 1;
            counterLinesAdded++;
            counterCharAdded += line.length();
            insertedCharsCount += line.length();
        }
        
        LineElement[] addedLinesArray = new LineElement[newLines.length];
        System.arraycopy(lines, upperBound-newLines.length, addedLinesArray, 0, addedLinesArray.length);
        
        indexOffset = upperBound-lineCount;

        // The event index is the visible position of the first new line, and its offset is that
        // line's visible start.
        fireInsertLines(addedLinesArray, addedLinesArray[0].getIndex(), addedLinesArray[0].getStartOffset(), insertedCharsCount);

        // These checks run only with assertions enabled; they confirm the window bounds, that the
        // last end offset equals the length, that lines are contiguous and that each span equals
        // its text length.
        assert(indexOffset == upperBound-lineCount);

        assert(lines[upperBound-1].getEndOffset() == counterCharAdded-counterCharRemoved);

        for (int i=indexOffset; i<upperBound; i++) {
            assert(lines[i] != null);
        }

        int charSum = 0;
        for (int i=indexOffset; i<upperBound; i++) {
            charSum += lines[i].line.length();
        }

        assert(getLength() == charSum);

        assert(lines[upperBound-1].getEndOffset() == charSum);

        for (int i=indexOffset; i<upperBound-1; i++) {
            assert(lines[i].getEndOffset() == lines[i+1].getStartOffset());
        }

        for (int i=indexOffset; i<upperBound; i++) {
            assert(lines[i].getEndOffset() - lines[i].getStartOffset() == lines[i].line.length());
        }

    }

    /**
     * Maximum number of visible lines; it also sizes the backing array (twice this value) at
     * construction and at each compaction.
     */
    public abstract int getMaxLines();

    @Override
    public Style addStyle(String name, Style parent) {
        System.err.println("addStyle(String nm, Style parent)");
        return null;
    }

    @Override
    public Color getBackground(AttributeSet set) {
        return pane.getBackground();
    }

    @Override
    public Element getCharacterElement(int offset) {
        // An offset outside the visible lines, such as the caret position after the last
        // character, resolves to the newest line.
        int index = paragraphElement.getElementIndex(offset);
        if (index == -1) {
            return lines[upperBound-1];
        }
        return paragraphElement.getElement(index);
    }

    @Override
    public Font getFont(AttributeSet set) {
        return pane.getFont();
    }

    @Override
    public Color getForeground(AttributeSet set) {
        // Reads the colour from the given attributes, so each line's own style sets its text
        // colour.
        return StyleConstants.getForeground(set);
    }

    @Override
    public Style getLogicalStyle(int position) {
        System.err.println("getLogicalStyle(int p)");
        return null;
    }

    @Override
    public Element getParagraphElement(int position) {
        // Every position belongs to the single paragraph.
        return paragraphElement;
    }

    @Override
    public Style getStyle(String name) {
        // Only the name "default", in any letter case, is known.
        if (name.equalsIgnoreCase("default")) {
            return defaultStyle;
        }
        return null;
    }

    @Override
    public void removeStyle(String name) {
        System.err.println("removeStyle(String nm)");
    }

    @Override
    public void setCharacterAttributes(int offset, int length, AttributeSet set,
            boolean replace) {
        System.err.println("setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace)");
    }

    @Override
    public void setLogicalStyle(int position, Style style) {
        System.err.println("setLogicalStyle(int pos, Style s)");
    }

    @Override
    public void setParagraphAttributes(int offset, int length, AttributeSet set,
            boolean replace) {
        System.err.println("setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace)");
    }

    /**
     * The add and remove methods replace this list rather than change it, so a fire loop that is
     * iterating the old list is not disturbed when listeners change during delivery.
     */
    private List<DocumentListener> documentListeners = new ArrayList<DocumentListener>();

    @Override
    public synchronized void addDocumentListener(DocumentListener listener) {
        List<DocumentListener> newDocumentListeners = new ArrayList<DocumentListener>(documentListeners);
        newDocumentListeners.add(listener);
        documentListeners = newDocumentListeners;
    }

    private List<UndoableEditListener> undoableEditListener = new ArrayList<UndoableEditListener>();

    @Override
    public void addUndoableEditListener(UndoableEditListener listener) {
        List<UndoableEditListener> newUndoableEditListener = new ArrayList<UndoableEditListener>(undoableEditListener);
        newUndoableEditListener.add(listener);
        undoableEditListener = newUndoableEditListener;
    }

    /**
     * Trimmed lines always come from the start, so the event reports offset 0 and child index 0;
     * getChange returns a change for whatever element is asked about.
     */
    public void fireRemovedLines(final LineElement[] removedLinesArray, final int index, final int lengthInChars) {
        fireRemoveUpdate(new DocumentEvent() {

            @Override
            public Document getDocument() {
                return LogOutputDocument.this;
            }

            @Override
            public int getLength() {
                return lengthInChars;
            }

            @Override
            public int getOffset() {
                return 0;
            }

            @Override
            public EventType getType() {
                return EventType.REMOVE;
            }

            @Override
            public ElementChange getChange(final Element elem) {
                return new ElementChange() {
                    
                    @Override
                    public int getIndex() {
                        return 0;
                    }

                    @Override
                    public Element getElement() {
                        return elem;
                    }

                    @Override
                    public Element[] getChildrenRemoved() {
                        return removedLinesArray;
                    }

                    @Override
                    public Element[] getChildrenAdded() {
                        return null;
                    }
                };
            }
        });
    }

    public void fireRemoveUpdate(DocumentEvent chng) {
        System.out.println("fire remove update len=" + chng.getLength() + " offset=" + chng.getOffset());
        for (DocumentListener l : documentListeners) {
            l.removeUpdate(chng);
        }
    }

    /**
     * Reports the new lines as children added at the given visible index, for whatever element
     * getChange is asked about.
     */
    public void fireInsertLines(final LineElement[] addedLinesArray, final int index, final int offset, final int lengthInChars) {
        fireInsertUpdate(new DocumentEvent() {

            @Override
            public Document getDocument() {
                return LogOutputDocument.this;
            }

            @Override
            public int getLength() {
                return lengthInChars;
            }

            @Override
            public int getOffset() {
                return offset;
            }

            @Override
            public EventType getType() {
                return EventType.INSERT;
            }

            @Override
            public ElementChange getChange(final Element elem) {
                return new ElementChange() {
                    
                    @Override
                    public int getIndex() {
                        return index;
                    }

                    @Override
                    public Element getElement() {
                        return elem;
                    }

                    @Override
                    public Element[] getChildrenRemoved() {
                        return null;
                    }

                    @Override
                    public Element[] getChildrenAdded() {
                        return addedLinesArray;
                    }
                };
            }
        });
    }

    public void fireInsertUpdate(DocumentEvent chng) {
        System.out.println("fire instert update");
        for (DocumentListener l : documentListeners) {
            l.insertUpdate(chng);
        }
    }

    @Override
    public Position createPosition(int offset) throws BadLocationException {
        System.err.println("createPosition(int offs)");
        return null;
    }

    @Override
    public Element getDefaultRootElement() {
        return rootElement;
    }

    @Override
    public Position getEndPosition() {
        System.err.println("getEndPosition()");
        return null;
    }

    @Override
    public int getLength() {
        return (int) (counterCharAdded-counterCharRemoved);
    }

    @Override
    public Object getProperty(Object key) {
        // Answers i18n with false, the run direction with left-to-right and multiByte with null;
        // any other key is logged and gives null.
        if ("i18n".equalsIgnoreCase(key.toString())) {
            return false;
        }
        if (key == TextAttribute.RUN_DIRECTION) {
            return TextAttribute.RUN_DIRECTION_LTR;
        }
        if ("multiByte".equalsIgnoreCase(key.toString())) {
            return null;
        }
        System.err.println("getProperty(key = " + key.getClass().getSimpleName() + " = " + key.toString() + ")");
        return null;
    }

    @Override
    public Element[] getRootElements() {
        return rootElements;
    }

    @Override
    public Position getStartPosition() {
        System.err.println("getStartPosition()");
        return null;
    }

    @Override
    public String getText(int offset, int length) throws BadLocationException {
        
        // Handled first because getElementIndex returns -1 at offset getLength(), which would
        // otherwise be rejected.
        if (length == 0 && offset == getLength()) {
            return "";
        }
        int indexWhereOffsetStarts = paragraphElement.getElementIndex(offset);
        // The end line is the one holding the last character, offset+length-1; a zero-length read
        // looks at offset itself.
        int indexWhereOffsetEnds = paragraphElement.getElementIndex(length > 0 ? offset+length-1 : offset);
        if (indexWhereOffsetStarts == -1 || indexWhereOffsetEnds == -1) {
            throw new BadLocationException("Invalid range", offset);
        }
        
        LineElement elementWhereOffsetStarts = (LineElement) paragraphElement.getElement(indexWhereOffsetStarts);
        
        if (indexWhereOffsetStarts == indexWhereOffsetEnds) {
            // Within one line the text is a plain substring of that line.
            return elementWhereOffsetStarts.line.substring(
                    offset-elementWhereOffsetStarts.getStartOffset(), 
                    offset-elementWhereOffsetStarts.getStartOffset()+length);
        }
        
        LineElement elementWhereOffsetEnds = (LineElement) paragraphElement.getElement(indexWhereOffsetEnds);
        
        final int offsetWhereEndsAt = offset+length;
        
        StringBuilder text = new StringBuilder();
        
        text.append(elementWhereOffsetStarts.line.substring(offset-elementWhereOffsetStarts.getStartOffset()));
        
        for (int i=indexWhereOffsetStarts+1; i<indexWhereOffsetEnds; i++) {
            text.append(lines[indexOffset+i].line);
        }
        
        text.append(elementWhereOffsetEnds.line.substring(0, offsetWhereEndsAt-elementWhereOffsetEnds.getStartOffset()));
        
        return text.toString();
    }

    /**
     * Fills the segment from index 0 of its array and sets count to the number of characters
     * copied.
     */
    @Override
    public void getText(int start, int length, Segment txt) throws BadLocationException {

        if (length == 0) {
            txt.count = 0;
            return;
        }

        // A read past the end is cut short: for a length of 11, start 8 and length 10 becomes 3.
        if (start+length>getLength()) {
            length = getLength()-start;
        }
        
        // A caller that accepts partial returns gets at most as many characters as its array
        // holds.
        if (txt.isPartialReturn() && txt.array != null && txt.array.length<length) {
            length = txt.array.length;
        }

        int indexWhereStartlies = paragraphElement.getElementIndex(start);
        int indexWhereEndLies = paragraphElement.getElementIndex(start+length-1);
        
        LineElement elementWhereStartsLies = (LineElement) paragraphElement.getElement(indexWhereStartlies);
        // A missing or too small array is replaced with one twice the needed length.
        if (txt.array == null || txt.array.length<length) {
            txt.array = new char[length*2];
        }
        
        if (indexWhereStartlies == indexWhereEndLies) {
            int offsetInLine = start-elementWhereStartsLies.getStartOffset();
            elementWhereStartsLies.line.getChars(offsetInLine, offsetInLine + length, txt.array, 0);
            txt.count = length;
            txt.offset = 0;
            System.out.println(txt.toString());
        } else {
            
            LineElement elementWhereEndLies = (LineElement) paragraphElement.getElement(indexWhereEndLies);
            
            final int offsetWhereEndsAt = start+length;
            
            int offsetForArray = 0;

            int offsetInLine = start-elementWhereStartsLies.getStartOffset();
            int copyLength = elementWhereStartsLies.line.length()-offsetInLine;
            elementWhereStartsLies.line.getChars(offsetInLine, offsetInLine+copyLength, txt.array, offsetForArray);
            offsetForArray += copyLength;
            
            for (int i=indexWhereStartlies+1; i<indexWhereEndLies; i++) {
                copyLength = lines[indexOffset+i].line.length();
                lines[indexOffset+i].line.getChars(0, copyLength, txt.array, offsetForArray);
                offsetForArray += copyLength;
            }

            // The last line is copied up to start+length, measured from its visible start.
            copyLength = offsetWhereEndsAt-elementWhereEndLies.getStartOffset();
            elementWhereEndLies.line.getChars(0, copyLength, txt.array, offsetForArray);
            
            txt.count = length;
            txt.offset = 0;
            System.out.print("!");
        }

        
    }

    @Override
    public void insertString(int offset, String str, AttributeSet set) throws BadLocationException {
        System.err.println("insertString(int offset, String str, AttributeSet a)");
        
    }

    @Override
    public void putProperty(Object key, Object value) {
        System.err.println("putProperty(Object key, Object value)");
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        System.err.println("remove(int offs, int len)");
    }

    @Override
    public void removeDocumentListener(DocumentListener listener) {
        // Copy-on-write removal, matching addDocumentListener, so a running fire loop keeps its
        // own list.
        List<DocumentListener> newDocumentListeners = new ArrayList<DocumentListener>(documentListeners);
        newDocumentListeners.remove(listener);
        documentListeners = newDocumentListeners;
    }

    @Override
    public void removeUndoableEditListener(UndoableEditListener listener) {
        List<UndoableEditListener> newUndoableEditListener = new ArrayList<UndoableEditListener>(undoableEditListener);
        newUndoableEditListener.remove(listener);
        undoableEditListener = newUndoableEditListener;
    }

    @Override
    public void render(Runnable runnable) {
        System.err.println("render(Runnable r)");
    }
    
    
}
