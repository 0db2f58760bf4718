/*
 * Carries out, on the receiving device, the actions one contact has sent. Each instance is bound
 * to a single sender, whose connection data is linked to a contact in the service model in the
 * constructor. The handlers update the service model where the action carries data, and most of
 * them broadcast a matching action to the locator controller and raise a notification whose text
 * names the sender. RemoteActionPullReceiver calls these methods by reflection, matching the name
 * ignoring case and the argument types, so their names and parameter types must match what the
 * sending side sends.
 */
package de.welnelin.niklas.locator.loc.service.network.pullreceiver;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.CheckIn;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.ReplacingDataLinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.service.notification.NotificationViewer;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.network.LocatorRemoteActions;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.util.Date;
import java.util.UUID;

/**
 * Übernimmt Ausführung empfangener Befehle per Reflection
 *
 */
public final class RemoteActionReceivePerformer implements LocatorRemoteActions {

    private final ServiceNetwork serviceNetwork;

    /**
     * The contact found for the sender's connection data; the handlers read or change it, pass it
     * along in broadcasts and put it into the notification text.
     */
    private final LinkedContact senderLinkedContact;

    public RemoteActionReceivePerformer(ServiceNetwork serviceNetwork, ConnectionData senderConnectionData) {
        this.serviceNetwork = serviceNetwork;
        // Verknüpfe einen LinkedContact mit dem Kontakt zur ConnectionData des Senders
        this.senderLinkedContact = new LinkedContact();
        // The linked contacts are built over the current service model, so the sender is looked up
        // in the same model that the handlers change afterwards.
        ReplacingDataLinkedContacts linkedContacts = new ReplacingDataLinkedContacts(serviceNetwork.getLocatorService().getLocatorServiceModel());
        this.senderLinkedContact.linkNewContact(linkedContacts, senderConnectionData);
    }

