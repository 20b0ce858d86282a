/*
 * Two JUnit tests check the row permutation built by ExtAbstractOrder subclasses: one on a
 * BigDecimal column holding a scrambled 0..1999, with a mergeSortMap override that prints a trace
 * of small calls, and one on a 70000-row Boolean column read through getRow.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Comparator;

import junit.framework.TestCase;

public class ExtAbstractOrderTest extends TestCase{
    public void test01(){
        int lines = 2000;

        Object[][] values = new Object[2][];
        int[] types = new int[]{3, 3};

        values[0] = new Object[lines];
        values[1] = new Object[lines];

        int j = 0;
        // 137 and 2000 share no factor, so j = i*137 mod 2000 visits each of 0..1999 once; sorted
        // ascending, position i must hold value i.
        int lines_for_mod = 137;
        for( int i = 0; i < lines; i++ ){
            values[0][i] = new BigDecimal(i);
            values[1][i] = new BigDecimal(j);
            j+=lines_for_mod;
            j%=lines;
        }

        final ResultSetTableModel tableModel = new ResultSetTableModel(values, types);

        // Traces up to 50 calls on ranges shorter than 40; show keeps the recursive calls inside a
        // traced call from printing as well.
        BigDecimalOrder order = new BigDecimalOrder(tableModel, 1, true){
            int max = 50;
            int count = 0;
            boolean show = false;
            @Override
            protected void mergeSortMap(int[] src, int[] dest, int low, int high, int off, Comparator c) {
                       int inc = 0;
                if( count < max && high - low < 40 && !show){
                    inc = 1;
                    show = true;
                    System.out.println("In with low "+low+" and high "+high+" and offset "+off);
                    // Inside this anonymous class values names the order's inherited field, not
                    // the local 2-D array; src is read with the off shift.
                    for( int i = low + off; i < high + off; i++ ){
                        System.out.print("["+values[src[i]]+"]");
                    }
                    System.out.println();
                    for( int i = low; i < high; i++ ){
                        System.out.print("["+values[dest[i]]+"]");
                    }
                    System.out.println();
                }
                super.mergeSortMap(src, dest, low, high, off, c);
                if( inc == 1 ){
                    System.out.println("Out with low "+low+" and high "+high+" and offset "+off);
                    for( int i = low + off; i < high + off; i++ ){
                        System.out.print("["+values[src[i]]+"]");
                    }
                    System.out.println();
                    for( int i = low; i < high; i++ ){
                        System.out.print("["+values[dest[i]]+"]");
                    }
                    System.out.println();
                    show = false;
                    count++;
                }
            }
        };
        order.getRow(lines-1);
        // Prints the sorted column as 40 lines of 50 values.
        for( int i = 0; i < 40; i++ ){
            for( int j1 = 0; j1 < 50; j1++ ){
                System.out.print("["+values[1][order.map[i*50 + j1]]+"]");
            }
            System.out.println();
        }

        for( int i = 0; i < lines; i++ ){
            assertEquals(new BigDecimal(i), values[1][order.map[i]]);
        }
    }

    /**
     * A boolean column longer than the threshold for sorting in the background: false sorts
     * before true and every row stands once.
     */
    public void testLargeBooleanColumn(){
        int lines = 70000;
        Object[][] values = new Object[][]{ new Object[lines] };
        for( int i = 0; i < lines; i++ ){
            // Multiples of 3 hold true: 23334 of the 70000 rows, leaving 46666 false.
            values[0][i] = i % 3 == 0;
        }
        BooleanOrder order = new BooleanOrder(new ResultSetTableModel(values, new int[]{ Types.BOOLEAN }), 0, true);
        // seen makes sure getRow never returns a row twice.
        boolean[] seen = new boolean[lines];
        for( int i = 0; i < lines; i++ ){
            int row = order.getRow(i);
            assertFalse(seen[row]);
            seen[row] = true;
            // lines - lines/3 - 1 = 70000 - 23333 - 1 = 46666, so positions from 46666 on must
            // hold true.
            assertEquals(Boolean.valueOf(i >= lines - lines / 3 - 1), values[0][row]);
        }
    }
}
