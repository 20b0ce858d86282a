/*
 * Turns numbers into display text in one of two modes. In width mode, where maxDisplaySize is
 * positive, formatInternal fits the value into a set number of characters. It chooses plain
 * digits, a rounded integer, a fraction with leading zeros or an E-notation mantissa, and falls
 * back to "#" fill or "0" when nothing fits. Otherwise it follows a fixed pattern of minimum and
 * maximum integer and fraction digits, with an optional exponent. Subclasses supply the digit
 * string, leading-digit power and sign through a NumberFormatterHelper, and they render the
 * exponent part. The zero and too-big strings are built lazily and cached until a setter changes
 * the parameters.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.ColParams;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Base formatter for various number types
 */
public abstract class AbstractNumberFormatter<T extends Number> extends ValueFormatter {
	/**
	 * Used by round to isolate and test the digit just past the kept decimals.
	 */
	public final static BigInteger FIVE = BigInteger.valueOf(5);
	public final static BigInteger TEN = BigInteger.valueOf(10);
	public final static BigDecimal ZERO = BigDecimal.valueOf(0);
	public final static BigDecimal ONE = BigDecimal.valueOf(1);

	/**
	 * Column width in characters for width mode. The value -1 selects the fixed pattern, and
	 * format adds a leading space to non-negative results only while it is -1.
	 */
	protected int maxDisplaySize = -1;

    /**
     * When true, width mode omits the 0 before the decimal separator (".001" instead of "0.001").
     * This also moves the switch to E notation for small values from power -3 to power -4.
     */
    protected boolean dropZero = false;
	
	//fixed format
	protected int minFraction;
	protected int maxFraction;
	protected int minInt;
	protected int maxInt;
	/**
	 * Written into both modes and into the too-big and zero strings. setColParams may replace it
	 * with the first character of the column's separator.
	 */
	protected char decimalSep = '.';

	//formatter internals
	protected int commaPos;
	protected boolean positive; //internal use for BigDecimal & BigInteger
	protected char[] digits;
	protected boolean withExp;
	protected int exponent;
	
	/**
	 * Lazy caches for getZero and getTooBig. Null means the text must be rebuilt from the current
	 * parameters.
	 */
	private String zero = null; 
    private String tooBig = null;
    
    /**
     * Set by either setParameters overload. While it is false and the column has no number format,
     * formatInternal asks the subclass for a default format.
     */
    private boolean parametersSet;
    
	/**
	 * Rounds the digit string to the given number of digits.
	 * Returns null if displayNumLen is negative or if rounding carries past the first digit.
	 */
	public static String roundDigits(String _digits, int displayNumLen, boolean trimNullsAtTheEnd){
		// The result holds at most displayNumLen leading digits. With trimNullsAtTheEnd, trailing
		// zeros are removed, but the first digit is kept. A displayNumLen of zero gives "" when
		// the first digit is below 5 and null otherwise. Examples: ("12345", 3) gives "123";
		// ("12650", 3) gives "127"; ("1296", 3, true) rounds to "130" and trims to "13"; ("998",
		// 2) carries past the first digit and gives null.
		if(displayNumLen < 0){
			return null;
		}
		else if(_digits.length() <= displayNumLen){
		    //results shorter than maxSize
		    if(!trimNullsAtTheEnd || _digits.charAt(_digits.length() - 1) != '0')
    			return _digits;
		    else{ //trim 0 at the end of string
                // Input that already fits needs no rounding, only trimming, so "1200" becomes
                // "12".
                int toPos = _digits.length();
                if(toPos > 0){  
                    toPos--;
                    while(toPos > 0 && _digits.charAt(toPos) == '0')
                        toPos--;
                    toPos++;
                }
                return _digits.substring(0, toPos);
		    }
		}
		else if(_digits.charAt(displayNumLen) < '5'){
			// The first dropped digit is below 5, so plain truncation rounds down.
			int toPos = displayNumLen;
			if(trimNullsAtTheEnd && displayNumLen > 0){	
				toPos--;
				while(toPos > 0 && _digits.charAt(toPos) == '0')
					toPos--;
				toPos++;
			}
			return _digits.substring(0, toPos);
		}

		//rounding
		char[] digits = new char[displayNumLen];
		// Copies the kept digits so the carry can be applied in place.
		_digits.getChars(0, displayNumLen, digits, 0);
		
		// Adds one at the last kept digit, turning each 9 into 0 and carrying left until a digit
		// does not become 0. A carry off the front means the value gained a digit; callers handle
		// the null by raising the power.
		for(int pos = displayNumLen;  ; ){
			pos--;
			if(pos == -1){
				//99...9 => 100...0
				return null;
			}
			else if(digits[pos] == '9')
				digits[pos] = '0';
			else
				digits[pos]++;
			if(digits[pos] != '0')
				break;
		}

		// Zeros left by the carry, as in "130", are trimmed the same way as in the truncation
		// branch.
		int toPos = displayNumLen;
		if(trimNullsAtTheEnd && displayNumLen > 0){	
			toPos--;
			while(toPos > 0 && digits[toPos] == '0')
				toPos--;
			toPos++;
		}
		return new String(digits, 0, toPos);			
	}

	/**
	 * Switches to width mode. The fixed-pattern limits stay stored, but formatInternal ignores
	 * them while maxDisplaySize is positive.
	 */
	public void setParameters(int maxSize){
		maxDisplaySize = maxSize;
		
		zero = null; 
        tooBig = null;  
        
        parametersSet = true;
	}
	
