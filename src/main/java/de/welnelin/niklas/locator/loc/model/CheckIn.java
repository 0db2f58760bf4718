/*
 * Check-in record that pairs a generated ID, a sender contact link and an on-map location. The
 * no-argument constructor creates each part fresh, and the Identifiable and OnMapLocateable
 * methods forward to the ID holder and the location holder.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.holder.OnMapLocationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;

import java.io.Serializable;
import java.util.UUID;

public final class CheckIn implements Identifiable, OnMapLocateable, Serializable {
    private static final long serialVersionUID = 1L;     // TODO: append version number after each change of model!

    private final IDHolder idHolder;
    private final LinkedContacts sender;
    private final OnMapLocationHolder onMapLocationHolder;

    public CheckIn() {
        this.idHolder = new IDHolder();
        // Declared as the general LinkedContacts type but filled with a LinkedContact, whose
        // linkNewContact clears before linking, so a new sender replaces the old one.
        this.sender = new LinkedContact();
        this.onMapLocationHolder = new OnMapLocationHolder();
    }

    @Override
    public UUID getID() {
        return idHolder.getID();
    }

    public LinkedContacts getSender() {
        return sender;
    }

    @Override
    public String getMarkerID() {
        return onMapLocationHolder.getMarkerID();
    }

    @Override
    public void setMarkerID(String pMarkerID) {
        onMapLocationHolder.setMarkerID(pMarkerID);
    }

    @Override
    public CustomLocation getLocation() {
        return onMapLocationHolder.getLocation();
    }
}
