/*
 * Lists places with buttons to add a place and remove all places, and can show each place's
 * assigned contacts beneath it. It mirrors the notification-zone controller, with the place
 * screen, texts, icon and builders swapped in. The add button opens the locator controller's
 * add-place screen. The ASSIGNED_CONTACTS grouping nests contact rows, and EMPTY nests nothing.
 * The last selected place is read from and stored in the model's instance state.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.ContactDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.PlaceDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * A dataitemscontroller that manages {@link Place}s. This controller will provide the functionality
 * to <i>add</i> or <i>remove</i> singular or all places. Furthermore it is possible to <i>modify</i>
 * views of places or it's linked contacts.
 * 
 */
public final class PlaceDataItemsController extends AbstractDataItemsController<Place> {

  public PlaceDataItemsController(AbstractFragmentController parentFragmentController, ScrollView parentScrollView) {
    super(parentFragmentController, parentScrollView, null);
  }

  @Override
  protected void performInitializeViews() {
    super.performInitializeViews();

    // Sets the place label and the left-side place icon on the add button, with no drawables on
    // the other three sides, and relabels the remove-all button for places.
    getAddDataItem().setText(LocalizedStrings.getLocalizedString(R.string.PlaceDataItemsController_0));
    getAddDataItem().setCompoundDrawablesWithIntrinsicBounds(R.drawable.place, 0, 0, 0);
    getRemoveAllDataItems().setText(LocalizedStrings.getLocalizedString(R.string.PlaceDataItemsController_1));
  }

  @Override
  protected String getDataItemsDescriptionText() {
    return LocalizedStrings.getLocalizedString(R.string.PlaceDataItemsController_2);
  }

  @Override
  protected void addDataItemOnClick() {
    // Opens the add-place screen instead of creating a Place here.
    getLocatorController().showAddPlace();
  }

  @Override
  public Grouping[] getAvailableGroupings() {
    return Place.AvailableGroupings.values();
  }

  @Override
  public DataItemViewBuilder<Place> createGroupDataItemViewBuilder() {
    return new PlaceDataItemViewBuilder(getLocatorController());
  }

  @Override
  public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
    // Only two groupings are supported. EMPTY means no nested rows (null), and ASSIGNED_CONTACTS
    // shows the place's contacts through ContactDataItemViewBuilder; any other value throws
    // IllegalStateException.
    if (grouping == Place.AvailableGroupings.EMPTY) {
      return null;
    }

    if (grouping == Place.AvailableGroupings.ASSIGNED_CONTACTS) {
      return new ContactDataItemViewBuilder(getLocatorController());
    }

    throw new IllegalStateException();
  }

  @Override
  protected Groupingable<Place> getLastSelectedGroupingable() {
    // The selection is taken from the model's instance state.
    return getLocatorController().getModel().getInstanceState().getLastSelectedPlace();
  }

  @Override
  protected void setLastSelectedGroupingableToModel(Groupingable<Place> place) {
    // The downcast requires a Place; passing a different Groupingable fails with
    // ClassCastException.
    getLocatorController().getModel().getInstanceState().setLastSelectedPlace((Place) place);
  }

}
