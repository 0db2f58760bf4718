/*
 * Holds a null-tolerant equality check and a four-digit random code generator.
 */
package de.welnelin.niklas.locator.loc.util;

import java.security.SecureRandom;

public final class CommonUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean equals(final Object first,
			final Object second) {
		
		return first == second
				|| (first != null && first.equals(second));
	}

	/**
	 * nextInt(10000) gives 0..9999, so the number is always 10000..19999, five digits. Cutting off
	 * the leading 1 keeps zeros, e.g. 10042 becomes "0042".
	 */
	public static String createVerificationCode4Digits() {

		// Zufallszahl zwischen 10000 und 19999
		final String randomNumber = String.valueOf(10000 + RANDOM.nextInt(10000));
		
		// Die letzten vier Ziffern
		return randomNumber.substring(randomNumber.length() - 4);
	}

	private CommonUtils() {
		super();
	}

	
}
