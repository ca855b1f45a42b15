package TelveTra;

import java.util.Random;

public class NumberUtils2 {

	
	/** Tries to parse the input string as a double.
	 * Return value indicates whether the parse was successful, parsed value is returned in
	 * the single-element array provided in output parameter.
	 */
	public static boolean tryParseDouble(String s, double[] output) {
		boolean retval = false;
		try {
			// Any failure, including a null string, gives false and leaves output[0] unchanged. A
			// null or empty array throws inside the try and also yields false.
			output[0] = Double.parseDouble(s);
			retval = true;
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}
	
	/** Tries to parse the input string as an integer.
	 * Return value indicates whether the parse was successful, parsed value is returned in
	 * the single-element array provided in output parameter.
	 */
	public static boolean tryParseInt(String s, int[] output) {
		boolean retval = false;
		try {
			output[0] = Integer.parseInt(s);
			retval = true;
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}
	
	/** Tries to parse the input string as a float.
	 * Return value indicates whether the parse was successful, parsed value is returned in
	 * the single-element array provided in output parameter.
	 */
	public static boolean tryParseFloat(String s, float[] output) {
		boolean retval = false;
		try {
			output[0] = Float.parseFloat(s);
			retval = true;
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}
	
	/**
	 * Returns a pseudo-random number between 0.0 and 1.0, seeded with the current time.
	 */
	public static double randomDouble() {
		return NumberUtils2.seededRandomDouble(System.currentTimeMillis());
	}

	/**
	 * Returns a pseudo-random number between 0.0 and 1.0, using a supplied seed.
	 */
	public static double seededRandomDouble(long seed) {
		Random random = new Random(seed);
		return random.nextDouble();
	}

	/**
	 * Rounds to a specified precision; halves round away from zero.
	 */
	public static double roundToPlaces(int precision, double number) {
		double retval = number;
		if (precision == 0) {
			retval = NumberUtils2.roundHalfUp(number);
		} else if (precision > 0) {
			double factor = Math.pow(10, precision);
			// Binary doubles may miss exact halves; for example 1.005 scaled by 100 is slightly
			// below 100.5, so the result is 1.0.
			retval = NumberUtils2.roundHalfUp(number * factor) / factor;
		} else { // e.g. rounding to the nearest 10
			double factor = Math.pow(10, Math.abs(precision));
			// With precision -1, 1234 / 10 = 123.4 rounds to 123, giving 1230.
			retval = NumberUtils2.roundHalfUp(number / factor) * factor;
		}
		return retval;
	}

	/**
	 * Rounds to the nearest whole value; halves round away from zero.
	 * I.e. 0.5 will round to 1, -0.5 to -1.
	 */
	public static double roundHalfUp(double number) {
		// Rounds the magnitude, then restores the sign: 2.5 gives 3, and -2.5 gives -3.
		return (number < 0 ? -1 : 1) * Math.floor(Math.abs(number) + 0.5);
	}

	public static double ceiling(double number) {
		return Math.ceil(number);
	}
	
	/**
	 * Floors to a specified number of places after (or before, for negatives)
	 * the decimal point.
	 */
	public static double floorToPlaces(int precision, double number) {
		double retval = number;
		if (precision == 0) {
			retval = Math.floor(number);
		} else if (precision > 0) {
			double factor = Math.pow(10, precision);
			retval = Math.floor(number * factor) / factor;
		} else { // e.g. rounding to the nearest 10
			double factor = Math.pow(10, Math.abs(precision));
			// Floors toward negative infinity, so with precision -1, -15 becomes -20.
			retval = Math.floor(number / factor) * factor;
		}
		return retval;
	}

	/**
	 * Converts radians to degrees
	 */
	public static double radiansToDegrees(double radians) {
		return radians * (180 / Math.PI);
	}

	/**
	 * Converts degrees to radians
	 */
	public static double degreesToRadians(double degrees) {
		return degrees * (Math.PI / 180);
	}
	
	public static void throwCastToFloatError(String name, String parameter) throws ProcessingException {
		throw FunctionMessages.formatError(name, 
				"Unable to cast [{0}] to a float.", new Object[] { parameter } );
	}
	
	public static void throwCastToIntegerError(String name, String parameter) throws ProcessingException {
		throw FunctionMessages.formatError(name, 
				"Unable to cast [{0}] to an integer.", new Object[] { parameter } );
	}
	
	public static void throwCastToNumberError(String name, String parameter) throws ProcessingException {
		throw FunctionMessages.formatError(name, 
				"Unable to cast [{0}] to number.", new Object[] { parameter } );
	}
	
	public static void throwNotPositiveError(String name, String parameter) throws ProcessingException {
		throw FunctionMessages.formatError(name, 
				"This argument requires a positive number. Provided: [{0}].", new Object[] { parameter });
	}
	
	/**
	 * Converts a double to a long through Double.longValue().
	 */
	public static long toLong(double doubleVal) { 
		
		Double d = new Double(doubleVal);
		// Truncates toward zero; NaN gives 0, and values out of range saturate at Long.MIN_VALUE
		// or Long.MAX_VALUE.
		return d.longValue();
	}
		
}
