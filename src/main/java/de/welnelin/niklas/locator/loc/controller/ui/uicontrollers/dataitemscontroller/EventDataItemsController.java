/*
 * Adapts the generic data-items list to events as a list without editing entry points. Fast
 * scrolling is turned off, the add item is hidden, addDataItemOnClick is not overridden, and both
 * touch actions are disabled. Rows are built by EventDataItemViewBuilder. The only grouping
 * accepted by createListDataItemViewBuilder is EMPTY, for which no nested builder is returned. The
 * caption is supplied by the creator, and the class is not final.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.View;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.EventDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.Event;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * {@link AbstractDataItemsController} implementation for {@link Event} items.
 */
public class EventDataItemsController extends AbstractDataItemsController<Event> {

    /**
     * Creates a new {@link EventDataItemsController} with the given parameters.
     * 
     * @param parentFragmentController the parent {@link AbstractFragmentController}. Must not be
     *        {@code null}.
     * @param outerScrollView the outer scroll view. Must not be {@code null}.
     * @param captionAsString the caption string. May be {@code null}.
     */
    public EventDataItemsController(AbstractFragmentController parentFragmentController,
                                    ScrollView outerScrollView, String captionAsString) {
        // Unlike the other controllers here, the caption comes from the caller and may be null.
        super(parentFragmentController, outerScrollView, captionAsString);
    }

    @Override
    protected void performInitializeViews() {
        super.performInitializeViews();
        getDataItemsList().setFastScrollEnabled(false);
        // GONE, unlike INVISIBLE, also frees the layout space the add item would take up.
        getAddDataItem().setVisibility(View.GONE);
    }

    @Override
    protected String getDataItemsDescriptionText() {
        return LocalizedStrings.getLocalizedString(R.string.EventDataItemsController_0);
    }

    @Override
    public Grouping[] getAvailableGroupings() {
        // Any constant returned here other than EMPTY would make createListDataItemViewBuilder
        // throw.
        return Event.AvailableGroupings.values();
    }

    @Override
    public DataItemViewBuilder<Event> createGroupDataItemViewBuilder() {
        return new EventDataItemViewBuilder(getLocatorController());
    }

    @Override
    public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
        DataItemViewBuilder<? extends Listable<?>> dataItemViewBuilder;

        // EMPTY is the only accepted grouping and yields null, meaning no nested list builder;
        // every other grouping throws IllegalStateException.
        if (grouping == Event.AvailableGroupings.EMPTY) {
            dataItemViewBuilder = null;
        } else {
            throw new IllegalStateException();
        }

        return dataItemViewBuilder;
    }

    @Override
    protected TouchActions getTouchActions() {
        // Both overrides return false, so neither the left nor the right action from
        // StandardTouchActions is available on event rows.
        return new StandardTouchActions(this) {
            @Override
            public boolean isRightActionEnabled() {
                return false;
            }

            @Override
            public boolean isLeftActionEnabled() {
                return false;
            }
        };
    }

}