	/**
	 * Passed by setColParams to the fixed-pattern setParameters, where only its sign decides
	 * whether an exponent is used.
	 */
	public abstract int getExpWidth();

	/**
	 * Text for a null-valued number or a value that rounds to nothing, built by calculateZero on
	 * first use after a parameter change.
	 */
	public String getZero(){
		if(zero == null)
			zero = calculateZero();
		return zero;
	}

	/**
	 * Overflow text from calculateTooBig, rebuilt after a parameter or separator change.
	 */
	public String getTooBig(){
		if(tooBig == null)
			tooBig = calculateTooBig();
		return tooBig;
	}
	
	/**
	 * Configures the fixed pattern and leaves width mode by resetting maxDisplaySize to -1, so a
	 * later setParameters(int) is needed to restore a width. Example: (1, 3, 2, 2, 0) makes
	 * formatInternal print 5 as "5.00" and 1234 as the too-big text.
	 */
	public void setParameters(int minIntegerNum, int maxIntegerNum, int minFractionNum, int maxFractionNum, int expWidth){
		if(minIntegerNum < 0 || maxIntegerNum < 0 || 
		        minFractionNum < 0 || maxFractionNum < 0)
			throw new IllegalArgumentException(I18nHandler.i18n.tr("Negative values are not allowed"));
		if(maxIntegerNum < minIntegerNum || maxFractionNum < minFractionNum)
			throw new IllegalArgumentException(I18nHandler.i18n.tr("Maximum must be greater or equal minimum."));

		minInt = minIntegerNum;
		maxInt = maxIntegerNum;
		minFraction = minFractionNum;
		maxFraction = maxFractionNum;
		withExp = expWidth > 0;
		
		maxDisplaySize = -1;
		
		zero = null; 
        tooBig = null;
        
        parametersSet = true;
	}

	
	/**
	 * A null object gives null. A result that begins with a minus sign is returned as it is. Other
	 * results get a leading space only in fixed-pattern mode, where the space takes the place a
	 * sign would occupy.
	 */
	@Override
	public String format(Object obj){
		if(obj == null)
			return null;

		String res = formatInternal((T)obj);
		if(res.charAt(0) == '-'){
			return res;
		}
		if(maxDisplaySize == -1){
			return " " + formatInternal((T)obj);
		}
		else
			return res;
	}

	/**
	 * Supplies the digit string, the power of the leading digit and the sign that formatInternal
	 * works from.
	 */
	protected abstract NumberFormatterHelper<T> getNumberFormatterHelper(T obj);
	
	protected abstract int getMaxExponentWidth();
	
	protected abstract String getZeroExponent();

	/**
	 * Characters taken by the exponent part for the given power. The fixed-pattern exponent branch
	 * and calculateZero size their buffers with it before fillExponent writes into the remaining
	 * slots.
	 */
	protected abstract int getTotalExpWidth(long exp);
	
	protected abstract boolean isNull(T obj);
	
	protected abstract void fillExponent(char[] buffer, int position, long exp);
	
	
	/**
	 * Receives null when the input is null-valued.
	 */
	protected abstract void applyDefaultFormat(NumberFormatterHelper<T> formatter);
	
