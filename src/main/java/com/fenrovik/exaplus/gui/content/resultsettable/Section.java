package com.fenrovik.exaplus.gui.content.resultsettable;

/**
 * A range of rows, from start (inclusive) to end (exclusive), that is still being sorted.
 */
class Section {
    private final int start;
    private final int end;

    Section(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    /**
     * End is exclusive: Section(2, 5) holds rows 2, 3 and 4 but not 5, and Section(3, 3) holds
     * none.
     */
    boolean inside(int row) {
        return start <= row && row < end;
    }
}
