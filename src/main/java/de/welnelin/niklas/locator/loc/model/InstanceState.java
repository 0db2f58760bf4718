/*
 * Serializable snapshot of one app instance's state: what is selected and active in the UI, which
 * sections are expanded, the own location, the location history and a capped event feed. It also
 * holds transient per-run data: pending remote send packages by socket address, and check-ins. The
 * constructor sets first-start defaults; readObject restores defaults for fields a stream left
 * null and always recreates the transient collections empty, so pending packages and check-ins
 * never survive serialization. Adding a pending container trims every stored container to its last
 * 20 packages.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.AppTourController;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackageContainer;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.map.ListOrderedMap;

// descripes the state of this application instance(on a mobile device)
public final class InstanceState implements Serializable {
    private static final long serialVersionUID = 15L; // TODO: append version number after each change of model!

    /**
     * False until set, both in a fresh instance and after reading a stream that lacks the field.
     */
    private boolean appInitialized;
    private MyCustomLocation myCustomLocation;
    private Group activeGroup;
    private Contact lastSelectedContact;
    private Group lastSelectedGroup;
    private NotificationZone lastSelectedNotificationZone;
    private Conversation lastSelectedConversation;
    private Place lastSelectedPlace;
    private EmergencyCall lastSelectedEmergencyCall;
    /**
     * Defaults to LOCATIONSOURCESETTING_TIPP both in the constructor and after reading a stream in
     * which it was null.
     */
    private AppTourController.AppTourTipps lastSelectedAppTourTipp;
    private boolean appRated;

    /**
     * Expansion state of UI sections; initially only the share-location contacts and the lower
     * history selection are expanded.
     */
    private boolean shareLocationContactsExpanded;
    private boolean addressExpanded;
    private boolean historySelectionTopExpanded;
    private boolean historySelectionBottomExpanded;

    /**
     * Serialized; replaced by a new LocationHistory after reading if the stream held none.
     */
    private LocationHistory locationHistory;
    /**
     * Capped at 50 entries when events are added through offerEvent.
     */
    private ReplacingListOrderedSet<Event> events;
    /**
     * Transient, and rebuilt empty in readObject, so pending packages exist only while the process
     * runs.
     */
    private transient ListOrderedMap<InetSocketAddress, RemoteSendPackageContainer> pendingRemoteSendPackageContainersByInetSocketAddress;
    private transient List<CheckIn> checkIns;

    public InstanceState(Model model) {
        this.myCustomLocation = new MyCustomLocation();
        this.lastSelectedAppTourTipp = AppTourController.AppTourTipps.LOCATIONSOURCESETTING_TIPP;
        this.shareLocationContactsExpanded = true;
        this.addressExpanded = false;
        this.historySelectionTopExpanded = false;
        this.historySelectionBottomExpanded = true;
        this.events = new ReplacingListOrderedSet<>();
        this.pendingRemoteSendPackageContainersByInetSocketAddress = new ListOrderedMap<>();
        // Built with the model here, while the readObject fallback uses the no-argument
        // constructor.
        this.locationHistory = new LocationHistory(model);
        this.checkIns = new ArrayList<>();
    }

    public boolean isAppInitialized() {
        return appInitialized;
    }

    public void setAppInitialized(boolean appInitialized) {
        this.appInitialized = appInitialized;
    }

    public MyCustomLocation getMyCustomLocation() {
        return myCustomLocation;
    }

    public void setMyCustomLocation(MyCustomLocation myCustomLocation) {
        this.myCustomLocation = myCustomLocation;
    }

    public Group getActiveGroup() {
        return activeGroup;
    }

    public void setActiveGroup(Group activeGroup) {
        this.activeGroup = activeGroup;
    }

    public Contact getLastSelectedContact() {
        return lastSelectedContact;
    }

    public void setLastSelectedContact(Contact lastSelectedContact) {
        this.lastSelectedContact = lastSelectedContact;
    }

    public Group getLastSelectedGroup() {
        return lastSelectedGroup;
    }

    public void setLastSelectedGroup(Group lastSelectedGroup) {
        this.lastSelectedGroup = lastSelectedGroup;
    }

    public NotificationZone getLastSelectedNotificationZone() {
        return lastSelectedNotificationZone;
    }

    public void setLastSelectedNotificationZone(NotificationZone lastSelectedNotificationZone) {
        this.lastSelectedNotificationZone = lastSelectedNotificationZone;
    }

    public Conversation getLastSelectedConversation() {
        return lastSelectedConversation;
    }

    public void setLastSelectedConversation(Conversation lastSelectedConversation) {
        this.lastSelectedConversation = lastSelectedConversation;
    }

    public Place getLastSelectedPlace() {
        return lastSelectedPlace;
    }

    public void setLastSelectedPlace(Place lastSelectedPlace) {
        this.lastSelectedPlace = lastSelectedPlace;
    }

    public EmergencyCall getLastSelectedEmergencyCall() {
        return lastSelectedEmergencyCall;
    }

    public void setLastSelectedEmergencyCall(EmergencyCall lastSelectedEmergencyCall) {
        this.lastSelectedEmergencyCall = lastSelectedEmergencyCall;
    }

    public AppTourController.AppTourTipps getLastSelectedAppTourTipp() {
        return lastSelectedAppTourTipp;
    }

    public void setLastSelectedAppTourTipp(AppTourController.AppTourTipps lastSelectedAppTourTipp) {
        this.lastSelectedAppTourTipp = lastSelectedAppTourTipp;
    }

    public boolean isAppRated() {
        return appRated;
    }

    public void setAppRated(boolean appRated) {
        this.appRated = appRated;
    }

    public boolean isShareLocationContactsExpanded() {
        return shareLocationContactsExpanded;
    }

    public void setShareLocationContactsExpanded(boolean shareLocationContactsExpanded) {
        this.shareLocationContactsExpanded = shareLocationContactsExpanded;
    }

    public boolean isAddressExpanded() {
        return addressExpanded;
    }

    public void setAddressExpanded(boolean addressExpanded) {
        this.addressExpanded = addressExpanded;
    }

    public boolean isHistorySelectionTopExpanded() {
        return historySelectionTopExpanded;
    }

    public void setHistorySelectionTopExpanded(boolean historySelectionTopExpanded) {
        this.historySelectionTopExpanded = historySelectionTopExpanded;
    }

    public boolean isHistorySelectionBottomExpanded() {
        return historySelectionBottomExpanded;
    }

    public void setHistorySelectionBottomExpanded(boolean historySelectionBottomExpanded) {
        this.historySelectionBottomExpanded = historySelectionBottomExpanded;
    }

    public LocationHistory getLocationHistory() {
        return locationHistory;
    }

    /**
     * Returns the live set, so additions made directly on it bypass the cap in offerEvent.
     */
    public synchronized ReplacingListOrderedSet<Event> getEvents() {
        return events;
    }

    public synchronized void offerEvent(Event event) {
        // Drops the oldest entry by position before adding, e.g. with 50 events the first one is
        // removed and the new one becomes the 50th.
        if (events.size() >= 50) {
            events.remove(0);
        }

        events.add(event);
    }

    public synchronized ListOrderedMap<InetSocketAddress, RemoteSendPackageContainer> getPendingRemoteSendPackageContainersByInetSocketAddress() {
        return ListOrderedMap.listOrderedMap(pendingRemoteSendPackageContainersByInetSocketAddress);
    }

    public synchronized void clearPendingRemoteSendPackageContainersByInetSocketAddress() {
        pendingRemoteSendPackageContainersByInetSocketAddress.clear();
    }

    public List<CheckIn> getCheckIns() {
        return checkIns;
    }

    public synchronized void putPendingRemoteSendPackageContainerByInetSocketAddress(InetSocketAddress inetSocketAddress, RemoteSendPackageContainer remoteSendPackageContainer) {
        // A put for an address already present replaces its container.
        pendingRemoteSendPackageContainersByInetSocketAddress.put(inetSocketAddress, remoteSendPackageContainer);

        // Trims every stored container, not only the one just added, so none keeps more than 20
        // packages.
        for (RemoteSendPackageContainer existingRemoteSendPackageContainer : pendingRemoteSendPackageContainersByInetSocketAddress.values()) {
            if (existingRemoteSendPackageContainer.getRemoteSendPackages().size() > 20) {
                deleteAllRemoteSendPackagesFromContainerButLast20(existingRemoteSendPackageContainer);
            }
        }
    }

    /**
     * Keeps the 20 highest packages in the set's ordering and removes the rest. The walk goes
     * downward from last() with lower(): index 0 is the last package, indexes 1 to 19 are kept,
     * and each package at index 20 or beyond is collected. E.g. with 23 packages the three lowest
     * are removed.
     */
    private void deleteAllRemoteSendPackagesFromContainerButLast20(RemoteSendPackageContainer remoteSendPackageContainer) {
        ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackagesToDelete = new ReplacingListOrderedSet<>();
        RemoteSendPackage remoteSendPackage = remoteSendPackageContainer.getRemoteSendPackages().last();

        for (int index = 0; index < remoteSendPackageContainer.getRemoteSendPackages().size(); index++) {
            if (index == 0) {
                continue;
            } else {
                remoteSendPackage = remoteSendPackageContainer.getRemoteSendPackages().lower(remoteSendPackage);
                if (index >= 20) {
                    remoteSendPackagesToDelete.add(remoteSendPackage);
                }
            }
        }

        // Removal happens after the walk so lower() steps through an unchanged set.
        remoteSendPackageContainer.getRemoteSendPackages().removeAll(remoteSendPackagesToDelete);
    }

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();

        // Streams that lack this field, or hold it as null, get the constructor default.
        if (lastSelectedAppTourTipp == null) {
            lastSelectedAppTourTipp = AppTourController.AppTourTipps.LOCATIONSOURCESETTING_TIPP;
        }

        if (events == null) {
            events = new ReplacingListOrderedSet<>();
        }

        // Transient fields come back null from defaultReadObject, so the pending map and the
        // check-in list are recreated here.
        pendingRemoteSendPackageContainersByInetSocketAddress = new ListOrderedMap<>();

        if (locationHistory == null) {
            locationHistory = new LocationHistory();
        }

        checkIns = new ArrayList<>();
    }
}
