/*
 * Implements the two touch actions for a row in a data item list. Each action reads the model
 * object from the row view's tag and forwards it to the locator controller, which it reaches
 * through the injected data items controller. Both actions report themselves enabled. The left
 * action focuses the map on a locatable item, and the right action starts a removal confirmation
 * for the item within the controller's list.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions;

import android.widget.LinearLayout;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.AbstractDataItemsController;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

public class StandardTouchActions implements TouchActions {

    /**
     * Supplies both the locator controller and the data items list that is handed to the removal
     * confirmation.
     */
    private final AbstractDataItemsController abstractDataItemsController;

    public StandardTouchActions(final AbstractDataItemsController pDataItemsController) {
        abstractDataItemsController = pDataItemsController;
    }

    @Override public boolean isLeftActionEnabled() {
        return true;
    }

    @Override public boolean isRightActionEnabled() {
        return true;
    }

    /**
     * Shows the {@link OnMapLocateable} {@link Listable} of the dataItemView on the Map
     */
    @Override public void performLeftAction(final LinearLayout dataItemView) {
        // Relies on the tag being the Listable placed on the row; the view builders in this
        // document set it in buildView.
        Listable<?> listable = (Listable<?>) dataItemView.getTag();
        // Items that are not OnMapLocateable fall through with no action and no message.
        if (listable instanceof OnMapLocateable) {
            OnMapLocateable onMapLocateable = (OnMapLocateable) listable;
            // An item without coordinates gets a short localized toast instead of a map move.
            if (onMapLocateable.getLocation().getLatLng() == null) {
                AndroidUtils.showLocatorToast(abstractDataItemsController.getLocatorController(), LocalizedStrings.getLocalizedString(R.string.StandardTouchActions_0), Toast.LENGTH_SHORT);
            }
            else {
                abstractDataItemsController.getLocatorController().showMapAndMoveToOnMapLocateable(onMapLocateable);
            }
        }
    }

    /**
     * Asks for removing the {@link Listable} object behind the dataItemView. Then get the object by the tag in dataItemView
     */
    @Override public void performRightAction(final LinearLayout dataItemView) {
        // The item is handed over together with the whole list, so the confirmation can remove it
        // from that list.
        Listable<?> listable = (Listable<?>) dataItemView.getTag();
        abstractDataItemsController.getLocatorController().showRemoveDataItemConfirm(abstractDataItemsController.getDataItems(), listable);
    }

}
