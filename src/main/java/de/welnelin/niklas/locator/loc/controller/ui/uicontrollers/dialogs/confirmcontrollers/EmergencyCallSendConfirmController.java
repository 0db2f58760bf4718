/*
 * Confirmation dialog for sending an emergency call that sends on its own if the user does not
 * react. Showing the dialog plays an important-notification ringtone and starts a one-second timer
 * that fills a progress bar. Accepting, by button or by the timer, sends the call to the receivers
 * through the remote action sender, records the returned send packages and an event, and focuses
 * the send status view. Unless the call opts out, it also opens an SMS activity prefilled with the
 * receivers and a text. Refreshing the model stops the ringtone and the timer.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.enums.EmergencyCallTypes;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.notification.AccusticNotificationPlayer;
import de.welnelin.niklas.locator.loc.util.Consts;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class EmergencyCallSendConfirmController extends AbstractConfirmController {

    private EmergencyCall emergencyCall;
    private AccusticNotificationPlayer accusticNotificationPlayer;
    private ProgressBar progress;

    /**
     * Replaced on every data request; stopTimerIfExists cancels the previous timer first, so a
     * second countdown does not run alongside it.
     */
    private Timer timer;

    public void setEmergencyCall(final EmergencyCall emergencyCall) {
        this.emergencyCall = emergencyCall;
    }

    public EmergencyCallSendConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_1));
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        final LinearLayout requestSendConfirmView = (LinearLayout) inflater.inflate(R.layout.emergencycallsendconfirm_view, null);
        // Index 1 puts the extra emergency layout right after the first child of the base confirm
        // layout. Inflating with a null parent is why the InflateParams lint warning is
        // suppressed.
        view.addView(requestSendConfirmView, 1);
        return view;
    }

    @Override
    protected void performInitializeViews() {
        super.performInitializeViews();
        accusticNotificationPlayer = new AccusticNotificationPlayer(getLocatorController());
        getConfirmText().setTextColor(Color.HSVToColor(Consts.HSV_VALUE_RED));
        getAccept().setTextColor(Color.HSVToColor(Consts.HSV_VALUE_RED));
        progress = (ProgressBar) getView().findViewById(R.id.emergencycallsendconfirm_progress);
    }

    @Override
    public void performAcceptAction() {
        // Sends to the connection data of every receiver, and the returned packages are stored on
        // the call so its send status can be shown later.
        final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = getLocatorController()
                .getNetworkController()
                .getRemoteActionSender()
                .sendEmergencyCall(emergencyCall, emergencyCall.getReceivers().getConnectionDatas());
        emergencyCall.setLastRemoteSendPackages(remoteSendPackages);
        getLocatorController().createEventAndAddToInstanceState(
                R.drawable.emergencycall,
                LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_14),
                LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_15) + StringUtils.buildToStringFromItemsForIterable(emergencyCall.getReceivers().getContacts()));
        getLocatorController().getEmergencyCallDetailController().showSendStatusRequestFocus();
        // The SMS activity is opened only when isNotAdditionallySendaSMS returns false; the dialog
        // is dismissed in both cases.
        if (!emergencyCall.isNotAdditionallySendaSMS()) {
            sendEmergencyCallSMS();
        }
        getLocatorController().getNavigationManager().dismissDialog();
    }

    /**
     * Starts an activity for an sms: URI built from the receiver numbers and passes the message in
     * the sms_body extra, rather than sending the SMS directly.
     */
    private void sendEmergencyCallSMS() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + buildSMSToForReceivers()));
        intent.putExtra("sms_body", buildEmergencyCallSMSText());
        getLocatorController().startActivity(intent);
    }

    /**
     * Joins the receiver numbers, each normalized with PhoneNumberUtils.normalizeNumber, using
     * ';'. For example, numbers 111 and 222 first build "111;222;", then the trailing separator is
     * deleted to give "111;222". With no receivers the result is an empty string and nothing is
     * deleted.
     */
    private String buildSMSToForReceivers() {
        final StringBuilder addresses = new StringBuilder();
        for (final ConnectionData connectionData : emergencyCall.getReceivers().getConnectionDatas()) {
            addresses.append(PhoneNumberUtils.normalizeNumber(connectionData.getPhoneNumber())).append(";");
        }
        if (!addresses.toString().isEmpty()) {
            addresses.deleteCharAt(addresses.toString().length() - 1);
        }
        return addresses.toString();
    }

    /**
     * Builds the text in a fixed order: the header, then the type section only when the type is
     * not EMPTY, then the comment section only when the comment is non-empty, then the current
     * location with accuracy and a Google Maps link, a blank line and a closing text. Each
     * optional section ends with a blank line.
     */
    private String buildEmergencyCallSMSText() {
        final StringBuilder emergencyCallSMSText = new StringBuilder();
        emergencyCallSMSText.append(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_3));
        if (emergencyCall.getType() != EmergencyCallTypes.EMPTY) {
            emergencyCallSMSText
                    .append(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_4))
                    .append(emergencyCall.getType())
                    .append("\n\n");
        }
        if (emergencyCall.getComment().length() > 0) {
            emergencyCallSMSText
                    .append(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_6))
                    .append(emergencyCall.getComment())
                    .append("\n\n");
        }
        emergencyCallSMSText
                .append(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_8))
                .append(getLocatorController().getModel().getInstanceState().getMyCustomLocation().toStringWithAccuracyGoogleMapsLink());
        emergencyCallSMSText.append("\n\n");
        emergencyCallSMSText.append(LocalizedStrings.getLocalizedString(R.string.EmergencyCallSendConfirmController_13));
        return emergencyCallSMSText.toString();
    }

    @Override
    public void performRequestDataFromModel() {
        super.performRequestDataFromModel();
        accusticNotificationPlayer.playRingtoneForImportantNotification();
        // Cancelling first means that requesting the data again restarts the countdown from zero
        // instead of stacking timers.
        stopTimerIfExists();
        startTimerAndPerformTimerLogic();
    }

    private void startTimerAndPerformTimerLogic() {
        timer = new Timer();
        // The timer has zero delay and a 1000 ms period. Ticks 1 to 30 raise expiredTime from 0 to
        // 30 and advance the progress bar. The tick at about 30 s finds the limit reached and
        // posts performAcceptAction, which sends the call with no user input.
        timer.schedule(new TimerTask() {
            private int expiredTime = 0;

            @Override
            public void run() {
                if (expiredTime >= 30) {
                    // Both branches post to the UI thread, because a TimerTask runs on the timer's
                    // own thread and Android views may only be touched on the UI thread.
                    getLocatorController().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            performAcceptAction();
                        }
                    });
                } else {
                    expiredTime++;
                    getLocatorController().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(expiredTime);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges() {
        super.performRefreshModelWithRemainingDataChanges();
        // Stops both the ringtone and the countdown, so the automatic send cannot fire after this
        // point.
        accusticNotificationPlayer.stopRingtone();
        stopTimerIfExists();
    }

    private void stopTimerIfExists() {
        if (timer != null) {
            timer.cancel();
        }
    }

}
