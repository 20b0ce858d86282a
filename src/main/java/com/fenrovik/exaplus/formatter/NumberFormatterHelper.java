package com.fenrovik.exaplus.formatter;

/**
 * Helper class to organize formatting of numbers.
 * Many methods in NumberFormatter has the same structure
 * for different types of numbers (Integer, Short, Decimal, etc).
 * <p/>
 * This helper has been created to provide information uniformly depending
 * on data type.
 *
 * @param <T> supported types fall in Number class
 */
public interface NumberFormatterHelper<T> {

    /**
     * Estimation of log10 of number.
     * @return integer part of log10 value. For example, log10(2345.6)=3, log10(0.024)=-2.
     */
    int getLog10();
    
    /**
     * @return sign of value: -1 for negative numbers, 1 otherwise.
     */
    int getSign();
    
    /**
     *
     * @return all digits of value.
     */
    String getAllDigits();
    
    /**
     * @return value as Object value object.
     */
    T getValue();
}
