/*
 * Shows one group for editing: its thumbnail, name, description and members.
 * performInitializeViews looks up the views, embeds the member-list controller and binds the two
 * text fields through setListenerForUpdateData. performRequestDataFromModel loads the group set by
 * setGroup into them, so that setter must come first. performRefreshModelWithRemainingDataChanges
 * writes the name and description back. Unlike the conversation and emergency-call views, nothing
 * here depends on whether the item is remote.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsAddAndRemovableController;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * The Class GroupDetailController.
 * 
 */
public final class GroupDetailController extends AbstractFlatFragmentController
{

    /** The thumbnail. */
    private ImageButton thumbnail;

    /** The group. */
    private Group group;

    /** The members. */
    private ContactDataItemsAddAndRemovableController members;

    /** The name. */
    private EditText name;

    /** The description. */
    private EditText description;

    /** The scroll view. */
    private ScrollView scrollView;

    /**
     * Sets the group.
     * 
     * @param group
     *            the new group
     */
    public void setGroup(final Group group)
    {
        // Only stores the reference; the views update when performRequestDataFromModel next runs.
        this.group = group;
    }

    /**
     * Gets the members.
     * 
     * @return the members
     */
    public ContactDataItemsAddAndRemovableController getMembers()
    {
        // Returns the embedded member-list controller, which stays null until
        // performInitializeViews runs.
        return members;
    }

    /**
     * Instantiates a new group detail controller.
     */
    public GroupDetailController()
    {
        super(R.layout.group_detail_view, LocalizedStrings.getLocalizedString(R.string.GroupDetailController_0));
    }

    @Override
    public void navigateUp()
    {
        getLocatorController().showInformation(DataItemTypes.GROUPS);
    }

    @Override
    protected void performInitializeViews()
    {
        scrollView = (ScrollView) getView().findViewById(R.id.group_scrollView);
        thumbnail = (ImageButton) getView().findViewById(R.id.group_thumbnail);
        name = (EditText) getView().findViewById(R.id.group_name);
        description = (EditText) getView().findViewById(R.id.group_description);
        members = new ContactDataItemsAddAndRemovableController(this, scrollView, LocalizedStrings.getLocalizedString(R.string.GroupDetailController_1));
        addInnerFragment(R.id.group_membersFrame, members);
        // Both bound fields are exactly the ones written back in
        // performRefreshModelWithRemainingDataChanges.
        setListenerForUpdateData(name);
        setListenerForUpdateData(description);
    }

    @Override
    public void performRequestDataFromModel()
    {
        // The thumbnail listeners are attached again on each refresh so that they receive the
        // group currently set.
        setThumbnailOnClickListener(thumbnail, group);
        setThumbnailOnLongClickListener(thumbnail, group);
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(group, getLocatorController(), R.drawable.group));
        name.setText(group.getName());
        description.setText(group.getDescription());
        // Passes the group's members to the list; the thumbnail and text fields are never disabled
        // here.
        members.setDataItems(group.getMembers());
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges()
    {
        // Copies both text fields into the group; an empty field stores an empty name or
        // description.
        group.setName(name.getText().toString());
        group.setDescription(description.getText().toString());
    }
}
