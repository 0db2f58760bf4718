/*
 * Fills the standard row for an emergency call with its image (or fallback icon), its location
 * address and its receiver contacts joined into one string. It adds an accept icon while the call
 * is not deactivated, plus the send status of its last packages.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class EmergencyCallDataItemViewBuilder extends AbstractStandardDataItemViewBuilder<EmergencyCall> {

    public EmergencyCallDataItemViewBuilder(final LocatorController locatorController) {
        super(locatorController);
    }

    @Override protected void performFillDataToViews(final EmergencyCall emergencyCall) {
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(emergencyCall, locatorController, R.drawable.emergencycall));
        text.setText(emergencyCall.getLocation().getAdress());
        subtext.setText(StringUtils.buildToStringFromItemsForIterable(emergencyCall.getReceivers().getContacts()));
        // A deactivated call leaves customState as inflated.
        if (!emergencyCall.isDeactivated()) {
            setCustomStateToActivated();
        }
        setInProgressVisibleForSendingInProgress(emergencyCall, inProgress, received);
    }

}