	/**
	 * formatInternal treats rawDigits as the significant digits and rawPower as the power of ten
	 * of the first digit. So 123.4 has digits "1234" and power 2, and 0.05 has power -2. A
	 * positive maxDisplaySize picks width mode; any other value picks the fixed pattern.
	 */
	public String formatInternal(T obj){
	    // The default format applies only when neither setParameters overload has run and the
	    // column defines no number format. colParams comes from the superclass and may be null
	    // here.
	    boolean useDefaultFormat = !isParametersSet() && (colParams == null || !colParams.numFormatWasSet());
	    
	    // Input the subclass judges null-valued skips digit analysis. It gives "0" under the
	    // default format, otherwise the cached zero text.
	    if(isNull(obj))
	        if(useDefaultFormat) {
	            applyDefaultFormat(null);
	            return "0";
	        } else {
	            return getZero();
	        }

	    NumberFormatterHelper<T> numberFormatterHelper = getNumberFormatterHelper(obj);

	    String rawDigits = numberFormatterHelper.getAllDigits();
        int rawNumDigits = rawDigits.length();
        int rawPower = numberFormatterHelper.getLog10();
        int sign = numberFormatterHelper.getSign();
        

	    // The subclass hook runs before the mode test, so any parameters it sets apply to this
	    // value.
	    if (useDefaultFormat) {
	        applyDefaultFormat(numberFormatterHelper);
	    }
	    // configured maxSize
	    //
	    if(maxDisplaySize > 0){
	        // Width left for digits, separator and exponent once a minus sign is reserved. The
	        // carried "1E" forms are still checked against the full maxDisplaySize.
	        int maxSizeExceptSign = maxDisplaySize;
	        if (numberFormatterHelper.getSign() < 0)
	            maxSizeExceptSign--;

	        // -2 # 0.00..01
	        // -1, 0 0
	        // 1..infinity #
	        //

	        if (maxDisplaySize == 1) { //x or -y
	            // With one character, a power of 1 or more (10 and up) gives "#" and a power below
	            // -1 (under 0.1) gives "0". The remaining values round to one digit, e.g. 3.4
	            // gives "3" and 9.7 carries to "#". Negative values that would need a minus sign
	            // give "#".
	            if (rawPower >= 1)
	                return "#";
	            else if (rawPower < -1)
	                return "0";
	            else{
	                if(sign < 0){ //y.yyyy
	                    //-1.5...-0.5 => -1
	                    //-0.4999...-0.499...1 => 0
	                    //-0.494999...

	                    //-1.00001 => -#
	                    if(rawPower == 0){
	                        //0.xxx
	                        String roundRes = roundDigits(rawDigits, 1, false);
	                        if(roundRes == null)
	                            return "#";
	                        else if(roundRes.charAt(0) != '0')
	                            return "#";//-1.xxxx => -#
	                        else
	                            return "0";
	                    }
	                    else if(rawPower == -1){
	                        //0.0xxx
	                        if(rawDigits.charAt(0) < '5')
	                            return "0";
	                        else
	                            return "#"; //-1
	                    }
	                }
	                else{ //x.xxxx
	                    //1.5...2.499... => 2
	                    //1.4999... 1.0..1 => 1
	                    //1.49999

	                    if(rawPower == 0){
	                        //0.xxxx
	                        String roundRes = roundDigits(rawDigits, 1, false);
	                        if(roundRes == null)
	                            return "#";
	                        else
	                            return roundRes;
	                    }
	                    else if(rawPower == -1){
	                        //0.0xxx
	                        if(rawDigits.charAt(0) < '5')
	                            return "0";
	                        else return "1"; //something like 0.5
	                    }
	                }
	            }
	        }

	        // With two characters, a negative value gets a minus and one digit. -3.4 gives "-3",
	        // -9.7 carries to "##", -0.6 gives "-1" and -0.4 gives "0". Magnitudes of 10 or more
	        // give "##".
	        if(maxDisplaySize == 2 && sign < 0){//-xx
	            if(rawPower >= 1)
	                return "##";
	            else if (rawPower < -1)
	                return "0";
	            else{
	                if(rawPower == 0){//-x.xxx
	                    String roundRes = roundDigits(rawDigits, 1, false);
	                    if(roundRes == null)
	                        return "##"; //-9.8 => -##
	                    else
	                        return "-" + roundRes;
	                }
	                else if(rawPower == -1){//-0.y
	                    if(rawDigits.charAt(0) < '5')
	                        return "0";
	                    else
	                        return "-1"; //1 for negative numbers is 2 chars
	                }
	            }
	        }


	        // The integer digits exactly fill the width, so the fraction is rounded away. Width 3
	        // and 123.6 give "124". A value with fewer significant digits, such as 120 with digits
	        // "12", is padded back to "120".
	        if (rawPower == maxSizeExceptSign - 1) {
	            String rounded = roundDigits(rawDigits, maxSizeExceptSign, false); //don't trim null at the end, to avoid 9.998 being rounded to 10 without an "E"
	            if (rounded == null){
	                //max number is something like 999.99

	                rawPower++;
	                String exponentStr = Integer.toString(rawPower);
	                // A carry gives "1E" and the new power; e.g. width 3 and 999.7 needs "1E3" = 3
	                // characters. If even that is too wide the result is the too-big text.
	                int modeSize = 2; // '1' + 'E'
	                if( sign  < 0)
	                    modeSize++; //-
	                modeSize += exponentStr.length(); // assert all exponent digits

	                if(modeSize > maxDisplaySize)
	                    return getTooBig();			

	                char[] output = new char[modeSize]; 
	                int pos = 0;
	                if(sign < 0)
	                    output[pos++] = '-';
	                output[pos++] = '1';
	                output[pos++] = 'E';
	                exponentStr.getChars(0, exponentStr.length(), output, pos);
	                return new String(output);

	            }

	            int modeSize = rawPower + 1;
	            if( sign  < 0)
	                modeSize++; //-

	            int pos = 0;
	            char[] output = new char[modeSize]; 
	            if(sign < 0)
	                output[pos++] = '-';

	            rounded.getChars(0, rounded.length(), output, pos);
	            pos += rounded.length();

	            while(pos < output.length)
	                output[pos++] = '0';

	            return new String(output);	

	        }
	        else if (maxDisplaySize > 2 && rawPower == maxSizeExceptSign - 2){
	            //trying to force leading zero
	            String rounded = roundDigits(rawDigits, rawPower + 1, false); //don't trim null at the end, to avoid 9.998 being rounded to 10 without an "E"
	            // The integer digits are one short of the width. The spare character cannot hold a
	            // separator plus a fraction digit, so the value is rounded to an integer: width 4
	            // and 123.7 give "124". A carry uses the spare place, so 999.6 gives "1000" from
	            // oneZeros(3).
	            if (rounded == null){

	                if(sign < 0){
	                    return negOneZeros(rawPower + 1);
	                }
	                else{
	                    return oneZeros(rawPower + 1);
	                }                     
	            }

	            int modeSize = rawPower + 1;
	            if( sign  < 0)
	                modeSize++; //-

	            int pos = 0;
	            char[] output = new char[modeSize];
	            if(sign < 0)
	                output[pos++] = '-';

	            rounded.getChars(0, rounded.length(), output, pos);
	            pos += rounded.length();

	            while(pos < output.length)
	                output[pos++] = '0';

	            return new String(output);              

	        }
	        else if (rawPower >= maxSizeExceptSign){
	            //multiply by 10, and increase power
	            //now power shown before "E" doesn't include shown digits

	            //user requested shortest possible width, do "...e#"
	            String exponentStr = Integer.toString(rawPower);
	            // expWidth is the room left for the mantissa after the exponent digits and the
	            // "E". Two or more chars allow a separator, so one char goes to it; a single char
	            // holds a mantissa digit with no separator.
	            int expWidth = maxSizeExceptSign - exponentStr.length() - 1; //1 is letter "E"

	            // Not even one mantissa digit fits, so the width-filling "#" text is returned.
	            if(expWidth <= 0)
	                return getTooBig();

	            String rounded;
	            // Width 6 and 12345678 give exponent "7" and expWidth 4, so three digits are kept
	            // around the separator: "1.23E7". Trailing zeros are trimmed, so 12000000 gives
	            // "1.2E7", which is shorter than the width.
	            if(expWidth >= 2)
	                rounded = roundDigits(rawDigits, maxSizeExceptSign - exponentStr.length() - 1 - 1, true);
	            else //expWidth == 1
	                rounded = roundDigits(rawDigits, maxSizeExceptSign - exponentStr.length() - 1, true);

	            // A carry such as 9.96E6 gives "1E7", which may have one more exponent digit and
	            // so is checked against the width again.
	            if(rounded == null){
	                //max number is something like 999   

	                rawPower++;
	                exponentStr = Integer.toString(rawPower);
	                // Example: width 3 and 9.7E9 round to one digit and carry, needing "1E10",
	                // four characters, so the too-big text is returned.
	                int modeSize = exponentStr.length() + 1; // 'E'
	                if( sign  < 0)
	                    modeSize += 2; //'1', one minus
	                else
	                    modeSize += 1; //'1'

	                if(modeSize > maxDisplaySize)
	                    return getTooBig();			

	                int pos = 0;
	                char[] output = new char[modeSize]; 
	                if(sign < 0)
	                    output[pos++] = '-';
	                output[pos++] = '1';
	                output[pos++] = 'E';
	                exponentStr.getChars(0, exponentStr.length(), output, pos);
	                return new String(output);

	            }

	            String shortenedPattern;
	            if (rounded.length() == 1){
	                shortenedPattern = rounded;
	            }
	            else{
	                shortenedPattern = String.valueOf(rounded.charAt(0)) + getDecimalSep() + 
	                rounded.substring(1);

	            }
	            if(sign < 0)
	                return "-" + shortenedPattern + "E" + rawPower;
	            else
	                return shortenedPattern + "E" + rawPower;            
	        }
	        else if ( ( dropZero && rawPower <= -4 ) || ( !dropZero && rawPower <= -3) ) {
	            //avoid 5 decimal digits after decimal point
	            String exponentStr = Integer.toString(rawPower);
	            // Small magnitudes switch to E notation here. Unlike the large-number branch,
	            // results that do not fit give "0".
	            int expWidth = maxSizeExceptSign - exponentStr.length() - 1; //1 is letter "E"

	            if(expWidth < 0)
	                return "0"; //can't return shortened exponent e.g. '9.9E-4'

	            // Only the exponent fits. A value that rounds up to the next power, e.g. 9.7E-5 to
	            // 1E-4, can still be shown as "1E-4"; otherwise it becomes zero.
	            if(expWidth == 0){
	                //0.00 01

	                //check if we can show something like 0.001 instead 1E-3
	                if(roundDigits(rawDigits, 1, true) != null)
	                    return "0"; //even 1 decimal digit won't fit after decimal point => return zero
	                else{
	                    // Example: width 4 and 9.7E-10 have exponent "-10" and no room left. The
	                    // carry to 1E-9 shortens the exponent to "-9", which leaves one place, so
	                    // "1E-9" is shown.
	                    rawPower++;
	                    rawDigits = "1";
	                    
	                    exponentStr = Integer.toString(rawPower);
	                    expWidth = maxSizeExceptSign - exponentStr.length() - 1;
	                    if(expWidth == 0)
	                        return "0";
	                }	                    
	            }

	            String rounded;
	            if(expWidth >= 2)
	                rounded = roundDigits(rawDigits, maxSizeExceptSign - exponentStr.length() - 1 - 1, true);
	            else //expWidth == 1
	                rounded = roundDigits(rawDigits, maxSizeExceptSign - exponentStr.length() - 1, true);

	            if(rounded == null){                 
	                // A carry at the switch-over power lands back in plain range. Width 4 and
	                // 0.0099 give "0.01"; with dropZero, 0.00099 gives ".001".
	                if( ( dropZero && rawPower == -4 ) || ( !dropZero && rawPower == -3)){
	                    // 0.001

	                    int modeSize = 4; // e.g. 0.01 or .001
	                    if( sign  < 0)
	                        modeSize++; //-

	                    if(maxDisplaySize < modeSize)
	                        return "0";                    	

	                    int pos = 0;
	                    char[] output = new char[modeSize]; 
	                    if(sign < 0)
	                        output[pos++] = '-';
	                    if( !dropZero )
	                        output[pos++] = '0';
	                    output[pos++] = getDecimalSep();
	                    output[pos++] = '0';
	                    if( dropZero )
	                        output[pos++] = '0';
	                    output[pos++] = '1';
	                    return new String(output);

	                }
	                             

	                // Otherwise the carry gives a "1E" form with the power raised by one.
	                rawPower++;

	                exponentStr = Integer.toString(rawPower);
	                int modeSize = exponentStr.length() + 1; // 'E'
	                if( sign  < 0)
	                    modeSize += 2; //'1', one minus
	                else
	                    modeSize += 1; //'1'

	                if(modeSize > maxDisplaySize)
	                    return "0";		

	                int pos = 0;
	                char[] output = new char[modeSize]; 
	                if(sign < 0)
	                    output[pos++] = '-';
	                output[pos++] = '1';
	                output[pos++] = 'E';
	                exponentStr.getChars(0, exponentStr.length(), output, pos);
	                return new String(output);

	            }

	            // Size is the sign, the mantissa digits, a separator only if there is more than
	            // one digit, "E" and the exponent digits.
	            int modeSize = exponentStr.length();
	            // Example: width 6 and 0.000123 give exponent "-4", expWidth 3 and two kept
	            // digits, for "1.2E-4" of exactly six characters.
	            if( sign  < 0)
	                modeSize += 2; //one minus, 'E'
	            else
	                modeSize += 1; //'E'
	            modeSize += rounded.length(); //add mantissa digits
	            if(rounded.length() > 1)
	                modeSize += 1; //decimal sep

	            if(modeSize > maxDisplaySize)
	                return "0";		

	            int pos = 0;
	            char[] output = new char[modeSize]; 
	            if(sign < 0)
	                output[pos++] = '-';
	            output[pos++] = rounded.charAt(0);
	            if(rounded.length() > 1){
	                output[pos++] = getDecimalSep();
	                rounded.getChars(1, rounded.length(), output, pos);
	                pos += rounded.length() - 1;
	            }
	            output[pos++] = 'E';
	            exponentStr.getChars(0, exponentStr.length(), output, pos);
	            return new String(output);            	
	        }
	        else {
	            
	            // Values below 1 that stay in plain form are written as an optional 0, the
	            // separator, -rawPower-1 zeros and then the rounded digits. Width 5 and 0.0123
	            // give "0.012".
	            if (rawPower < 0) {                
	                // 0.00...01
	                // 0.000
	                // 0.001
	                // 0.0...099972

	                if ((maxSizeExceptSign + rawPower == 0)
	                        && rawDigits.charAt(0) < '5')
	                    return "0";

	                // roundPosition counts the significant digits that fit after the optional 0,
	                // the separator and the zeros. It may be zero or negative, and roundDigits
	                // then returns "" or null. The early "0" above covers the case where the
	                // separator and zeros use up the width and the first digit rounds down.
	                int roundPosition;               
	                
	                if (dropZero) {
	                    roundPosition = maxSizeExceptSign + rawPower;
	                } else {
	                    roundPosition = maxSizeExceptSign + rawPower - 1;
	                }
	                
	                String rounded = roundDigits(rawDigits, roundPosition, true);
	                if (rounded == null) {
	                    // A carry from just below 1 gives "1" or "-1". Other carries raise the
	                    // power and keep only the digit 1 if its zeros still fit. Width 2 with
	                    // dropZero and 0.06 gives ".1", while without dropZero the three
	                    // characters of "0.1" do not fit and "0" is returned.
	                    if (rawPower == -1) {
	                        //0.00...01
	                        if(sign < 0){
	                            //-0.00...01 can be shown as -1 or -#
	                            if(maxDisplaySize == 1)
	                                return getTooBig();  
	                            else
	                                return "-1";
	                            
	                        }
	                        else
	                            return "1";
	                    }
	                    //fall back to size 1
	                    rawPower++;
	                    rounded = "1";
	                    
	                    int resultLen = 1;
	                    if( sign  < 0 )
	                       resultLen++; //-
	                    resultLen -= rawPower; // need zeros
	                        
	                    if( !dropZero )
	                        resultLen++; //0 before the dec. sep
	                    
	                    if(resultLen > maxDisplaySize)
	                        return "0"; 
	                        
	                    
	                }
	                
	                // Empty digits mean one place fit and the first digit rounded down. For
	                // example, width 3 without dropZero and 0.04 show as "0".
	                if(rounded.length() == 0)
	                    return "0";

	                // 0 . -rawPower-1 zeros rounded
	                int size = -rawPower - 1 + 1 + rounded.length();

	                if(sign < 0){
	                    size++; //-
	                }
	                
	                if( !dropZero )
                        size++; //0 before the dec. sep

	                // output
	                int pos = 0;
	                char[] output = new char[size];
	                if(sign < 0)
	                    output[pos++] = '-';
	                
	                if( !dropZero )
                        output[pos++] = '0'; //0 before the dec. sep
	                
	                output[pos++] = getDecimalSep();
	                for (int i = 0; i < -rawPower - 1; i++) //add zeros
	                    output[pos++] = '0';

	                rounded.getChars(0, rounded.length(), output, pos);
	                pos += rounded.length();

	                return new String(output);
	            }
	            else {
	                // max display is 4
	                // 0 1 2
	                // 999999.0
	                // 0 -> position 1
	                // 1 -> position 2
	                // 2 -> position 3 , drop in rounding
	                String rounded = roundDigits(rawDigits, maxSizeExceptSign - 1, true);                    

	                // Values of 1 or more with room to spare keep maxSizeExceptSign - 1 digits,
	                // holding one place for the separator. A carry gives 1 followed by rawPower
	                // zeros, so width 6 and 99.9999 give "100".
	                if (rounded == null) {
	                    //rounding carried over, e.g. 9.99 => 10
	                    rawPower = rawPower + 1;

	                    if( sign < 0 ){
	                        return negOneZeros(rawPower);
	                    }
	                    else
	                        return oneZeros(rawPower);


	                }

	                // length of rounded is at most maxSize - 1

	                if (rounded.length() - 1 <= rawPower){ // no fractional digits left
	                    //pad integer part with trailing zeros
	                    
	                    int size = rawPower + 1;
	                    // Digits that end at or before the separator are padded to the full
	                    // integer length. Width 6 and 1200.04 round to "12" and print "1200".
	                    if(sign < 0)
	                        size ++;

	                    int pos = 0;
	                    char[] output = new char[size];
	                    if(sign < 0)
	                        output[pos++] = '-';
	                    rounded.getChars(0, rounded.length(), output, pos);
	                    pos += rounded.length();
	                    while(pos < output.length)
	                        output[pos++] = '0';
	                    return new String(output);                    
	                }

	                //aaaa.b
	                int size = 1 + rounded.length();
	                // Otherwise the separator goes after rawPower+1 digits. Width 6 and 12.3456
	                // round to "12346" and print "12.346".
	                if(sign < 0)
	                    size ++;

	                int pos = 0;
	                char[] output = new char[size];
	                if(sign < 0)
	                    output[pos++] = '-';
	                //aaa.b
	                rounded.getChars(0, rawPower + 1, output, pos);
	                pos += (rawPower +1);
	                output[pos++] = getDecimalSep();
	                rounded.getChars(rawPower + 1, rounded.length(), output, pos);
	                return new String(output);
	            }
	        }			
		}
		else{
		    // configured format
		    //
			if (withExp) {
				// S,y|shortened mantissa|Esx|exponent

				int roundSymbols = 1;
				
				// The mantissa keeps one leading digit plus as many fraction digits as the value
				// has, capped at maxFraction and raised to minFraction. Example: maxFraction 3,
				// minFraction 1 and 12345 keep "1235", printed as "1.235" before the exponent for
				// power 4.
				if (maxFraction > 0) {
				    int actualFractPart = Math.min(maxFraction, rawNumDigits - 1);
				    actualFractPart = Math.max(actualFractPart, minFraction);
				    if(actualFractPart > 0)
				        roundSymbols += actualFractPart;
				}

				String roundResult = roundDigits(rawDigits, roundSymbols, true);
				// A carry, such as 9.9996 with three fraction digits, gives mantissa "1" and
				// raises the power to 1.
				if (roundResult == null) {
				    roundResult = "1";
					rawPower++;
				}
				
				int mantissaIntLen = roundResult.length();
				int mantissaSize = 0;
				
				// The separator and fraction appear only if minFraction asks for them or the
				// rounded mantissa has more than one digit. The fraction is padded with zeros up
				// to minFraction.
				if(minFraction > 0 || mantissaIntLen > 1){
				    mantissaSize += Math.max(minFraction, mantissaIntLen - 1);
				    mantissaSize ++; //dec. separator
				}

				int outBufferSize = mantissaSize;

				if (sign < 0) {
					outBufferSize++; // -
				}

				// The exponent width comes from the subclass for the final power. The integer part
				// takes at least one place, padded with leading zeros up to minInt.
				outBufferSize += getTotalExpWidth(rawPower);
				
				outBufferSize += Math.max(minInt, 1);

				// output
				int pos = 0;
				char[] output = new char[outBufferSize];
				
				if (sign < 0)
					output[pos++] = '-';
								
				//pre-dec. separator zeros
				for(int i = 1; i < minInt; i++)
				    output[pos++] = '0';
				
				output[pos++] = roundResult.charAt(0);
				
				if(minFraction > 0 || mantissaIntLen > 1){
				    output[pos++] = decimalSep;
				    if(mantissaIntLen > 1){
				        roundResult.getChars(1, mantissaIntLen, output, pos);
				        pos += mantissaIntLen - 1;
				        //post-dec. separator zeros
				        for(int i = mantissaIntLen - 1; i < minFraction; i++)
				            output[pos++] = '0';
				    }
				    else{
				        //add as many zeros as needed
				        for(int i = 0; i < minFraction; i++)
				            output[pos++] = '0';
				    }
				}

				fillExponent(output, pos, rawPower);
				return new String(output);				
			} 
			else {
				// format shortened mantissa
				if (rawPower >= maxInt)
					return getTooBig();

			    // Counts significant digits from the leading digit down to the last allowed
			    // fraction place. With maxFraction 2, 0.000123 gives -1 and the zero text. 0.0043
			    // gives 0, rounds to "" and also gives the zero text. 0.0067 carries to "1" with
			    // power -2 and prints as 0.01.
			    int neededNumDigits = rawPower + 1;
			    if(maxFraction > 0)
			        neededNumDigits += maxFraction;
				
				if(neededNumDigits < 0)
				    return getZero();				

				String roundResult = null;

				roundResult = roundDigits(rawDigits, neededNumDigits, true);
				if (roundResult == null) {
					roundResult = "1";
					rawPower++;
				}
				else{ //roundResult != null => neededNumDigits >= 0
    				if(neededNumDigits == 0){
    				    return getZero();
    				}
				}

				// Rechecks for a carry into a new integer place. For example, maxInt 2 and 99.7
				// with no fraction digits round to 100 and give the too-big text.
				if (rawPower >= maxInt) {
					return getTooBig();
				}

				//at this point neededNumDigits >= 1 or rawPower >= 0

				int roundResultRawSize = roundResult.length();				
				// roundResultSize is the number of integer places, zero for values under 1.
				// roundResult may be shorter, as "12" for 1200, and the missing places are filled
				// with zeros.
				int roundResultSize = Math.max(rawPower + 1, 0);

				int outBufferSize = 0;

				if (sign < 0)
					outBufferSize++; // -

				outBufferSize += Math.max(minInt, roundResultSize); //required integer part

				// For values under 1, the fraction length includes the -rawPower-1 zeros before
				// the first digit. "12" at power -2 needs three places: "012".
				if(minFraction > 0 || roundResultRawSize > roundResultSize){
				    outBufferSize++; //dec. separator
				    if(roundResultSize > 0){
				        //existing frac part + required frac part
				        outBufferSize += Math.max(minFraction, roundResultRawSize - roundResultSize);
				    } 
				    else{				    
				        outBufferSize += Math.max(minFraction, roundResultRawSize - rawPower - 1);
				    }
				}

				char[] output = new char[outBufferSize];
				int pos = 0;

				if (sign < 0)
					output[pos++] = '-';

				// Worked example: minInt 3, minFraction 2, maxFraction 2 and 12.345 round to
				// "1235" with two integer places. That gives a six-character buffer and "012.35".
				int i;
				//pre-decimal separator
				for(i = roundResultSize; i < minInt; i++){ //add needed zeros in the beginning     
				    output[pos++] = '0'; //i > 0
				}
				
				//decimal roundResultSize > 0				
				int has_preint = Math.min(roundResultSize, roundResultRawSize);
				if(has_preint > 0)
				    roundResult.getChars(0, has_preint, output, pos);
				pos += has_preint;

				for(i = roundResultRawSize; i < roundResultSize; i++){ //add needed zeros in the end                    
				    output[pos++] = '0'; //digits > 0
				}
				
				if(minFraction > 0 || roundResultRawSize > roundResultSize){
				    output[pos++] = decimalSep;
				
				    //post-decimal separator
				    if(roundResultRawSize > roundResultSize){
				        // lastPos marks the start of the fraction, so the padding below counts
				        // both the leading zeros and the copied digits toward minFraction.
				        int lastPos = pos;
				        if(rawPower < -1 ){
				            for(int zi = 0; zi < -rawPower - 1; zi++)
			                    output[pos++] = '0';
				        }
				        roundResult.getChars(roundResultSize, roundResultRawSize, output, pos);				        
				        
				        pos += roundResultRawSize - roundResultSize;
				        for(int zi = pos - lastPos; zi < minFraction; zi++){
				            output[pos++] = '0';				            
				        }
				    }
				    else{
				        //add minFraction zeros
				        for(i = 0; i < minFraction; i++)
    				        output[pos++] = '0';
				    }
				}

				return new String(output);
			}
		}
	}

	
	/**
	 * Entry n-1 holds "1" (or "-1") followed by n zeros, for carries in width mode. Asking for an
	 * entry at or past the end rebuilds the array to length n, copying existing entries and
	 * filling the rest.
	 */
	static String[] oneZeros = new String[0];
	static String[] negOneZeros = new String[0];
	/**
	 * oneZeros(3) returns entry 2, "1000". n must be at least 1.
	 */
	private static String oneZeros(int n){
	    if( oneZeros.length <= n ){
	        String[] newArr = new String[n];
	        System.arraycopy(oneZeros, 0, newArr, 0, oneZeros.length);
	        for(int i = oneZeros.length; i < n; ++i){
	            // entry i holds "1" followed by i + 1 zeros
	            char[] arr = new char[i + 2];
	            arr[0] = '1';
	            Arrays.fill(arr, 1, i + 2, '0');
	            newArr[i] = new String(arr);
	        }
	        oneZeros = newArr;
	    }
	    return oneZeros[n - 1];
	}
	/**
	 * Same scheme with a leading minus: negOneZeros(2) gives "-100".
	 */
	private static String negOneZeros(int n){
        if( negOneZeros.length <= n ){
            String[] newArr = new String[n];
            System.arraycopy(negOneZeros, 0, newArr, 0, negOneZeros.length);
            for(int i = negOneZeros.length; i < n; ++i){
                // entry i holds "-1" followed by i + 1 zeros
                char[] arr = new char[i + 3];
                arr[0] = '-';
                arr[1] = '1';
                Arrays.fill(arr, 2, i + 3, '0');
                newArr[i] = new String(arr);
            }
            negOneZeros = newArr;
        }
        return negOneZeros[n - 1];
    }
	

