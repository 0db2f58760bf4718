/*
 * Sends commands from the service side. Of the remote actions it implements, only location updates
 * and receipt confirmations are supported; each other interface method throws
 * IllegalStateException. Every send has two steps: the interface method prepares the payload with
 * prepareSendData, then the overload that takes recipients calls it and hands the recipients to
 * send. The base class receives the client socket manager, the cipher manager and the service
 * model from ServiceNetwork.
 */
package de.welnelin.niklas.locator.loc.service.network.pullreceiver;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.shared.network.AbstractRemoteActionSender;
import de.welnelin.niklas.locator.loc.shared.network.LocatorRemoteActions;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Übernimmt das Senden von Befehlen
 *
 */
public final class RemoteActionSender extends AbstractRemoteActionSender implements LocatorRemoteActions {

    /**
     * Package-private, so it can only be created from within this package, for example by
     * ServiceNetwork.
     */
    RemoteActionSender(ServiceNetwork serviceNetwork) {
        super(serviceNetwork.getClientSocketManager(), serviceNetwork.getCipherManager(), serviceNetwork.getLocatorService().getLocatorServiceModel());
    }

    @Override
    public void sendIAmOnlineSignal(Date timeContactWasLastOnline) {
        // Like each of the other unsupported actions below, it fails at once instead of sending
        // nothing.
        throw new IllegalStateException();
    }

    @Override
    public void sendShareLocationRequest(CustomLocation location) {
        throw new IllegalStateException();
    }

    @Override
    public void sendShareLocations(CustomLocation customLocation) {
        throw new IllegalStateException();
    }

    @Override
    public void sendNoMoreShareLocations() {
        throw new IllegalStateException();
    }

    /**
     * Sendet die Standortdaten an die angegebenen Empfänger.
     */
    public synchronized void sendLocation(CustomLocation customLocation, ReplacingListOrderedSet<ConnectionData> serviceRecipients) {
        // Preparing and sending run under this object's lock, so another synchronized send on this
        // instance cannot run between the two steps.
        this.sendLocation(customLocation);
        send(serviceRecipients);
    }

    /**
     * Bereitet das Senden der Standortdaten vor.
     */
    @Override
    public void sendLocation(CustomLocation customLocation) {
        // The SEND_LOCATION name is what the receiving side matches by reflection against
        // RemoteActionReceivePerformer.sendLocation.
        prepareSendData(LocatorRemoteActions.LocatorRemoteMethods.SEND_LOCATION.getMethodName(),
                LocatorRemoteActions.LocatorRemoteMethods.SEND_LOCATION.getMethodName(),
                new Serializable[]{customLocation});
    }

    @Override
    public void sendCheckIn(CustomLocation customLocation) {
        throw new IllegalStateException();
    }

    @Override
    public void sendConversation(Conversation conversation) {
        throw new IllegalStateException();
    }

    @Override
    public void sendMessage(UUID uuidOfTheConversationTheMessageBelongsTo, Message message) {
        throw new IllegalStateException();
    }

    @Override
    public void sendPlace(Place place) {
        throw new IllegalStateException();
    }

    @Override
    public void sendEmergencyCall(EmergencyCall emergencyCall) {
        throw new IllegalStateException();
    }

    /**
     * Bestätigt den Empfängern den Erhalt eines Pakets.
     */
    public synchronized void sendWasReceived(Long idOfRemotePackageToAccept, ReplacingListOrderedSet<ConnectionData> serviceRecipients) {
        this.sendWasReceived(idOfRemotePackageToAccept);
        // Unlike the location send, this passes true as an extra argument to send.
        send(serviceRecipients, true);
    }

    @Override
    public void sendWasReceived(Long idOfRemotePackageToAccept) {
        // Only the package id is sent; the receiving side takes the confirming party from the
        // package's sender connection data.
        prepareSendData(LocatorRemoteActions.LocatorRemoteMethods.SEND_WASRECEIVED.getMethodName(),
                idOfRemotePackageToAccept);
    }

}
