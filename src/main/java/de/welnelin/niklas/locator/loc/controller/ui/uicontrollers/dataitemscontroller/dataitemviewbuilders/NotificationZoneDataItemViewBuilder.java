/*
 * Fills the standard row for a notification zone with its image (or fallback icon), its title and
 * its location address, plus an accept icon in the customState slot while the zone is not
 * deactivated.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;

public final class NotificationZoneDataItemViewBuilder extends AbstractStandardDataItemViewBuilder<NotificationZone> {

    public NotificationZoneDataItemViewBuilder(final LocatorController locatorController) {
        super(locatorController);
    }

    @Override protected void performFillDataToViews(final NotificationZone notificationZone) {
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(notificationZone, locatorController, R.drawable.notificationzone));
        text.setText(notificationZone.getTitle());
        subtext.setText(notificationZone.getLocation().getAdress());
        // A deactivated zone leaves customState as inflated.
        if (!notificationZone.isDeactivated()) {
            setCustomStateToActivated();
        }
    }

}
