/*
 * Single-contact form of LinkedContacts: linking a contact first clears any existing link, and the
 * getters read the first entry of the inherited lists.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.model.core.Contact;

public final class LinkedContact extends LinkedContacts {
    private static final long serialVersionUID = 4L;  // TODO: append version number after each change of model!

    public LinkedContact() {
    }

    public LinkedContact(Contact contact) {
        linkNewContact(contact);
    }

    public Contact getContact() {
        return getContacts().get(0);
    }

    public ConnectionData getConnectionData() {
        return getConnectionDatas().get(0);
    }

    @Override
    public void linkNewContact(Contact contact) {
        // Clearing first makes the new contact replace any earlier link instead of being added
        // beside it.
        clear();
        super.linkNewContact(contact);
    }

    public void setLinkedContact(LinkedContact pLinkedContact) {
        // A null or empty source clears this link; otherwise the source's contact replaces the
        // current one, so getContact is only called on a non-empty source.
        if (pLinkedContact == null || pLinkedContact.getContacts().isEmpty()) {
            clear();
        } else {
            linkNewContact(pLinkedContact.getContact());
        }
    }
}