    @Override
    public void sendIAmOnlineSignal(Date timeContactWasLastOnline) {
        // The last-online time is stored on the contact before the broadcast, so the service model
        // and the controller hold the same value.
        this.senderLinkedContact.getContact().setTimeContactWasLastOnline(timeContactWasLastOnline);
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newIAmOnlineSignalAction(this.senderLinkedContact, timeContactWasLastOnline));
    }

    @Override
    public void sendShareLocationRequest(CustomLocation location) {
        // Changes nothing in the model and only asks the user: the notification's accept button
        // triggers the confirm-share action, while tapping the notification itself triggers the
        // show-confirm action. An event with the same title and sender text is also added through
        // the controller.
        NotificationViewer.NotificationAction action = new NotificationViewer.NotificationAction(R.drawable.accept, LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_8),
                LocatorControllerActions.newConfirmShareLocationAction(this.senderLinkedContact, location));
        this.viewReceiveNotification(this.senderLinkedContact.getContact(),
                LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_0),
                "",
                false,
                LocatorControllerActions.newShowShareLocationConfirmAction(this.senderLinkedContact, location),
                action);
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newCreateEventAndAddToInstanceStateAction(
                        R.drawable.sharelocation,
                        LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_0),
                        this.createContentTextForReceiveNotification()));

    }

    @Override
    public void sendShareLocations(CustomLocation customLocation) {
        // Marks the sender's contact as sharing locations, passing the given location, and mirrors
        // that to the controller; no notification is shown.
        this.senderLinkedContact.getContact().shareLocations(customLocation);
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newShareLocationsAction(this.senderLinkedContact, customLocation));
    }

    @Override
    public void sendNoMoreShareLocations() {
        // Counterpart of sendShareLocations: ends sharing on the contact and mirrors it to the
        // controller, also without a notification.
        this.senderLinkedContact.getContact().noMoreShareLocations();
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newNoMoreShareLocationsAction(this.senderLinkedContact));
    }

    @Override
    public void sendLocation(CustomLocation customLocation) {
        // Replaces the custom location held in the contact's location object and broadcasts it; no
        // notification is raised.
        this.senderLinkedContact.getContact().getLocation().setCustomLocation(customLocation);
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newLocationAction(this.senderLinkedContact, customLocation));
    }

    @Override
    public void sendCheckIn(CustomLocation customLocation) {
        // A new check-in linked to the sender's contact is added to the instance state's
        // check-ins, then broadcast. The notification gets a null identifiable and the location's
        // text as the title addition.
        CheckIn checkIn = new CheckIn();
        checkIn.getSender().linkNewContact(this.senderLinkedContact.getContact());
        checkIn.getLocation().setCustomLocation(customLocation);
        this.serviceNetwork.getLocatorService().getLocatorServiceModel().
                getInstanceState().getCheckIns().add(checkIn);
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newCheckInAction(checkIn));
        this.viewReceiveNotification(null,
                LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_9),
                customLocation.toString(),
                false,
                LocatorControllerActions.newShowCheckInAction(checkIn)
        );
    }

    @Override
    public void sendConversation(Conversation conversation) {
        ReplacingListOrderedSet<Conversation> conversations =
                serviceNetwork.getLocatorService().getLocatorServiceModel().getConversations();
        conversations.add(conversation);
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newConversationAction(conversation));
        // The notification shows the conversation's last message, so a received conversation must
        // contain at least one message.
        viewNewMessageNotification(conversation);
    }

    @Override
    public void sendMessage(UUID uuidOfTheConversationTheMessageBelongsTo, Message message) {
        // The UUID is looked up among all of the model's identifiables and cast to Conversation. A
        // message for an unknown conversation is dropped without broadcast or notification; a UUID
        // that belongs to another identifiable type fails with a ClassCastException.
        Conversation conversation = (Conversation) this.serviceNetwork.getLocatorService().getLocatorServiceModel().getIdentifiableForUUID(uuidOfTheConversationTheMessageBelongsTo);
        if (conversation != null) {
            // füge die Message der Conversation hinzu
            conversation.addMessage(message);
            this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                    LocatorControllerActions.newMessageAction(uuidOfTheConversationTheMessageBelongsTo, message));
            viewNewMessageNotification(conversation);
        }
    }

    private void viewNewMessageNotification(Conversation conversation) {
        // Takes the last element as the newest message; an empty message list throws an
        // IndexOutOfBoundsException.
        Message message = conversation.getMessages().get(conversation.getMessages().size() - 1);
        this.viewReceiveNotification(
                conversation,
                LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_2),
                message.toString(),
                false,
                LocatorControllerActions.newShowMessagesDetailAction(conversation)
        );
    }

    @Override
    public void sendPlace(Place place) {
        ReplacingListOrderedSet<Place> places = serviceNetwork.getLocatorService().getLocatorServiceModel().getPlaces();
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newPlaceAction(place));
        // The title is built before the add, so the contains check tells whether the place was
        // already known; adding first would always give the already-known suffix.
        String titleAddition = this.buildContentTitleForReceivedObject(
                LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_3), places, place);
        places.add(place);
        this.viewReceiveNotification(
                place,
                titleAddition,
                place.toString(),
                false,
                LocatorControllerActions.newShowPlaceDetailAction(place));
    }

    @Override
    public void sendEmergencyCall(EmergencyCall emergencyCall) {
        ReplacingListOrderedSet<EmergencyCall> emergencyCalls = serviceNetwork.getLocatorService().getLocatorServiceModel().getEmergencyCalls();
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newEmergencyCallAction(emergencyCall));
        // Same order as in sendPlace, for the same reason.
        String titleAddition = this.buildContentTitleForReceivedObject(
                LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_4),
                emergencyCalls, emergencyCall);
        emergencyCalls.add(emergencyCall);
        // The only handler here that marks its notification as urgent.
        this.viewReceiveNotification(
                emergencyCall,
                titleAddition,
                emergencyCall.toString(),
                true,
                LocatorControllerActions.newShowEmergencyCallDetailAction(emergencyCall));
    }

    /**
     * Erhalt wurde bestätigt, nehme die ID des gesendeten Pakets und trage den Erhalt ein
     */
    @Override
    public void sendWasReceived(Long idOfRemotePackageToAccept) {
        // Looks up the last sent package with this id; when none is found, only the broadcast is
        // done.
        RemoteSendPackage packageToAccept = this.serviceNetwork.getLocatorService().getLocatorServiceModel().
                getLastSendedRemotePackageForID(idOfRemotePackageToAccept);
        if (packageToAccept != null) {
            // The confirming party is this performer's sender, so the receipt is recorded under
            // that connection data.
            packageToAccept.putWasReceivedByReceiverEntry(this.senderLinkedContact.getConnectionData(), true);
        }
        // The service's model is a copy without the (transient) send packages; the controller marks its own.
        this.serviceNetwork.getLocatorService().broadcastToLocatorController(
                LocatorControllerActions.newWasReceivedAction(idOfRemotePackageToAccept, this.senderLinkedContact));
    }

    /**
     * Appends one of two localized suffixes, chosen by whether existingObjects already contains an
     * equal object.
     */
    private <T> String buildContentTitleForReceivedObject(String titleAddition, ReplacingListOrderedSet<T> existingObjects, T receivedObject) {
        return  // Schau, ob dieses Objekt schon enthalten ist
                existingObjects.contains(receivedObject) ?
                        titleAddition + LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_5) :
                        titleAddition + LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_6);
    }

    private void viewReceiveNotification(Identifiable identifiable,
    		String contentTitle,
    		String contentTitleAddition,
            boolean isEventUrgent, LocatorControllerActions.LocatorControllerAction action,
            NotificationViewer.NotificationAction... notificationActions
    ) {
        // Every notification's content text names the sender; the flag after isEventUrgent is
        // always false, and only sendShareLocationRequest passes a notification action.
        String contentText = this.createContentTextForReceiveNotification();
        serviceNetwork.getLocatorService().getServiceNotification().getNotificationViewer().
                viewNotification(identifiable,
                		contentTitle,
                		contentTitleAddition,
                		contentText,
                		isEventUrgent,
                		false, action,
                		notificationActions
                		);
    }

    private String createContentTextForReceiveNotification() {
        // The localized prefix is followed by the contact's toString, so the notification text
        // depends on that toString.
        return LocalizedStrings.getLocalizedString(R.string.RemoteActionReceivePerformer_7) +
                this.senderLinkedContact.getContact().toString();
    }

}
