/*
 * Adapts the generic data-items list to groups. The add and remove-all items get group texts and a
 * group icon, clicking add opens the add-group screen, and rows are built by
 * GroupDataItemViewBuilder. The last selected group is kept in the model's instance state. The
 * left touch action is replaced: it shows the group on the map when that is possible and otherwise
 * shows a short toast. Only the EMPTY grouping is accepted by createListDataItemViewBuilder, and
 * GroupDataItemsSelectController extends this class.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.GroupDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

/**
 * {@link AbstractDataItemsController} implementation for {@link Group} items.
 */
public class GroupDataItemsController extends AbstractDataItemsController<Group> {

    /**
     * Creates a new {@link GroupDataItemsController} with the given parameters.
     * 
     * @param parentFragmentController the parent {@link AbstractFragmentController}. Must not be
     *        {@code null}.
     * @param outerScrollView the outer scroll view. Must not be {@code null}.
     */
    public GroupDataItemsController(AbstractFragmentController parentFragmentController, ScrollView outerScrollView) {
        super(parentFragmentController, outerScrollView, null);
    }

    @Override
    protected void performInitializeViews() {
        // The superclass setup runs first, so the texts and icon below are set after it.
        super.performInitializeViews();
        getAddDataItem().setText(LocalizedStrings.getLocalizedString(R.string.GroupDataItemsController_0));
        // Sets a left drawable only; the three zeros leave top, right and bottom without an icon.
        getAddDataItem().setCompoundDrawablesWithIntrinsicBounds(R.drawable.group, 0, 0, 0);
        getRemoveAllDataItems().setText(LocalizedStrings.getLocalizedString(R.string.GroupDataItemsController_1));
    }

    @Override
    protected String getDataItemsDescriptionText() {
        return LocalizedStrings.getLocalizedString(R.string.GroupDataItemsController_3);
    }

    @Override
    protected void addDataItemOnClick() {
        getLocatorController().showAddGroup();
    }

    @Override
    public Grouping[] getAvailableGroupings() {
        return Group.AvailableGroupings.values();
    }

    @Override
    public DataItemViewBuilder<Group> createGroupDataItemViewBuilder() {
        return new GroupDataItemViewBuilder(getLocatorController());
    }

    @Override
    public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
        DataItemViewBuilder<? extends Listable<?>> dataItemViewBuilder;

        // Only EMPTY is accepted, returning null so no nested list builder is used; anything else
        // throws IllegalStateException.
        if (grouping == Group.AvailableGroupings.EMPTY) {
            dataItemViewBuilder = null;
        } else {
            throw new IllegalStateException();
        }

        return dataItemViewBuilder;
    }

    @Override
    protected TouchActions getTouchActions() {
        return new StandardTouchActions(this) {
            // The annotation covers the accesses this anonymous class makes to the enclosing
            // controller through GroupDataItemsController.this.
            @SuppressWarnings("synthetic-access")
            @Override
            public void performLeftAction(LinearLayout dataItemView) {
                // The row's tag holds the Group it was built for, and the cast assumes every row
                // of this list carries a Group tag.
                Group group = (Group) dataItemView.getTag();

                // Both conditions must hold: the group's members have at least one connection
                // data, and its location has coordinates. Because && short-circuits, getLocation()
                // is consulted only when connection data exists. For example, a group with
                // connection data but a null LatLng falls through to the toast.
                if (!(group.getMembers().getConnectionDatas().isEmpty()) && group.getLocation().getLatLng() != null) {
                    GroupDataItemsController.this.getLocatorController().showMapAndMoveToOnMapLocateable(group);
                } else {
                    // Shown briefly (LENGTH_SHORT) when the group cannot be placed on the map.
                    AndroidUtils
                        .showLocatorToast(GroupDataItemsController.this.getLocatorController(), LocalizedStrings
                            .getLocalizedString(R.string.GroupDataItemsController_2), Toast.LENGTH_SHORT);
                }
            }
        };
    }

    @Override
    protected Groupingable<Group> getLastSelectedGroupingable() {
        return getLocatorController().getModel().getInstanceState().getLastSelectedGroup();
    }

    @Override
    protected void setLastSelectedGroupingableToModel(Groupingable<Group> lastSelectedGroupingable) {
        // The cast assumes the groupingable is a Group; any other type throws ClassCastException.
        getLocatorController().getModel().getInstanceState().setLastSelectedGroup((Group) lastSelectedGroupingable);
    }

}
