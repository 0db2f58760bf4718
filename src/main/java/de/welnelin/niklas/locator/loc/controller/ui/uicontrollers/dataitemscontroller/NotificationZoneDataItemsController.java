/*
 * Lists notification zones with buttons to add a zone and remove all zones, and can show each
 * zone's monitored contacts beneath it. The add button hands off to the locator controller's
 * add-zone screen. The chosen grouping decides the nested row builder: EMPTY gives none, and
 * MONITORED_CONTACTS uses ContactDataItemViewBuilder. The last selected zone is kept in the
 * model's instance state, not in this controller, and both reading and writing go through
 * getLocatorController().getModel().
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.ContactDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.NotificationZoneDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * A dataitemscontroller that manages {@link NotificationZone}s. This controller will provide the
 * functionality to <i>add</i> or <i>remove</i> singular or all notification zones. Furthermore it is
 * possible to <i>modify</i> views of zones or it's monitored contacts.
 * 
 */
public final class NotificationZoneDataItemsController extends AbstractDataItemsController<NotificationZone> {

  public NotificationZoneDataItemsController(AbstractFragmentController parentFragmentController,
      ScrollView parentScrollView) {

    super(parentFragmentController, parentScrollView, null);
  }

  @Override
  protected void performInitializeViews() {
    super.performInitializeViews();

    // Gives the add button a zone-specific label and a left-side icon; the three zero arguments
    // leave the top, right and bottom drawables empty. The remove-all button gets its own label.
    getAddDataItem().setText(LocalizedStrings.getLocalizedString(R.string.NotificationZoneDataItemsController_0));
    getAddDataItem().setCompoundDrawablesWithIntrinsicBounds(R.drawable.notificationzone, 0, 0, 0);
    getRemoveAllDataItems().setText(LocalizedStrings.getLocalizedString(R.string.NotificationZoneDataItemsController_1));
  }

  @Override
  protected String getDataItemsDescriptionText() {
    return LocalizedStrings.getLocalizedString(R.string.NotificationZoneDataItemsController_2);
  }

  @Override
  protected void addDataItemOnClick() {
    // Adding is delegated to the add-zone screen; this controller does not create the zone itself.
    getLocatorController().showAddNotificationZone();
  }

  @Override
  public Grouping[] getAvailableGroupings() {
    return NotificationZone.AvailableGroupings.values();
  }

  @Override
  public DataItemViewBuilder<NotificationZone> createGroupDataItemViewBuilder() {
    return new NotificationZoneDataItemViewBuilder(getLocatorController());
  }

  @Override
  public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
    // EMPTY returns null, meaning no nested list under a zone. MONITORED_CONTACTS lists each
    // zone's contacts with the contact row builder. Any other grouping throws
    // IllegalStateException.
    if (grouping == NotificationZone.AvailableGroupings.EMPTY) {
      return null;
    }

    if (grouping == NotificationZone.AvailableGroupings.MONITORED_CONTACTS) {
      return new ContactDataItemViewBuilder(getLocatorController());
    }

    throw new IllegalStateException();
  }

  @Override
  protected Groupingable<NotificationZone> getLastSelectedGroupingable() {
    // Reads the last selected zone back from the model's instance state, so the selection comes
    // from the model.
    return getLocatorController().getModel().getInstanceState().getLastSelectedNotificationZone();
  }

  @Override
  protected void setLastSelectedGroupingableToModel(Groupingable<NotificationZone> notificationZone) {
    // The cast assumes the argument is a NotificationZone; any other Groupingable implementation
    // causes a ClassCastException.
    getLocatorController().getModel().getInstanceState().setLastSelectedNotificationZone((NotificationZone) notificationZone);
  }

}
