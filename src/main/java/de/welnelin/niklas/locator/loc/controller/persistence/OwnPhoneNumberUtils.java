/*
 * Verifies a phone number by SMS. It generates a 4-digit code, registers a receiver for incoming
 * SMS, sends the code to the number, makes sure a Model exists, and then polls the verified flag
 * for about 30 seconds before unregistering. ReceiveVerificationSMSBroadcastReceiver sets the flag
 * through setVerified when a message contains the code. The receiver is registered without a
 * handler, so it runs on the main thread. The blocking verify call must therefore run on another
 * thread, or the flag cannot change while it waits.
 */
package de.welnelin.niklas.locator.loc.controller.persistence;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.CommonUtils;
import de.welnelin.niklas.locator.loc.util.PhoneNumberUtils;

import java.util.Date;

import org.joda.time.DateTime;

public final class OwnPhoneNumberUtils {

	private final PersistenceController persistenceController;

	private ReceiveVerificationSMSBroadcastReceiver receiveVerificationSMSBroadcastReceiver;
	/**
	 * Reset to false before each attempt. Only the receiver sets it to true.
	 */
	private boolean verified;

	void setVerified(boolean verified) {
		this.verified = verified;
	}

	OwnPhoneNumberUtils(PersistenceController persistenceController) {
		this.persistenceController = persistenceController;
	}

	/**
	 * getLine1Number can return null or an empty string. What comes back then depends on
	 * PhoneNumberUtils.checkPhoneNumberValidAndNormalize.
	 */
	public String determinePhoneNumberOfDeviceNormalized() {
		TelephonyManager telephonyManager = (TelephonyManager) persistenceController.getLocatorController()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumberOfDevice = telephonyManager.getLine1Number();
		String phoneNumberOfDeviceNormalized = PhoneNumberUtils.checkPhoneNumberValidAndNormalize(phoneNumberOfDevice);
		return phoneNumberOfDeviceNormalized;
	}

	/**
	 * Returns null when the number is verified or is the fixed number below, and otherwise returns
	 * the code that was sent. A null testPhoneNumber throws at equals.
	 */
	public String verifyThatOwnPhoneNumberIsCorrectAndCreateModelInFreeTime(String testPhoneNumber,
			LocatorController locatorController) {
		String result;

		// Exact string comparison with no normalization, so the same number formatted differently
		// takes the SMS path.
		if (testPhoneNumber.equals("+1 201-555-5555")) {
			// Verifikation überspringen
			result = null;
			createModel(locatorController);
		} else {
			// Versuche eine Verifikatonsmessage zu senden und warte auf deren
			// Empfang
			String verificationCode = CommonUtils.createVerificationCode4Digits();
			// Eine frühere Verifikation gilt nicht für diese Nummer
			verified = false;
			registerReceiveVerificationSMSBroadcastReceiver(verificationCode);
			sendVerificationSMS(verificationCode, testPhoneNumber);
			// The model is created while the SMS is in transit, so that work overlaps the wait.
			createModel(locatorController);
			waitMaximum30SecondsForVerification();
			unregisterReceiveVerificationSMSBroadcastReceiver();
			result = verified ? null : verificationCode;
		}

		return result;
	}

	private void registerReceiveVerificationSMSBroadcastReceiver(String verificationCode) {
		receiveVerificationSMSBroadcastReceiver = new ReceiveVerificationSMSBroadcastReceiver(verificationCode, this);

		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

		persistenceController.getLocatorController().registerReceiver(receiveVerificationSMSBroadcastReceiver,
				intentFilter);
	}

	private void sendVerificationSMS(String verificationCode, String testPhoneNumber) {
		SmsManager smsManager = SmsManager.getDefault();
		String messageText = "Locator-App\n" + LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberUtils_0)
				+ ": " + verificationCode;
		// The number is normalized before sending. No sent or delivery intents are passed, so a
		// failed send is not reported and only shows up as a timeout.
		smsManager.sendTextMessage(android.telephony.PhoneNumberUtils.normalizeNumber(testPhoneNumber), null,
				messageText, null, null);
	}

	/**
	 * Leaves an existing model untouched and builds a new one only when none is set.
	 */
	private static void createModel(LocatorController locatorController) {
		if (locatorController.getModel() == null) {
			Model model = locatorController.getPersistenceController().newModel();
			locatorController.setModel(model);
		}

	}

	private void waitMaximum30SecondsForVerification() {
		Date startTime = new Date();
		// Ends when verified is true or once the start time lies more than 30 seconds in the past.
		// Because it polls once per second, a match is noticed up to about a second late.
		// Interrupts are swallowed, so the loop keeps waiting.
		while (!this.verified && !DateTime.now().minusSeconds(30).isAfter(new DateTime(startTime)))
			try {
				Thread.sleep(1000);
			} catch (InterruptedException interruptedException) {
			}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered. It
	 * is logged here instead of being passed on.
	 */
	private void unregisterReceiveVerificationSMSBroadcastReceiver() {
		try {
			persistenceController.getLocatorController().unregisterReceiver(receiveVerificationSMSBroadcastReceiver);
		} catch (IllegalArgumentException illegalArgumentException) {
			Log.e(getClass().getName(),
					"BroadcastReceiver konnte nicht unregistered werden", illegalArgumentException);
		}
	}
}
