/*
 * Shows the messages of one conversation and lets the user write and send a new one, with emoji
 * picked from a popup if wanted. performInitializeViews embeds a message list fragment, binds the
 * input, send and emoji toggle views, and wires the popup listeners, which all act on the shared
 * newMessage field. On send, pending edits are written to the model and a Message is built from
 * the typed text. It is added to the conversation and handed to the remote action sender, and the
 * list is then refilled through requestDataFromModel. The conversation must be set through
 * setConversation before data is requested or the user navigates up.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.MessageDataItemsController;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

public final class MessagesDetailController extends AbstractFlatFragmentController {

    /**
     * Inner list fragment that shows the conversation's messages; it is refilled on every
     * performRequestDataFromModel.
     */
    private MessageDataItemsController messages;
    private EmojiconEditText newMessage;
    private ImageButton send;
    private ToggleButton showEmojicons;
    /**
     * Read by navigateUp, the send path and performRequestDataFromModel, so it has to be set
     * before any of them run.
     */
    private Conversation conversation;
    /**
     * Emoji picker whose listeners write into newMessage; it is dismissed whenever the soft
     * keyboard closes.
     */
    private EmojiconsPopup emojiconsPopup;

    // CONSTRUCTORS
    public MessagesDetailController() {
        super(R.layout.messages_detail_view,
                LocalizedStrings.getLocalizedString(R.string.MessagesDetailController_0));
    }

    // METHODS
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void navigateUp() {
        // Returns to the detail screen of the same conversation rather than to a general list.
        this.getLocatorController().showConversationDetailExplicit(conversation);
    }

    @Override
    protected void performInitializeViews() {
        // The inner list gets its items and conversation later, in performRequestDataFromModel.
        messages = new MessageDataItemsController(this, null);
        addInnerFragment(R.id.messages_messagesFrame, messages);

        showEmojicons = (ToggleButton) getView().findViewById(R.id.messages_showEmojicons);
        newMessage = (EmojiconEditText) getView().findViewById(R.id.messages_newMessage);
        send = (ImageButton) getView().findViewById(R.id.messages_send);

        // Created before the listener setters below, which all use the popup.
        emojiconsPopup = new EmojiconsPopup(getView().getRootView(), getLocatorController());
        emojiconsPopup.setSizeForSoftKeyboard();

        setShowEmojiconsOnClickListener();
        setEmojiconsPopupOnEmojiconClickedListener();
        setEmojiconsPopupOnBackspaceClickedListener();
        setEmojiconsPopupOnSoftKeyboardOpenCloseListener();

        setSendOnClickListener(send);
    }

    protected void setShowEmojiconsOnClickListener() {
        showEmojicons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle's checked state drives the popup: checked shows it at the bottom,
                // unchecked dismisses it.
                if (showEmojicons.isChecked()) {
                    emojiconsPopup.showAtBottom();
                } else {
                    emojiconsPopup.dismiss();
                }
            }
        });
    }

    private void setEmojiconsPopupOnEmojiconClickedListener() {
        emojiconsPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Adds the emoji at the end of the text, not at the cursor position.
                newMessage.append(emojicon.getEmoji());
            }
        });
    }

    private void setEmojiconsPopupOnBackspaceClickedListener() {
        emojiconsPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Builds a key-down DEL event flagged as coming from the soft keyboard, so the
                // edit text deletes a character the way a keyboard backspace does.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                newMessage.dispatchKeyEvent(event);
            }
        });
    }

    private void setEmojiconsPopupOnSoftKeyboardOpenCloseListener() {
        emojiconsPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // The emoji toggle is only visible while the soft keyboard is open.
                showEmojicons.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardClose() {
                // Unchecks, hides and dismisses together so the toggle does not stay checked after
                // the popup is gone.
                showEmojicons.setChecked(false);
                showEmojicons.setVisibility(View.GONE);
                emojiconsPopup.dismiss();
            }
        });
    }

    protected void setSendOnClickListener(final ImageButton send) {
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input only shows a short toast; nothing is added or sent.
                if (newMessage.getText().length() == 0) {
                    AndroidUtils.showLocatorToast(getLocatorController(),
                            LocalizedStrings.getLocalizedString(R.string.MessagesDetailController_1), Toast.LENGTH_SHORT);
                } else {
                    getLocatorController().getTrackingController().trackEvent("Benutzer sendet Nachricht");

                    // Writes pending UI edits into the model before the conversation is changed
                    // and sent.
                    refreshModelWithRemainingDataChanges();

                    Message message = buildMessageFromNewMessage();

                    // The message is added before sending, so the conversation passed to a full
                    // send already contains it.
                    conversation.addMessage(message);

                    sendConversationOrMessage(message);

                    // Re-reads the conversation so the list shows the new message.
                    requestDataFromModel();

                    AndroidUtils.hideSoftInput(getLocatorController(), newMessage);
                }

            }
        });
    }

    /**
     * Copies the typed text into a new Message, fills its remote information from the model, and
     * clears the input field as a side effect, so it must run only once per send.
     */
    private Message buildMessageFromNewMessage() {
        Message message = new Message();
        message.setContent(newMessage.getText().toString());

        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(message, this.getLocatorController()
                .getModel());

        // Clearing comes after the content was read; in the reverse order the message would be
        // empty.
        newMessage.setText(null);

        return message;
    }

    /**
     * The whole conversation is sent only when it is not remote for the own connection data and
     * its message-independent state code differs from the last one recorded, or none is recorded
     * yet. A new local conversation has no recorded code and goes out in full; a later message
     * with an unchanged code goes out alone. Remote conversations always send only the message.
     */
    private void sendConversationOrMessage(Message message) {
        boolean sendConversation = false;
        Integer lastStateCodeConversationsWithoutMessages =
                conversation.getLastStateCodesByStateCodeType().get(
                        Conversation.ConversationStateCodeType.CONVERSATION_WITHOUTMESSAGES_STATECODE);
        if (!conversation.isRemote(getLocatorController().getModel().getOwnConnectionData())
                && (lastStateCodeConversationsWithoutMessages == null || !lastStateCodeConversationsWithoutMessages
                        .equals(conversation.getStateCodeConversationWithoutMessages()))) {
            sendConversation = true;
        }

        ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = null;
        if (sendConversation) {
            // Both branches address the connection data of all conversation members.
            remoteSendPackages =
                    this.getLocatorController().getNetworkController().getRemoteActionSender()
                            .sendConversation(conversation, conversation.getMembers().getConnectionDatas());

        } else {
            remoteSendPackages = this.getLocatorController().getNetworkController().getRemoteActionSender()
                    .sendMessage(conversation.getID(), message, conversation.getMembers().getConnectionDatas());
        }

        // The conversation keeps the packages only after a full send, while the message keeps them
        // in both cases.
        if (sendConversation) {
            conversation.setLastRemoteSendPackages(remoteSendPackages);
        }

        message.setLastRemoteSendPackages(remoteSendPackages);

        // Records the current state code as sent, so the next message to an unchanged conversation
        // takes the message-only path.
        conversation.getLastStateCodesByStateCodeType().put(
                Conversation.ConversationStateCodeType.CONVERSATION_WITHOUTMESSAGES_STATECODE,
                conversation.getStateCodeConversationWithoutMessages());
    }

    @Override
    public void performRequestDataFromModel() {
        // Items are given to the inner list before the conversation.
        messages.setDataItems(conversation.getMessages());

        messages.setConversation(conversation);
    }

}
