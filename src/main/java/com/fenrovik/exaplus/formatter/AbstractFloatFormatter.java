/*
 * Formats Float and Double column values by reading a double, mapping SQL NULL to null, and
 * handing the number-formatting base class an exact decimal expansion. The helper splits the IEEE
 * 754 bits into sign, exponent and mantissa. It then turns mantissa times a power of two into an
 * exact integer digit string and records the decimal exponent of the leading digit.
 */
package com.fenrovik.exaplus.formatter;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for Float and Double columns.
 * Formatting is exact, derived from the binary representation of the value.
 */
public abstract class AbstractFloatFormatter extends AbstractNumberFormatter<Double>
{
	double val;
	
	@Override
	@SuppressWarnings("boxing")
	public String format(ResultSet resultSet, int i) throws SQLException 
	{
		// getDouble yields 0 for SQL NULL, so wasNull is what tells a real zero from NULL.
		Double val = resultSet.getDouble(i);
		if (resultSet.wasNull())
			val = null;
		return format(val);
	}

	@Override
	protected final boolean isNull(Double value) 
	{
		// True for positive or negative zero, since -0.0 == 0.0 in Java.
		return value == 0.0; 
	}
	
	@Override
	protected NumberFormatterHelper<Double> getNumberFormatterHelper(final Double d)
	{
        return new NumberFormatterHelper<Double>() {
            final int sign;
            final int log10;
            final String digits;
            
            {
                // decompose the IEEE 754 bits into sign, exponent and mantissa and compute the exact decimal digits
                long bits = Double.doubleToLongBits(d);
                // Bit 63 is the sign bit: clear gives 1, set gives -1.
                sign = (bits>>63)==0?1:-1;
                int exponent = (int) ((bits>>52)&0x7ff);
                // Subnormals (stored exponent 0) have no hidden bit and use the fraction shifted
                // left once, matching an exponent of 1; normal values add the hidden 2^52 bit.
                long mantissa = exponent==0?((bits&0xfffffffffffffL)<<1):(bits&0xfffffffffffffL)|0x10000000000000L;
                // 1075 is the bias 1023 plus the 52 fraction bits, so the value equals mantissa *
                // 2^exponent.
                exponent -= 1075;
                // Stripping trailing zero bits keeps the digit string minimal: for 0.5 the
                // mantissa 2^52 with exponent -53 becomes 1 with exponent -1.
                while((mantissa&1) == 0)
                {
                    mantissa >>= 1;
                    exponent++;
                }
                BigInteger b = BigInteger.valueOf(mantissa);
                if (exponent<0)
                    b = b.multiply(BigInteger.valueOf(5).pow(-exponent));
                else if (exponent>0)
                    b = b.multiply(BigInteger.valueOf(2).pow(exponent));
                digits = b.toString(10);
                if (exponent < 0)
                {
                    // Power of ten of the leading digit: 0.5 gives digits "5" and exponent -1, so
                    // log10 = 1 - 1 - 1 = -1; 1024.0 ends with mantissa 1 and exponent 10, giving
                    // "1024" and log10 3.
                    log10 = digits.length()+exponent-1;
                }else
                {
                    log10 = digits.length() - 1; 
                }   
                
            }
            
            @Override
            public int getLog10()
            {
                return log10;
            }
            
            @Override
            public int getSign()
            {
                return sign;
            }
            
            
            @Override
            public String getAllDigits()
            {
                return digits;
            }
            
            @Override
            public Double getValue()
            {
                return d;
            }
        };
	}
}
