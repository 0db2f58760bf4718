package de.welnelin.niklas.locator.loc.controller.network;

import de.welnelin.niklas.locator.loc.controller.ui.util.OneActionZeroDelayPeriodChangeableTimer;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

/**
 * Sendet ein "IAmOnline"-Signal an alle hinterlegten Kontakte.
 * <p>
 * Der Intervall ist nicht fix, sondern kann je nach Spezifiziertem {@link NotificationLevel} variieren.
 */
public class IAmOnlineSignalSender {

    //--------------------------------------------------------------------------
    //-- Private Member
    //--------------------------------------------------------------------------
    private final NetworkController networkController;
    private OneActionZeroDelayPeriodChangeableTimer timer;

    //--------------------------------------------------------------------------
    //-- Lifecycle
    //--------------------------------------------------------------------------

    public IAmOnlineSignalSender(NetworkController pNetworkController) {

        // Member
        networkController = pNetworkController;
    }

    //--------------------------------------------------------------------------
    //-- Public
    //--------------------------------------------------------------------------

    /**
     * Starte den Sender.
     */
    public void start(){

        timer = new OneActionZeroDelayPeriodChangeableTimer(true, new OneActionZeroDelayPeriodChangeableTimer.PeriodDeterminer() {
            @Override
            public int determinePeriod() {
                return determineTimerPeriodDependOnNotificationLevel();
            }
        }, new OneActionZeroDelayPeriodChangeableTimer.OneActionPerformer() {
            @Override
            public void performAction() {
                sendIAmOnlineSignal();
            }
        });
        timer.schedule();
    }

    //--------------------------------------------------------------------------
    //-- Private
    //--------------------------------------------------------------------------

    /**
     * Ermittle für den aktuellen Modell-Status und dem daran abhängige {@link NotificationLevel}
     * den Intervall-Wert (in Millisekunden)
     */
    private int determineTimerPeriodDependOnNotificationLevel(){

        // Period per level: HIGH 60 * 1000 = 60,000 ms, MEDIUM 5 * 60 * 1000 = 300,000 ms, LOW 10
        // * 60 * 1000 = 600,000 ms. The level is read again on each call, so a changed preference
        // takes effect at the next call.
        switch (networkController.getLocatorController().getModel().getPreferences().getNotificationLevel()) {
            case HIGH:
                return 60 * 1000;    // Eine Minute
            case MEDIUM:
                return 5 * 60 * 1000;    // Fünf Minuten
            case LOW:
                return 10 * 60 * 1000;    // Zehn Minuten
        }

        // Reached only for a level not handled above. A null level never gets here, because
        // switching on a null enum throws NullPointerException.
        throw new IllegalStateException();
    }

    /**
     * Sende das "IAmOnline"-Signal an alle Local-Contact-ConnectionDatas, die nicht blockiert sind.
     */
    private synchronized void sendIAmOnlineSignal(){

        // Hole die ConnectionDatas
        ReplacingListOrderedSet<ConnectionData> iAmOnlineSignalReceivers = networkController.getLocatorController().getModel().getLocalContactsConnectionDatas();

        // Subtrahiere die blockierten Accounts
        iAmOnlineSignalReceivers.removeAll(networkController.getLocatorController().getModel().getPreferences().getBlockedSenders().getConnectionDatas());

        // Sende an alle
        networkController.getRemoteActionSender().sendIAmOnlineSignal(iAmOnlineSignalReceivers);
    }

    //--------------------------------------------------------------------------
    //-- Public
    //--------------------------------------------------------------------------

    /**
     * Stoppe den Sender.
     */
    public void stop(){

        if (timer != null) {
            timer.cancel();
        }
    }
}
