/*
 * Listens for incoming SMS broadcasts and turns each PDU in the intent into an SmsMessage. When
 * any message body contains the expected verification code, it marks the owning
 * OwnPhoneNumberUtils as verified. It only ever sets the flag to true, so resetting it is left to
 * OwnPhoneNumberUtils.
 */
package de.welnelin.niklas.locator.loc.controller.persistence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class ReceiveVerificationSMSBroadcastReceiver extends BroadcastReceiver {

	private final String verificationCode;
	private final OwnPhoneNumberUtils ownPhoneNumberUtils;

	public ReceiveVerificationSMSBroadcastReceiver(String verificationCode, OwnPhoneNumberUtils ownPhoneNumberUtils) {
		this.verificationCode = verificationCode;
		this.ownPhoneNumberUtils = ownPhoneNumberUtils;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			final Object[] pdus = (Object[]) bundle.get("pdus");
			for (Object pdu : pdus) {
				SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdu);
				workOnSmsMessage(currentMessage);
			}
		}

	}

	private void workOnSmsMessage(SmsMessage smsMessage) {
		if (smsMessage.getMessageBody() != null && verifyThatVerificationSMSReceived(smsMessage))
			this.ownPhoneNumberUtils.setVerified(true);
	}

	/**
	 * This is a substring test with no sender check. With code 1234, the bodies "1234" and
	 * "a01234b" both match.
	 */
	private boolean verifyThatVerificationSMSReceived(SmsMessage smsMessage) {
		boolean result;
		String messageBody = StringUtils.convertNullableToEmpty(smsMessage.getMessageBody());
		result = messageBody.contains(this.verificationCode);
		return result;
	}
}
