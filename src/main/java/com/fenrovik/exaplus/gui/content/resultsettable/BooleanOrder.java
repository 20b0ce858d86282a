/*
 * Sorts a Boolean column by bucketing row indices in one pass. Ascending puts null rows straight
 * into map, false rows into tmp_01 and true rows into tmp_02; descending puts true rows into map,
 * false rows into tmp_01 and null rows into tmp_02. After the scan, the two buckets are copied
 * behind the map section, giving null-false-true or true-false-null order. Rows are visited in
 * index order, so each bucket keeps the original row order. Smaller results are scanned
 * synchronously; larger ones scan chunks until the first bucket holds INITIAL_FRAMESIZE rows, and
 * a background thread finishes the rest.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

/**
 * Order for boolean values, sorted by bucketing the rows into the three
 * sections null, false and true (reversed when descending)
 */
public class BooleanOrder extends AbstractOrder{

	/**
	 * Serves both as the row count below which everything is sorted at once and as the chunk size
	 * of each scanning pass.
	 */
	private int TRASHHOLD = 65336;
	/**
	 * Minimum number of rows in the map section before getInitialFrame stops scanning
	 * synchronously.
	 */
	private int INITIAL_FRAMESIZE = 100;

    /**
     * tmp_01 collects false rows in both directions; tmp_02 collects true rows when ascending and
     * null rows when descending.
     */
    int [] tmp_01 = null;
    int [] tmp_02 = null;

	/**
	 * pos is the next row to scan; first, second and third count the rows in map, tmp_01 and
	 * tmp_02, and first is also the number of leading sorted positions already final.
	 */
	int pos;
	int first = 0;
	int second = 0;
	int third = 0;
	
	public BooleanOrder(ResultSetTableModel model, int columnIndex,
			boolean ascending) {
		super(model, columnIndex, ascending);
		// For example, with 500 rows everything is bucketed here and the object is finished before
		// the constructor returns.
		if(lines < TRASHHOLD)
		{
			justFill();
			return;
		}
		
		getInitialFrame();
		if(!isFinished()){
			fillRest();
		}
	}
	/**
	 *  sorts all rows at once in the calling thread
	 */
	private void justFill(){
        tmp_01 = new int[lines];
        tmp_02 = new int[lines];
		if(ascending)
		{
			for(int i=0;i<lines;i++)
			{
				// Each value must be a Boolean or null; any other type throws ClassCastException
				// at this cast.
				if((Boolean)values[i] == null)
					map[first++] = i;
				else if(!(Boolean)values[i])
					tmp_01[second++] = i;
				else
					tmp_02[third++] = i;
			}
		}
		else
		{
			for(int i=0;i<lines;i++)
			{
				if((Boolean)values[i] == null)
					tmp_02[third++] = i;
				else if(((Boolean)values[i]))
					map[first++] = i;
				else
					tmp_01[second++] = i;
			}
		}
        // Example, ascending over [true, null, false, true]: map holds [1], tmp_01 holds [2] and
        // tmp_02 holds [0, 3], so after both copies map becomes [1, 2, 0, 3].
        System.arraycopy(tmp_01, 0, map, first, second);
        System.arraycopy(tmp_02, 0, map, first+second, third);
        tmp_01 = null;
        tmp_02 = null;
        setFinished(true);
	}

	
	
	/**
	 * Same as the other constructor, but also blocks until sorted position row is available before
	 * returning.
	 */
	public BooleanOrder(ResultSetTableModel model, int columnIndex, int row,
			boolean ascending) {
		super(model, columnIndex, ascending);
		if(lines < TRASHHOLD)
		{
			justFill();
			return;
		}
        tmp_01 = new int[lines];
        tmp_02 = new int[lines];
		getInitialFrame();
		if(!isFinished())
			fillRest();
		try {
			waitFor(row);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Continues the scan from pos on a new thread, one chunk per outer pass, then copies the
	 * buckets and marks the order finished.
	 */
	private void fillRest(){
		Thread r = new Thread(){
			public void run(){
				while (pos < lines)
				{
					int to = pos + TRASHHOLD;
					if(to > lines)
						to = lines;
					if(ascending)
					{
						while(pos < to)
						{
							if((Boolean)values[pos] == null)
								map[first++] = pos;
							else if(!(Boolean)values[pos])
								tmp_01[second++] = pos;
							else
								tmp_02[third++] = pos;
							++pos;
						}
					}
					else
					{
						while(pos < to)
						{
							if((Boolean)values[pos] == null)
								tmp_02[third++] = pos;
							else if(((Boolean)values[pos]))
								map[first++] = pos;
							else
								tmp_01[second++] = pos;
							++pos;
						}
					}
					synchronized(this)
					{
						notifyAll();
					}
				}
				{
                    // Only after these copies are positions at or beyond first filled in map.
                    System.arraycopy(tmp_01, 0, map, first, second);
                    System.arraycopy(tmp_02, 0, map, first+second, third);
                    tmp_01 = null;
                    tmp_02 = null;
					setFinished(true);
                }
			}
		};
		r.start();
	}
	
	private void getInitialFrame(){
        tmp_01 = new int[lines];
        tmp_02 = new int[lines];
		// Scans whole chunks, so it stops after the first chunk in which first reaches
		// INITIAL_FRAMESIZE or the rows run out.
		while(pos < lines && first < INITIAL_FRAMESIZE)
		{
			int to = pos + TRASHHOLD;
			if(to > lines)
				to = lines;
			if(ascending)
			{
				while(pos < to)
				{
					if((Boolean)values[pos] == null)
						map[first++] = pos;
					else if(!(Boolean)values[pos])
						tmp_01[second++] = pos;
					else
						tmp_02[third++] = pos;
					++pos;
				}
			}
			else
			{
				while(pos < to)
				{
					if((Boolean)values[pos] == null)
						tmp_02[third++] = pos;
					else if(((Boolean)values[pos]))
						map[first++] = pos;
					else
						tmp_01[second++] = pos;
					++pos;
				}
			}
		}
		// When the initial frame covered every row, the order is completed here, and the
		// constructors' isFinished check then skips fillRest.
		if(pos == lines)
		{
            System.arraycopy(tmp_01, 0, map, first, second);
            System.arraycopy(tmp_02, 0, map, first+second, third);
            tmp_01 = null;
            tmp_02 = null;
			setFinished(true);
		}
		
	}
	
	/**
	 * Synchronized with notifyAll so that threads blocked in waitFor wake once the whole map is
	 * final.
	 */
	@Override
	protected synchronized void setFinished(boolean finished) {
		super.setFinished(finished);
		notifyAll();
	}

	@Override
	void waitFor(int index) throws InterruptedException {
        // Positions below first are already final because the map section is filled in scan order;
        // for example, with first at 120, index 50 returns at once while index 500 waits.
        if (index < first) {
            return;
        }
		synchronized (this) {
			while (!isFinished() && index >= first) {
				wait();
			}
		}
	}

	

}
