/*
 * JUnit 3 tests of the executor's SlimLineProcessor. Each test feeds SQL one line at a time with a
 * line number and checks the result: -1 while a statement is still open, otherwise the line number
 * where the completed statement began. JUnit 3 builds a new instance for each test method, so the
 * fields, and the processor's state, start fresh in every test.
 */
package com.fenrovik.exaplus.executor;

import com.fenrovik.common.executor.SlimLineProcessor;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.history.PointedHistory;

import junit.framework.TestCase;

public class TestSlimLineProcessor extends TestCase{
	
	EXAplusEnvironment environment = new EXAplusEnvironment(null, null, null, null, false, false){
	    public PointedHistory getHistory() {return null;}
	};
	
	EXAplusExecutor executor = new EXAplusExecutor(null,null,environment);
	SlimLineProcessor lineProcessor = executor.getSlimLineProcessor();

	public void test01(){
		// A whole statement on one line completes at once and reports its own line, 0.
		assertEquals(0,lineProcessor.processLine("select * from cat;", 0));
	}
	
	public void test02(){
		assertEquals(-1,lineProcessor.processLine("select", 0));
		assertEquals(-1,lineProcessor.processLine("*", 1));
		assertEquals(-1,lineProcessor.processLine("from", 2));
		assertEquals(0,lineProcessor.processLine("cat;", 3));
	}
	
	public void test03(){
		assertEquals(-1,lineProcessor.processLine("select", 5));
		assertEquals(-1,lineProcessor.processLine("*", 6));
		assertEquals(-1,lineProcessor.processLine("from", 7));
		assertEquals(5,lineProcessor.processLine("cat;", 8));
	}
	
	public void test04(){
		assertEquals(-1,lineProcessor.processLine("/* select", 0));
		assertEquals(-1,lineProcessor.processLine("*", 1));
		assertEquals(-1,lineProcessor.processLine("from", 2));
		assertEquals(-1,lineProcessor.processLine("cat; */ ", 3));
		assertEquals(-1,lineProcessor.processLine("", 4));
		assertEquals(-1,lineProcessor.processLine("select", 5));
		assertEquals(-1,lineProcessor.processLine("*", 6));
		assertEquals(-1,lineProcessor.processLine("from", 7));
		assertEquals(5,lineProcessor.processLine("cat;", 8));
	}
	
	public void test05(){
		assertEquals(-1,lineProcessor.processLine("/* select", 0));
		assertEquals(-1,lineProcessor.processLine("*", 1));
		assertEquals(-1,lineProcessor.processLine("from", 2));
		assertEquals(-1,lineProcessor.processLine("cat; */ ", 3));
		// An empty block comment on its own line is skipped just like the empty line in test04.
		assertEquals(-1,lineProcessor.processLine("/* */", 4));
		assertEquals(-1,lineProcessor.processLine("select", 5));
		assertEquals(-1,lineProcessor.processLine("*", 6));
		assertEquals(-1,lineProcessor.processLine("from", 7));
		assertEquals(5,lineProcessor.processLine("cat;", 8));
	}
	
	public void test06(){
		assertEquals(-1,lineProcessor.processLine("/* select", 0));
		assertEquals(-1,lineProcessor.processLine("*", 1));
		assertEquals(-1,lineProcessor.processLine("from", 2));
		assertEquals(-1,lineProcessor.processLine("cat; */ ", 3));
		// A bare line comment is skipped the same way.
		assertEquals(-1,lineProcessor.processLine("--", 4));
		assertEquals(-1,lineProcessor.processLine("select", 5));
		assertEquals(-1,lineProcessor.processLine("*", 6));
		assertEquals(-1,lineProcessor.processLine("from", 7));
		assertEquals(5,lineProcessor.processLine("cat;", 8));
	}
	
	public void test07(){
		assertEquals(-1,lineProcessor.processLine("select", 0));
		assertEquals(-1,lineProcessor.processLine("*", 1));
		assertEquals(-1,lineProcessor.processLine("from", 2));
		assertEquals(0,lineProcessor.processLine("cat; 2", 3));
	}

}
