/*
 * Adapts the generic data-items list to conversations. The add and remove-all items get
 * conversation texts, and the add item gets a conversation icon. Clicking add opens the
 * add-conversation screen. One view builder is supplied for conversation rows and another for what
 * appears under a row for the chosen grouping. Every grouping offered by getAvailableGroupings
 * must have a branch in createListDataItemViewBuilder. The selected conversation is read from and
 * written back to the model's instance state through the two last-selected methods.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.ContactDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.ConversationDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * {@link AbstractDataItemsController} implementation for {@link Conversation} items.
 */
public final class ConversationDataItemsController extends AbstractDataItemsController<Conversation> {

    /**
     * Creates a new {@link ConversationDataItemsController} with the given parameters.
     * 
     * @param parentFragmentController the parent {@link AbstractFragmentController}. Must not be
     *        {@code null}.
     * @param outerScrollView the outer scroll view. Must not be {@code null}.
     */
    public ConversationDataItemsController(AbstractFragmentController parentFragmentController,
                                           ScrollView outerScrollView) {
        // No caption is forwarded: the superclass receives null here, whereas
        // EventDataItemsController passes one through from its caller.
        super(parentFragmentController, outerScrollView, null);
    }

    @Override
    protected void performInitializeViews() {
        // The superclass setup runs first, so the text and icon set below are applied after
        // whatever it configures.
        super.performInitializeViews();
        getAddDataItem().setText(
            LocalizedStrings.getLocalizedString(R.string.ConversationDataItemsController_0));
        // The arguments are the left, top, right and bottom drawable resources, and 0 means none,
        // so only a left icon is shown.
        getAddDataItem().setCompoundDrawablesWithIntrinsicBounds(R.drawable.conversation, 0, 0, 0);
        getRemoveAllDataItems().setText(
            LocalizedStrings.getLocalizedString(R.string.ConversationDataItemsController_1));
    }

    @Override
    protected String getDataItemsDescriptionText() {
        return LocalizedStrings.getLocalizedString(R.string.ConversationDataItemsController_2);
    }

    @Override
    protected void addDataItemOnClick() {
        getLocatorController().showAddConversation();
    }

    @Override
    public Grouping[] getAvailableGroupings() {
        // Each constant returned here must be handled by createListDataItemViewBuilder, or
        // choosing it raises IllegalStateException.
        return Conversation.AvailableGroupings.values();
    }

    @Override
    public DataItemViewBuilder<Conversation> createGroupDataItemViewBuilder() {
        return new ConversationDataItemViewBuilder(getLocatorController());
    }

    @Override
    public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
        DataItemViewBuilder<? extends Listable<?>> dataItemViewBuilder;

        // Identity comparison is enough because the groupings are enum constants.
        if (grouping == Conversation.AvailableGroupings.EMPTY) {
            // EMPTY has no nested list, so null is returned instead of a builder, and callers must
            // accept null.
            dataItemViewBuilder = null;
        } else if (grouping == Conversation.AvailableGroupings.MEMBERS) {
            // For MEMBERS the nested items are built with the contact view builder.
            dataItemViewBuilder = new ContactDataItemViewBuilder(getLocatorController());
        } else {
            // Any grouping not belonging to Conversation.AvailableGroupings, such as one from
            // another item type, ends here.
            throw new IllegalStateException();
        }

        return dataItemViewBuilder;
    }

    @Override
    protected TouchActions getTouchActions() {
        return new StandardTouchActions(this) {
            // Only the left touch action is disabled; the right one keeps its StandardTouchActions
            // behaviour.
            @Override
            public boolean isLeftActionEnabled() {
                return false;
            }
        };
    }

    @Override
    protected Groupingable<Conversation> getLastSelectedGroupingable() {
        return getLocatorController().getModel().getInstanceState().getLastSelectedConversation();
    }

    @Override
    protected void setLastSelectedGroupingableToModel(Groupingable<Conversation> lastSelectedGroupingable) {
        // The cast assumes the passed groupingable is a Conversation; any other type would fail
        // with ClassCastException.
        getLocatorController().getModel().getInstanceState().setLastSelectedConversation(
            (Conversation) lastSelectedGroupingable);
    }

}
