/*
 * Fills the standard row for a contact with its image (or the contact fallback icon), its name and
 * its phone number. It also shows the send status of the contact's last packages, and a
 * share-location icon in the customState slot when the contact shares locations.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import android.view.View;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;

public final class ContactDataItemViewBuilder extends AbstractStandardDataItemViewBuilder<Contact> {

    public ContactDataItemViewBuilder(final LocatorController locatorController) {
        super(locatorController);
    }

    @Override protected void performFillDataToViews(final Contact contact) {
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(contact, locatorController, R.drawable.contact));
        text.setText(contact.getName());
        subtext.setText(contact.getConnectionData().getPhoneNumber());
        setInProgressVisibleForSendingInProgress(contact, inProgress, received);
        // Contacts that do not share locations leave customState as inflated.
        if (contact.isShareLocations()) {
            customState.setVisibility(View.VISIBLE);
            customState.setImageBitmap(locatorController.getPersistenceController().getBitmapLoader().loadThumbnailFromResources(R.drawable.sharelocation));
        }
    }

}
