/*
 * Adapts the generic data-items list to emergency calls. The add item gets its own text, an
 * emergency-call icon and red text, and clicking it opens the add-emergency-call screen. View
 * builders are supplied for emergency-call rows and, for the RECEIVERS grouping, for the contacts
 * under a row. The last selected emergency call is kept in the model's instance state. Unlike the
 * other controllers here, it does not override getTouchActions, so the superclass touch behaviour
 * applies unchanged.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.graphics.Color;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.ContactDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.EmergencyCallDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.Consts;

/**
 * {@link AbstractDataItemsController} implementation for {@link EmergencyCall} items.
 */
public final class EmergencyCallDataItemsController extends AbstractDataItemsController<EmergencyCall> {

    /**
     * Creates a new {@link EmergencyCallDataItemsController} with the given parameters.
     * 
     * @param parentFragmentController the parent {@link AbstractFragmentController}. Must not be
     *        {@code null}.
     * @param outerScrollView the outer scroll view. Must not be {@code null}.
     */
    public EmergencyCallDataItemsController(AbstractFragmentController parentFragmentController,
                                            ScrollView outerScrollView) {
        super(parentFragmentController, outerScrollView, null);
    }

    @Override
    protected void performInitializeViews() {
        // Runs before the customizations below, so the settings here come after whatever the
        // superclass sets.
        super.performInitializeViews();

        getAddDataItem().setText(
            LocalizedStrings.getLocalizedString(R.string.EmergencyCallDataItemsController_0));
        getAddDataItem().setCompoundDrawablesWithIntrinsicBounds(R.drawable.emergencycall, 0, 0, 0);
        // Color.HSVToColor turns the hue, saturation and value array from Consts into an opaque
        // ARGB color. That color sets this add item's text apart from the add items of the other
        // controllers.
        getAddDataItem().setTextColor(Color.HSVToColor(Consts.HSV_VALUE_RED));

        getRemoveAllDataItems().setText(
            LocalizedStrings.getLocalizedString(R.string.EmergencyCallDataItemsController_1));
    }

    @Override
    protected String getDataItemsDescriptionText() {
        return LocalizedStrings.getLocalizedString(R.string.EmergencyCallDataItemsController_2);
    }

    @Override
    protected void addDataItemOnClick() {
        getLocatorController().showAddEmergencyCall();
    }

    @Override
    public Grouping[] getAvailableGroupings() {
        // Every constant returned here needs a branch in createListDataItemViewBuilder; otherwise
        // choosing it throws IllegalStateException.
        return EmergencyCall.AvailableGroupings.values();
    }

    @Override
    public DataItemViewBuilder<EmergencyCall> createGroupDataItemViewBuilder() {
        return new EmergencyCallDataItemViewBuilder(getLocatorController());
    }

    @Override
    public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
        DataItemViewBuilder<? extends Listable<?>> dataItemViewBuilder;

        if (grouping == EmergencyCall.AvailableGroupings.EMPTY) {
            // EMPTY shows no nested list, so the result is null rather than a builder.
            dataItemViewBuilder = null;
        } else if (grouping == EmergencyCall.AvailableGroupings.RECEIVERS) {
            // Receivers are rendered with the contact view builder, the same one conversations use
            // for MEMBERS.
            dataItemViewBuilder = new ContactDataItemViewBuilder(getLocatorController());
        } else {
            // Reached for any grouping not handled above, including any from another item type.
            throw new IllegalStateException();
        }

        return dataItemViewBuilder;
    }

    @Override
    protected Groupingable<EmergencyCall> getLastSelectedGroupingable() {
        return getLocatorController().getModel().getInstanceState().getLastSelectedEmergencyCall();
    }

    @Override
    protected void setLastSelectedGroupingableToModel(Groupingable<EmergencyCall> lastSelectedGroupingable) {
        // The cast relies on the passed groupingable being an EmergencyCall; another type would
        // throw ClassCastException.
        getLocatorController().getModel().getInstanceState().setLastSelectedEmergencyCall(
            (EmergencyCall) lastSelectedGroupingable);
    }

}
