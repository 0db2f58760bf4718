package de.welnelin.niklas.locator.loc.util;

import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

/**
 * Kümmert sich darum, dass geprüft wird, ob eine Telefonnummer gültig ist und
 * normalisiert diese dann.
 * 
 * 
 */
public final class PhoneNumberUtils {

	private PhoneNumberUtils() {
		super();
	}

	/**
	 * Ermittelt anhand eines Strings eine PhoneNumber und formatiert diese
	 * inklusive Ländervorwahl. Festnetznummern und nicht parsebare Eingaben
	 * liefern null.
	 * 
	 * 
	 * @param phoneNumber
	 * @return
	 * 
	 */
	public static String checkPhoneNumberValidAndNormalize(final String phoneNumber) {
		
		String result = null;
		if (phoneNumber != null) {
			final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			final PhoneNumber phoneNumberInstance = getPhoneNumberFromString(phoneUtil, phoneNumber);
			if (phoneNumberInstance != null) {
				final PhoneNumberType type = phoneUtil.getNumberType(phoneNumberInstance);
				if (!PhoneNumberType.FIXED_LINE.equals(type)) {
					result = phoneUtil.formatOutOfCountryCallingNumber(phoneNumberInstance, null);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Ermittelt anhand eines String-Pojos eine PHoneNumber aus der Google-LIB.
	 * 
	 * 
	 * @param phoneUtil
	 * @param phoneNumber
	 * @return
	 * 
	 */
	private static PhoneNumber getPhoneNumberFromString(final PhoneNumberUtil phoneUtil,
			final String phoneNumber) {
		
		PhoneNumber result;
		try {
			final String defaultLocale = Locale.getDefault().getCountry();
			result = phoneUtil.parse(phoneNumber, defaultLocale);
		} catch (NumberParseException e) {
			// Nicht parsebare Eingaben liefern null
			Log.i(PhoneNumberUtils.class.getName(), "", e);
			result = null;
		}
		return result;
	}
}
