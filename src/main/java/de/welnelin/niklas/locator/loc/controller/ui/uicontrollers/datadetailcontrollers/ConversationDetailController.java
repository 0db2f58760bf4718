/*
 * Shows one conversation for viewing and editing. performInitializeViews looks up the views and
 * embeds two inner controllers, one for remote information and one for the member list.
 * performRequestDataFromModel then copies the conversation into those views and controllers, so
 * setConversation must have been called first, because that method uses the conversation without a
 * null check. The subject field is bound through setListenerForUpdateData, and
 * performRefreshModelWithRemainingDataChanges writes its text back. Whether the conversation is
 * remote, judged against the model's own connection data, decides what stays editable, and the
 * show-messages button depends on the members having connection data.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.StandardRemoteInformationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsAddAndRemovableController;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * The Class ConversationDetailController.
 * 
 */
public final class ConversationDetailController extends AbstractFlatFragmentController
{

    /** The thumbnail. */
    private ImageButton thumbnail;

    /** The standard remote information. */
    private StandardRemoteInformationController standardRemoteInformation;

    /** The standard remote information frame. */
    private FrameLayout standardRemoteInformationFrame;

    /** The subcaption. */
    private TextView subcaption;

    /** The conversation. */
    private Conversation conversation;

    /** The subject. */
    private EditText subject;

    /** The members. */
    private ContactDataItemsAddAndRemovableController members;

    /** The show messages. */
    private Button showMessages;

    /** The show send status. */
    private Button showSendStatus;

    /** The scroll view. */
    private ScrollView scrollView;

    /**
     * Sets the conversation.
     * 
     * @param conversation
     *            the new conversation
     */
    public void setConversation(final Conversation conversation)
    {
        // Only stores the reference; the views show the new conversation after
        // performRequestDataFromModel next runs.
        this.conversation = conversation;
    }

    /**
     * Gets the members.
     * 
     * @return the members
     */
    public ContactDataItemsAddAndRemovableController getMembers()
    {
        // Returns the embedded member-list controller, which is null until performInitializeViews
        // has created it.
        return members;
    }

    /**
     * Instantiates a new conversation detail controller.
     */
    public ConversationDetailController()
    {
        // Hands the layout resource and the localized title to the base controller.
        super(R.layout.conversation_detail_view, LocalizedStrings.getLocalizedString(R.string.ConversationDetailController_0));
    }

    @Override
    public void navigateUp()
    {
        getLocatorController().showInformation(DataItemTypes.CONVERSATIONS);
    }

    @Override
    protected void performInitializeViews()
    {
        scrollView = (ScrollView) getView().findViewById(R.id.conversation_scrollView);
        subcaption = (TextView) getView().findViewById(R.id.conversation_subcaption);
        standardRemoteInformationFrame = (FrameLayout) getView().findViewById(R.id.conversation_standardRemoteInformationFrame);
        // The remote-information controller is created and placed in its frame here; it receives
        // the conversation later, in performRequestDataFromModel.
        standardRemoteInformation = new StandardRemoteInformationController(this);
        addInnerFragment(R.id.conversation_standardRemoteInformationFrame, standardRemoteInformation);
        thumbnail = (ImageButton) getView().findViewById(R.id.conversation_thumbnail);
        subject = (EditText) getView().findViewById(R.id.conversation_subject);
        // The member list is given the page's scroll view and a localized caption, and is then
        // embedded as an inner fragment.
        members = new ContactDataItemsAddAndRemovableController(this, scrollView, LocalizedStrings.getLocalizedString(R.string.ConversationDetailController_1));
        addInnerFragment(R.id.conversation_membersFrame, members);
        showMessages = (Button) getView().findViewById(R.id.conversation_showMessages);
        showSendStatus = (Button) getView().findViewById(R.id.messages_showSendStatus);
        // Only the subject is bound for updates, matching the single field written back in
        // performRefreshModelWithRemainingDataChanges.
        setListenerForUpdateData(subject);
        setShowMessagesOnClickListener();
    }

    /**
     * Sets the listener for showing message details.
     */
    private void setShowMessagesOnClickListener()
    {
        showMessages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Reads the conversation field when the click happens, so it opens whatever
                // conversation is set at that moment, not the one set when the listener was
                // attached.
                getLocatorController().showMessagesDetail(conversation);
            }
        });
    }

    @Override
    public void performRequestDataFromModel()
    {
        // The listeners are attached again on every refresh because they take the current
        // conversation as an argument; if they were set only at initialization they would keep an
        // older or null reference.
        setThumbnailOnClickListener(thumbnail, conversation);
        setThumbnailOnLongClickListener(thumbnail, conversation);
        setShowSendStatusOnClickListener(showSendStatus, conversation);
        standardRemoteInformation.setRemoteInformationable(conversation);
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(conversation, getLocatorController(), R.drawable.conversation));
        subject.setText(conversation.getSubject());
        members.setDataItems(conversation.getMembers());
        // The member list learns whether the conversation is remote, using the same test as
        // setEnabledDependOnIsRemote.
        members.setRemoteInformationableIsRemote(conversation.isRemote(getLocatorController().getModel().getOwnConnectionData()));
        setEnabledDependOnIsRemote();
        setStandardRemoteInformationVisibility(conversation, subcaption, standardRemoteInformationFrame);
        setShowMessagesEnabledDependOnLinkedContacts();
        setSendStatusVisibility(conversation, showSendStatus);
    }

    /**
     * Sets the enabled state of some views depend if the conversation is
     * remote.
     */
    private void setEnabledDependOnIsRemote()
    {
        // A conversation counts as local when isRemote returns false for the own connection data.
        // Only then can the user change the thumbnail and the subject.
        if (!conversation.isRemote(getLocatorController().getModel().getOwnConnectionData()))
        {
            thumbnail.setEnabled(true);
            subject.setEnabled(true);
        }
        else
        {
            thumbnail.setEnabled(false);
            subject.setEnabled(false);
        }
    }

    /**
     * Sets the enabled state of show messages button, depend on if the
     * conversation has linked contacts.
     */
    private void setShowMessagesEnabledDependOnLinkedContacts()
    {
        // For example, members that yield an empty connection-data collection disable the button,
        // and one entry or more enables it.
        if (conversation.getMembers().getConnectionDatas().isEmpty())
        {
            showMessages.setEnabled(false);
        }
        else
        {
            showMessages.setEnabled(true);
        }
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges()
    {
        // Copies the current subject text into the conversation; an empty field stores an empty
        // subject.
        conversation.setSubject(subject.getText().toString());
    }
}