	public char getDecimalSep(){
		return decimalSep;
	}
	
	/**
	 * Clears the cached too-big text, which contains the separator.
	 */
	public void setDecimalSep(char decimalSep){
		tooBig = null;
		this.decimalSep = decimalSep; 
	}

	/**
	 * Rounds half away from zero by looking only at the first digit past the kept decimals.
	 * round(2.345, 2) shifts to 2345, takes remainder 5, drops it to 2340, adds 10 and shifts back
	 * to 2.350; -2.345 gives -2.350 the same way. Digits further right are cut first, so 2.3449
	 * gives 2.340.
	 */
	public static final BigDecimal round(BigDecimal num, int decimals){
		BigDecimal x = num.movePointRight(decimals + 1);
		BigInteger roundedN = x.toBigInteger();
		BigInteger rem10 = roundedN.remainder(TEN);
		roundedN = roundedN.subtract(rem10);
		if(rem10.abs().compareTo(FIVE) >= 0){
			roundedN = rem10.signum() < 0 ? roundedN.subtract(TEN) : roundedN.add(TEN);
		}
		BigDecimal res = new BigDecimal(roundedN);
		res = res.movePointLeft(decimals + 1);
		return res;
	}

	
	/**
	 * Applies the column's settings in order: separator, then fixed pattern, then width. The
	 * fixed-pattern setParameters resets maxDisplaySize to -1, so the width call must come last
	 * for a fixed-width column to stay in width mode. withExp is then overwritten with the
	 * column's exponent flag.
	 */
	@Override
	public void setColParams(ColParams colParams){
	    zero = null; 
	    tooBig = null;
	    
		super.setColParams(colParams);
		
		// Only the first character of the configured separator is used.
		if(colParams.decimalSeparatorWasSet() && colParams.getDecimalSeparator() != null){
			setDecimalSep(colParams.getDecimalSeparator().charAt(0));
		}
		
		if(colParams.numFormatWasSet()){
			setParameters(colParams.getMinInt(), colParams.getMaxInt(), 
					colParams.getMinFraction(), colParams.getMaxFraction(), getExpWidth());
			withExp = colParams.isExponentEnabled();
		}
		
		if(colParams.isFixedColWidth()){
			setParameters(colParams.getColWidth());
		}		
	}

