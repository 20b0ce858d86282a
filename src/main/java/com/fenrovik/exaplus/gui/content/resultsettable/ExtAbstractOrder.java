/*
 * Builds a sort permutation in map for one column of a ResultSetTableModel, so that map[k] is the
 * data row shown at position k. Small results are sorted at once on the calling thread. Larger
 * ones first sort a window (the first FRAMESIZE positions, or a range around a requested row) and
 * record the still unsorted ranges as sections. fillRest then starts one thread per section; each
 * thread merge-sorts its slice of map, removes its section under the object's lock and calls
 * notifyAll, and waitFor blocks on that lock. All comparisons go through one cached comparator
 * that orders by value, puts nulls last and breaks ties by row index.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

@SuppressWarnings({"ChainedConstructorCall"})
public abstract class ExtAbstractOrder<T extends Comparable> extends AbstractOrder{
    // Built lazily by getComparator and cached, one per sort direction.
    Comparator<Integer> comparatorAscending = null;
    Comparator<Integer> comparatorDescending= null;

    // Field initializers run after the AbstractOrder constructor and before the constructor bodies
    // below, so getThreshold and getFramesize run before any field of a concrete subclass is set
    // and must not depend on one.
    final int THRESHOLD = getThreshold();
    final int FRAMESIZE = getFramesize();

    // Ranges of map still waiting for a background sort. The reference is only swapped under the
    // object's lock, so a thread iterating an older array keeps a stable snapshot; null means no
    // range was ever pending.
    volatile Section[] sections = null;

    public ExtAbstractOrder(ResultSetTableModel model, int column, boolean ascending) {
        super(model, column, ascending);


        // Below the threshold sections stays null, which isFinished(int) reports as done for every
        // row.
        if( lines < THRESHOLD ){
            // Small data, sort everything at once
            justFill();
            return;
        }
        // Sorts the first FRAMESIZE positions now and leaves the rest of map as one section for
        // fillRest.
        getInitialFrame();
        if( !isFinished() ){
            fillRest();
        }
    }

    // Same as the other constructor, but the window sorted up front lies around row, up to
    // FRAMESIZE positions on each side and clipped to the data.
    public ExtAbstractOrder(ResultSetTableModel model, int column, int row, boolean ascending){
        super(model, column, ascending);

        if( lines < THRESHOLD ){
            // Small data, sort everything at once
            justFill();
            return;
        }
        getFrame(row);
        if( !isFinished() ){
            fillRest();
        }
    }

    abstract int getFramesize();
    abstract int getThreshold();

    protected void fillRest(){
        // Sections cover disjoint ranges of map, so the threads write disjoint slices.
        for(final Section section : sections) {
            new Thread(){
                public void run() {
                    // The slice is copied first because mergeSortMap needs src and dest to hold
                    // the same rows. tmpmap is indexed from 0, so off = -start pairs map index
                    // start+k with tmpmap index k.
                    int[] tmpmap = new int[section.getEnd() - section.getStart()];
                    System.arraycopy(map, section.getStart(), tmpmap, 0,
                            section.getEnd()-section.getStart());
                    mergeSortMap(tmpmap, map, section.getStart(), section.getEnd(), -section.getStart(), getComparator(ascending));

                    // Removal and setFinished happen under the lock waitFor waits on, so a waiter
                    // cannot miss the final notifyAll.
                    synchronized(ExtAbstractOrder.this) {
                        for (int i = 0; i < sections.length; i++) {
                            Section curr_section = sections[i];
                            if( curr_section == section ){
                                // Builds an array one shorter without the finished section, e.g.
                                // removing index 1 of [A, B, C] copies A, then C, giving [A, C].
                                Section[] newSections = new Section[sections.length - 1];
                                if( i > 0 ){
                                    System.arraycopy(sections, 0, newSections, 0, i);
                                }
                                if( i < sections.length - 1 ){
                                    System.arraycopy(sections, i+1, newSections, i, sections.length-i-1);
                                }
                                sections = newSections;
                                if( sections.length == 0 ){
                                    setFinished(true);
                                }
                            }
                        }
                        ExtAbstractOrder.this.notifyAll();
                    }
                }
            }.start();
        }



    }

    /**
     * This method just order the <code>src</code> array and put the result in <code>dest</code>. It is based on a
     * standard mergesort.
     *
     * @param src the source array
     * @param dest the destination array
     * @param low start index
     * @param high end index
     * @param off offset
     * @param c the comparator
     */
    protected void mergeSortMap(int[] src, int[] dest, int low, int high, int off, Comparator<Integer> c) {
        // dest is sorted over [low, high) while src holds the same rows over [low+off, high+off).
        // Each level swaps the two arrays and negates off, so each serves as scratch for the
        // other. For a section [3, 6), off is -3 and dest index 3 pairs with tmpmap index 0.
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            // Short runs are insertion-sorted in dest itself, which is why dest must already hold
            // the rows.
            for (int i=low; i<high; i++)
                for (int j=i-1, k=i; k>low && c.compare(dest[j], dest[k])>0; k--,j--) {
                    int tmp = dest[k];
                    dest[k] = dest[j];
                    dest[j] = tmp;
                }
            return;
        }

        // Recursively sort halves of dest into src
        int destLow  = low;
        int destHigh = high;
        // From here low, mid and high index src, while destLow and destHigh keep the dest range.
        low  += off;
        high += off;
        int mid = (low + high) >>> 1;
        // Both halves are sorted into src, with dest as scratch.
        mergeSortMap(dest, src, low, mid, -off, c);
        mergeSortMap(dest, src, mid, high, -off, c);

        // If list is already sorted, just copy from src to dest. This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (c.compare(src[mid-1], src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
            if (q >= high || p < mid && c.compare(src[p], src[q])<=0)
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    // Finds the FRAMESIZE smallest rows in one pass, keeping a TreeSet of at most FRAMESIZE
    // candidates: a later row replaces the current largest when it sorts before it. Assumes lines
    // is at least FRAMESIZE.
    protected void getInitialFrame(){
        Comparator<Integer> comparator = getComparator(ascending);
        TreeSet<Integer> potentialFirstRows = new TreeSet<>(comparator);
        for( int i = 0; i < FRAMESIZE; i++ ){
            // add returns false only if the comparator calls two rows equal, which it never does
            // for different indices.
            if( ! potentialFirstRows.add(i) ) {
                throw new RuntimeException("TreeSet is not behaving!");
            }
        }
        for( int i = FRAMESIZE; i < lines; i++ ) {
            Integer last = potentialFirstRows.last();
            if(comparator.compare(last, i) > 0){
                potentialFirstRows.pollLast();
                if( ! potentialFirstRows.add(i) ){
                    throw new RuntimeException("TreeSet is not behaving!");
                }
                if( potentialFirstRows.size() < FRAMESIZE ){
                    throw new RuntimeException("TreeSet is not behaving!");
                }
            }
        }
        // The set iterates in comparator order, so map[0..FRAMESIZE) becomes the sorted head.
        Integer[] potentialFirstRowsArray = potentialFirstRows.toArray(new Integer[FRAMESIZE]);
        for( int i = 0; i < FRAMESIZE; i++ ) {
            map[i] = potentialFirstRowsArray[i];
        }
        for( int i = FRAMESIZE; i < lines; i++ ){
            map[i] = i;
        }
        // Unpicked rows below FRAMESIZE lost their identity slot, so each moves into the slot of a
        // picked row at or above FRAMESIZE. With FRAMESIZE 3 and values [5,1,4,0,3,2] the head is
        // [3,1,5]; rows 0 and 2 fill slots 3 and 5, giving [3,1,5,0,4,2].
        boolean[] used_spaces = new boolean[FRAMESIZE];
        for( int i = 0; i < FRAMESIZE; i++ ){
            used_spaces[i] = false;
        }
        for( int i = 0; i < FRAMESIZE; i++ ){
            if( potentialFirstRowsArray[i] < FRAMESIZE){
                used_spaces[potentialFirstRowsArray[i]] = true;
            }
        }
        int free_space = 0;
        for( int i = 0; i < FRAMESIZE; i++ ){
            if( potentialFirstRowsArray[i] >= FRAMESIZE){
                while( used_spaces[free_space] ) free_space++;
                map[potentialFirstRowsArray[i]] = free_space;
                free_space++;
            }
        }
        synchronized(this){
            Section section = new Section(FRAMESIZE, lines);
            sections = new Section[1];
            sections[0] = section;
        }
    }

    // Two TreeSets collect candidate rows sorting just below and just above row, while from and to
    // count the rows pushed out to the low and high end.
    protected void getFrame(int row){
        Comparator<Integer> comparator = getComparator(ascending);

        TreeSet<Integer> potentialLowerRows = new TreeSet<>(comparator);
        TreeSet<Integer> potentialHigherRows = new TreeSet<>(comparator);


        // For example, row 5 with FRAMESIZE 10 and 100 lines gives min 0 and max 15.
        int max = Math.min(lines, row + FRAMESIZE);
        int min = Math.max(0, row - FRAMESIZE);

        int from = 0;
        int to = lines;

        for( int i = row + 1; i < max; i++ ) {
            potentialHigherRows.add(i);
        }
        for( int i = min; i < row; i++ ) {
            potentialLowerRows.add(i);
        }
        for( int i = 0; i < lines; i++ ) {
            if( i == row ){
                continue;
            }
            // A row beating a set's boundary element takes its place, and the displaced element is
            // counted out instead.
            if( comparator.compare(row, i) < 0 ) {
                if( potentialHigherRows.isEmpty() || comparator.compare(potentialHigherRows.last(), i) <= 0 ){
                    map[--to] = i;
                } else {
                    Integer last = potentialHigherRows.pollLast();
                    map[--to] = last;
                    potentialHigherRows.add(i);
                }
            } else {
                if( potentialLowerRows.isEmpty() || comparator.compare(potentialLowerRows.first(), i) >= 0 ){
                    map[from++] = i;
                } else {
                    Integer last = potentialLowerRows.pollFirst();
                    map[from++] = last;
                    potentialLowerRows.add(i);
                }
            }
        }

        // map is reset to the identity; only from, to and the two sets carry over from the scan.
        for( int i = 0; i < lines; i++ ){
            map[i] = i;
        }

        int current = from;
        Integer[] potentialLowerRowsArray = potentialLowerRows.toArray(new Integer[row - min]);
        for( int i = 0; i < potentialLowerRowsArray.length; i++ ) {
            map[current++] = potentialLowerRowsArray[i];
        }
        map[current++] = row;
        Integer[] potentialHigherRowsArray = potentialHigherRows.toArray(new Integer[max - (row+1)]);
        for( int i = 0; i < potentialHigherRowsArray.length; i++ ) {
            map[current++] = potentialHigherRowsArray[i];
        }
        // Same slot reassignment as in getInitialFrame, over the range [from, to).
        boolean[] used_spaces = new boolean[to - from];
        for( int i = from; i < to; i++ ){
            used_spaces[i - from] = false;
        }

        for( int i = from; i < to; i++ ){
            if( map[i] >= from && map[i] < to ){
                used_spaces[map[i] - from] = true;
            }
        }

        int free_space = 0;
        for( int i = from; i < to; i++ ){
            if( map[i] < from || map[i] >= to ){
                while(used_spaces[free_space]) free_space++;
                map[map[i]] = free_space + from;
                free_space++;
            }
        }

        // Higher candidates from at or beyond max take a slot index from row+1 up; the next loop
        // does the same for lower candidates from below min.
        for( int i = row+1, x = 0; i < max; i++, x++ ) {
            if( potentialHigherRowsArray[x] >= max ){
                map[potentialHigherRowsArray[x]] = i;
            }
        }

        for( int i = min, x = 0; i < row; i++, x++ ) {
            if( potentialLowerRowsArray[x] < min ){
                map[potentialLowerRowsArray[x]] = i;
            }
        }

        // Ranges outside [min, max) are appended as sections, each by building a new array under
        // the lock.
        if( min > 0 ){
            Section section = new Section(0, min);
            synchronized(this) {
                Section[] newSections;
                if (sections == null) {
                    newSections = new Section[1];
                } else {
                    newSections = new Section[sections.length + 1];
                    System.arraycopy(sections, 0, newSections, 0, sections.length);
                }
                newSections[newSections.length - 1] = section;
                sections = newSections;
            }
        }

        if( max < lines ){
            Section section = new Section(max, lines);

            synchronized(this){
                Section[] newSections;
                if( sections == null ){
                    newSections = new Section[1];
                } else {
                    newSections = new Section[sections.length + 1];
                    System.arraycopy(sections, 0, newSections, 0, sections.length);
                }

                newSections[newSections.length-1] = section;
                sections = newSections;
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    protected Comparator<Integer> getComparator(boolean ascendingOrder) {

        // Cached per direction on first use; the choice follows the ascending field.
        if ((ascending && comparatorAscending == null) || (!ascending && comparatorDescending == null)) {
            // Nulls sort after every non-null value in both directions, and equal values,
            // including two nulls, fall back to row index, so different rows never compare as 0.
            // Equal values in rows 2 and 5 give compare(2, 5) = -1 and compare(5, 2) = 1.
            Comparator<Integer> comparator =  new Comparator<Integer>() {
                public int compare(Integer i, Integer i2) {
                    T val1 =  (T) values[i];
                    T val2 =  (T) values[i2];

                    if (val1 == null) {
                        if (val2 == null)   {
                            return (i < i2) ? -1 : 1;
                        }
                        return 1;
                    } else {
                        if (val2 == null)   {
                            return -1;
                        }
                    }

                    // Descending swaps the operands only after the null checks, so nulls stay
                    // last.
                    int result = (ascending) ? val1.compareTo(val2) : val2.compareTo(val1);
                    if (result == 0) {
                        return (i < i2) ? -1 : 1;
                    } else {
                        return result;
                    }
                }
            };
            if (ascending) {
                comparatorAscending = comparator;
            } else {
                comparatorDescending = comparator;
            }
        }
        if (ascending) {
            return comparatorAscending;
        } else {
            return comparatorDescending;
        }
    }

    protected void justFill(){
        // Arrays.sort with a Comparator needs objects, hence the boxed row indices.
        Integer[] tmpmap = new Integer[lines];
        for( int i = 0; i < lines; i++ ){
            tmpmap[i] = i;
        }
        Arrays.sort(tmpmap, getComparator(ascending));
        for( int i = 0; i < lines; i++ ){
            map[i] = tmpmap[i];
        }
    }

    @Override
    void waitFor(int row) throws InterruptedException {
        // Returns at once if all is sorted or row lies in no pending section; otherwise it waits
        // for every section, not just the one holding row.
        if( isFinished() ){
            return;
        }
        if( isFinished(row) ){
            return;
        }
        synchronized (this){
            // Loops because fillRest calls notifyAll after each section, not only the last.
            while( !isFinished() ){
                wait();
            }
        }
    }

    synchronized boolean isFinished(int row){
        // True when no pending section contains row, including when sections was never set.
        if( sections == null ){
            return true;
        }
        for( Section section : sections ){
            if( section.inside(row) ){
                return false;
            }
        }
        return true;
    }
}
