/*
 * Shows the messages of one conversation as a read-only list built on AbstractDataItemsController.
 * setConversation must be called before performRequestDataFromModel, because the caption is built
 * from the conversation's toString. performInitializeViews removes list styling and hides the add
 * and remove-all buttons. getTouchActions disables both row actions, so messages can only be
 * viewed. Each message row is built by MessageDataItemViewBuilder, and the EMPTY grouping is the
 * only one with a nested list builder, which is null.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.View;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.MessageDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * A dataitemscontroller that manages {@link Message}s. This controller will not allow to modify the list
 * items.
 * 
 */
public final class MessageDataItemsController extends AbstractDataItemsController<Message> {

  /**
   * Conversation whose messages are listed; it is null until setConversation is called and is read
   * only when the caption is built.
   */
  private Conversation conversation;

  public void setConversation(Conversation conversation) {
    this.conversation = conversation;
  }

  public MessageDataItemsController(AbstractFragmentController parentFragmentController, ScrollView parentScrollView) {
    super(parentFragmentController, parentScrollView, null);
  }

  @Override
  protected void performInitializeViews() {
    super.performInitializeViews();

    // Fast scroll, the selection highlight (made transparent) and the row dividers are all turned
    // off, so rows appear as plain messages with no selection feedback.
    getDataItemsList().setFastScrollEnabled(false);
    getDataItemsList().setSelector(android.R.color.transparent);
    getDataItemsList().setDivider(null);

    // Both buttons are hidden because this controller gives no way to add or remove messages.
    getAddDataItem().setVisibility(View.GONE);
    getRemoveAllDataItems().setVisibility(View.GONE);
  }

  @Override
  protected String getDataItemsDescriptionText() {
    return LocalizedStrings.getLocalizedString(R.string.MessageDataItemsController_1);
  }

  @Override
  public void performRequestDataFromModel() {
    super.performRequestDataFromModel();

    // The caption is shown as the localized prefix, then the conversation's text, then a colon; if
    // setConversation was not called first, conversation.toString() throws NullPointerException
    // here.
    getCaption().setVisibility(View.VISIBLE);
    getCaption().setText(
        LocalizedStrings.getLocalizedString(R.string.MessageDataItemsController_0) + conversation.toString() + ":");
  }

  @Override
  protected TouchActions getTouchActions() {
    // Left and right actions both report disabled, so no touch gesture on a message row triggers
    // either one; all other StandardTouchActions behaviour is inherited unchanged.
    return new StandardTouchActions(this) {

      @Override
      public boolean isLeftActionEnabled() {
        return false;
      }

      @Override
      public boolean isRightActionEnabled() {
        return false;
      }
    };
  }

  @Override
  public Grouping[] getAvailableGroupings() {
    return Message.AvailableGroupings.values();
  }

  @Override
  public DataItemViewBuilder<Message> createGroupDataItemViewBuilder() {
    return new MessageDataItemViewBuilder(getLocatorController());
  }

  @Override
  public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
    // EMPTY is the only grouping handled and yields no nested list builder (null); any other
    // grouping value ends in IllegalStateException.
    if (grouping == Message.AvailableGroupings.EMPTY) {
      return null;
    }

    throw new IllegalStateException();
  }

}