	@Override
	public boolean isFullWidth() {
		return false;
	}

	public boolean isParametersSet(){
	    return parametersSet;
	}
	
    /**
     * In width mode the result is maxDisplaySize '#' characters. In fixed format the integer,
     * separator, fraction and exponent are filled in, with "E+" and the exponent digits shown as
     * '#'.
     */
    public final String calculateTooBig() {
        if (maxDisplaySize != -1) {
            char[] result = new char[maxDisplaySize];
            Arrays.fill(result, '#');
            return new String(result);
        } else {
            // Example: maxInt 3, maxFraction 2 and no exponent give "###.##". With a maximum
            // exponent width of 4, the text ends in "E+##".
            int totaltooBigSize = maxInt + maxFraction;
            if (maxFraction > 0)
                totaltooBigSize++; // add dec. separator
            if (withExp) {
                totaltooBigSize += getMaxExponentWidth();
            }
            int pos = 0;
            char[] result = new char[totaltooBigSize];
            for (int i = 0; i < maxInt; i++) {
                result[pos++] = '#';
            }
            if (maxFraction > 0) {
                result[pos++] = decimalSep;
                for (int i = 0; i < maxFraction; i++) {
                    result[pos++] = '#';
                }
            }
            if (withExp) {
                result[pos++] = 'E';
                result[pos++] = '+';
                for (int i = 2; i < getMaxExponentWidth(); i++) {
                    result[pos++] = '#';
                }
            }
            return new String(result);
        }
    }
    
