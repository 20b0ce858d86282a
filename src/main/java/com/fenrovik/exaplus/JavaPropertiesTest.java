/*
 * Minimal program that prints a fixed line and exits with status 0.
 */
package com.fenrovik.exaplus;

public class JavaPropertiesTest {

	public static void main(String[] args) {
		System.out.println("Testing java properties");
		System.exit(0);
	}

}
