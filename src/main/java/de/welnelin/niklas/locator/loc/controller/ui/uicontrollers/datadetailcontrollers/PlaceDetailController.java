/*
 * Edits a place (title, description, type, location and assigned contacts) and sends it to those
 * contacts. performInitializeViews binds the widgets and embeds a remote-information panel, a
 * location fragment and a contact list. performRequestDataFromModel loads the place into them and
 * switches between an editable view for own places and a read-only one for remote places.
 * performRefreshModelWithRemainingDataChanges copies edits back, and the send button writes edits,
 * sends and then reloads the view. The place must be set with setPlace before data is requested.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.LocationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.StandardRemoteInformationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsAddAndRemovableController;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.enums.PlaceTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public final class PlaceDetailController extends AbstractFlatFragmentController {

    private ScrollView scrollView;

    private TextView subcaption;
    private FrameLayout standardRemoteInformationFrame;
    /**
     * Inner fragment for the place's remote information; the visibility of its frame is set again
     * on every load.
     */
    private StandardRemoteInformationController standardRemoteInformation;
    private ImageButton thumbnail;
    private EditText title;
    private EditText description;
    /**
     * Filled with PlaceTypes in declaration order, so spinner positions equal enum ordinals.
     */
    private Spinner type;

    private LocationController location;
    private ContactDataItemsAddAndRemovableController assignedContacts;
    private Button send;
    private Button showSendStatus;

    private Place place;

    public PlaceDetailController() {
        super(R.layout.place_detail_view, LocalizedStrings.getLocalizedString(R.string.PlaceDetailController_0));
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    /**
     * null until performInitializeViews has run.
     */
    public ContactDataItemsAddAndRemovableController getAssignedContacts() {
        return assignedContacts;
    }

    @Override
    public void navigateUp() {
        // Goes back to the list of all places.
        this.getLocatorController().showInformation(DataItemTypes.PLACES);
    }

    @Override
    protected void performInitializeViews() {
        scrollView = (ScrollView) getView().findViewById(R.id.place_scrollView);

        subcaption = (TextView) getView().findViewById(R.id.place_subcaption);
        standardRemoteInformationFrame = (FrameLayout) getView().findViewById(R.id.place_standardRemoteInformationFrame);
        standardRemoteInformation = new StandardRemoteInformationController(this);
        addInnerFragment(R.id.place_standardRemoteInformationFrame, standardRemoteInformation);

        thumbnail = (ImageButton) getView().findViewById(R.id.place_thumbnail);
        title = (EditText) getView().findViewById(R.id.place_title);
        description = (EditText) getView().findViewById(R.id.place_description);
        type = (Spinner) getView().findViewById(R.id.place_type);

        location = new LocationController(this, true);
        addInnerFragment(R.id.place_locationFrame, location);

        // Receives scrollView, which is why the scroll view is bound first.
        assignedContacts = new ContactDataItemsAddAndRemovableController(this, scrollView,
                LocalizedStrings.getLocalizedString(R.string.PlaceDetailController_1));
        addInnerFragment(R.id.place_assignedcontactsFrame, assignedContacts);

        send = (Button) getView().findViewById(R.id.place_send);
        showSendStatus = (Button) getView().findViewById(R.id.place_showSendStatus);

        setListenerForUpdateData(title);

        setListenerForUpdateData(description);

        setListenerForUpdateData(type);

        setTypeAdapter();

        setSendOnClickListener();
    }

    private void setTypeAdapter() {
        // Loading by ordinal and saving by position both rely on the adapter holding
        // PlaceTypes.values() in this order.
        DisplayableAdapter typeAdapter = new DisplayableAdapter(getLocatorController(), PlaceTypes.values());
        type.setAdapter(typeAdapter);
    }

    private void setSendOnClickListener() {
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes unsaved edits into the place so the sent data matches what the user sees.
                refreshModelWithRemainingDataChanges();

                // Recipients are the connection data of the contacts assigned to the place.
                ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = getLocatorController()
                        .getNetworkController()
                        .getRemoteActionSender()
                        .sendPlace(place, place.getAssignedContacts().getConnectionDatas());

                // Stored before the reload below, so the reloaded view reflects this send.
                place.setLastRemoteSendPackages(remoteSendPackages);

                requestDataFromModel();

                // Scrolls to the status button so the outcome of the send is in view.
                scrollToView(scrollView, showSendStatus);

            }
        });
    }

    @Override
    public void performRequestDataFromModel() {
        // Listeners are set again on each load since they take the current place.
        setThumbnailOnClickListener(thumbnail, place);
        setThumbnailOnLongClickListener(thumbnail, place);

        setShowSendStatusOnClickListener(showSendStatus, place);

        standardRemoteInformation.setRemoteInformationable(place);

        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(place, getLocatorController(),
                R.drawable.place));
        title.setText(place.getTitle());
        description.setText(place.getDescription());
        // The ordinal selects the matching spinner row because the adapter lists every PlaceTypes
        // value in order.
        type.setSelection(place.getType().ordinal());

        location.setOnMapLocateable(place);

        assignedContacts.setDataItems(place.getAssignedContacts());
        // Tells the contact list whether the place is remote, judged against the own connection
        // data.
        assignedContacts.setRemoteInformationableIsRemote(place.isRemote(getLocatorController().getModel()
                .getOwnConnectionData()));

        // Runs after the fields are filled and only changes enabled state and the send button.
        setEnabledVisibleDependOnIsRemote();

        setStandardRemoteInformationVisibility(place, subcaption, standardRemoteInformationFrame);

        setSendEnabledStateDependOnLinkedContacts(place.getAssignedContacts(), send);

        setSendStatusVisibility(place, showSendStatus);
    }

    /**
     * A place that is not remote for the own connection data stays editable and can be sent; a
     * remote place has thumbnail, title, description and type disabled and its send button removed
     * from the layout.
     */
    private void setEnabledVisibleDependOnIsRemote() {
        if (!place.isRemote(getLocatorController().getModel().getOwnConnectionData())) {
            thumbnail.setEnabled(true);
            title.setEnabled(true);
            description.setEnabled(true);
            type.setEnabled(true);

            send.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setEnabled(false);
            title.setEnabled(false);
            description.setEnabled(false);
            type.setEnabled(false);

            send.setVisibility(View.GONE);
        }

    }

    @Override
    public void performRefreshModelWithRemainingDataChanges() {
        place.setTitle(title.getText().toString());
        place.setDescription(description.getText().toString());
        // Maps the selected spinner position back to the enum constant at the same index.
        place.setType(PlaceTypes.values()[type.getSelectedItemPosition()]);
    }

}