    /**
     * Builds the representation of zero from the minimal widths
     * of the integer and fractional parts (minInt, minFraction).
     */
    protected final String calculateZero() {
        // With no minimum digits the result is a bare "0", or ".0" when only fraction digits are
        // allowed. Otherwise it is minInt zeros, plus the separator and minFraction zeros when
        // minFraction is positive, e.g. "0.00" for minInt 1 and minFraction 2. With an exponent,
        // the exponent for power 0 follows.
        if (minInt == 0 && minFraction == 0) {
            if (maxInt == 0 && maxFraction == 0) {
                if (withExp)
                    return "0" + getZeroExponent();
                else
                    return "0";
            } else if (maxInt > 0) {
                if (withExp)
                    return "0" + getZeroExponent();
                else
                    return "0";
            } else {
                if (withExp)
                    return ".0" + getZeroExponent();
                else
                    return ".0";
            }
        } else if (minFraction <= 0) {
            int outputSize;
            if (withExp)
                outputSize = minInt + getTotalExpWidth(0);
            else 
                outputSize = minInt;
            
            char[] result = new char[outputSize];
            int pos = 0;

            for (int i = 0; i < minInt; i++)
                result[pos++] = '0';

            if (withExp)
                fillExponent(result, pos, 0);

            return new String(result);
        } else {
            int outputSize;
            if (withExp)
                outputSize = minInt + minFraction + getTotalExpWidth(0) + 1;
            else
                outputSize = minInt + minFraction + 1;
            
            char[] result = new char[outputSize];
            int pos = 0;

            for (int i = 0; i < minInt; i++)
                result[pos++] = '0';

            result[pos++] = decimalSep;

            for (int i = 0; i < minFraction; i++)
                result[pos++] = '0';

            if (withExp)
                fillExponent(result, pos, 0);

            return new String(result);
        }
    }
    
    /**
     * Sets if a zero before a decimal separator should be dropped
     * @param dropZero
     */
    public void setDropZero(boolean dropZero){
        // dropZero is read only by width mode, and neither cached string depends on it, so nothing
        // is reset.
        this.dropZero = dropZero;
    }
}
