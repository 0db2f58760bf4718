package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.AbstractDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ConversationDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.EmergencyCallDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.GroupDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.NotificationZoneDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.PlaceDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Controller for the view showing informations about locatees and other
 * things. Hosts the controllers representing the different types.
 * 
 */
public class InformationController extends AbstractFlatFragmentController {

	/**
	 * Setter for attribute.
	 * 
	 * @param pDataItemType
	 *            New value
	 */
	public void setDataItemType(final DataItemTypes pDataItemType) {
		this.dataItemType = pDataItemType;
	}

	/**
	 * Getter for attribute.
	 * 
	 * @return Current value
	 */
	public DataItemTypes getDataItemType() {
		return this.dataItemType;
	}

	/**
	 * Constructor.
	 */
	public InformationController() {
		super(R.layout.information_view,
				LocalizedStrings
						.getLocalizedString(R.string.InformationController_0));
	}

	/* Views */
	private Spinner dataItemsChooser;

	/* Other attributes */
	private DataItemTypes dataItemType;

	@Override
	protected void performInitializeViews() {
		this.dataItemsChooser = (Spinner) getView().findViewById(
				R.id.information_dataItemsChooser);

		setDataItemsChooserAdapter();
		setDataItemsChooserOnItemSelectedListener();
	}

	/**
	 * Sets the adapter of the dataItemsChooser.
	 */
	private void setDataItemsChooserAdapter() {

		final DisplayableAdapter adapter = new DisplayableAdapter(
				getLocatorController(), DataItemTypes.values(), true);
		this.dataItemsChooser.setAdapter(adapter);
	}

	/**
	 * Sets the OnItemSelectedListener of the dataItemsChooser.
	 */
	private void setDataItemsChooserOnItemSelectedListener() {

		this.dataItemsChooser
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {

						// Selections that arrive while an update is in progress are ignored, so
						// setting the spinner during a refresh does not start another rebuild.
						if (!isUpdateInProgress()) {
							// Spinner positions map straight onto DataItemTypes.values(), because
							// the adapter was built from that same array in declaration order.
							// Changing the adapter's item order breaks this mapping.
							InformationController.this.dataItemType = DataItemTypes
									.values()[InformationController.this.dataItemsChooser
									.getSelectedItemPosition()];
							updateData();
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
						// Nothing;
					}
				});
	}

	@Override
	public void performRequestDataFromModel() {

		// When no type has been chosen yet, as on first display, contacts are shown.
		if (this.dataItemType == null) {
			this.dataItemType = DataItemTypes.CONTACTS;
		}

		updateDataItems();
	}

	/**
	 * Builds the DataItemsController matching to the current DataItemsType.
	 */
	private void updateDataItems() {

		setTitle(this.dataItemType.toString());
		// Keeps the chooser in step with dataItemType. This relies on the ordinal being equal to
		// the adapter position.
		this.dataItemsChooser.setSelection(this.dataItemType.ordinal());

		// Determining on which DataItemType the current subcontroller is based
		AbstractDataItemsController dataItems;
		// Each case builds a new subcontroller and fills it from the matching model list. Adding a
		// DataItemTypes constant needs a case here.
		switch (this.dataItemType) {
		case CONTACTS:
			dataItems = new ContactDataItemsController(this, null, null);
			dataItems.setDataItems(getLocatorController().getModel()
					.getLocalContacts());
			break;
		case GROUPS:
			dataItems = new GroupDataItemsController(this, null);
			dataItems.setDataItems(getLocatorController().getModel()
					.getGroups());
			break;
		case NOTIFICATIONZONES:
			dataItems = new NotificationZoneDataItemsController(this, null);
			dataItems.setDataItems(getLocatorController().getModel()
					.getNotificationZones());
			break;
		case CONVERSATIONS:
			dataItems = new ConversationDataItemsController(this, null);
			dataItems.setDataItems(getLocatorController().getModel()
					.getConversations());
			break;
		case PLACES:
			dataItems = new PlaceDataItemsController(this, null);
			dataItems.setDataItems(getLocatorController().getModel()
					.getPlaces());
			break;
		case EMERGENCYCALLS:
			dataItems = new EmergencyCallDataItemsController(this, null);
			dataItems.setDataItems(getLocatorController().getModel()
					.getEmergencyCalls());
			break;
		default:
			// Reached only for a DataItemTypes constant that has no case above.
			throw new IllegalStateException();
		}

		// The new subcontroller is marked as updating while it is added to the frame, and the
		// flag is cleared right after. Added before this screen's children have started, it loads
		// when they start, and that first load clears the flag.
		dataItems.setUpdateInProgress(true);
		addInnerFragment(R.id.information_dataItemsFrame, dataItems, true);
		dataItems.setUpdateInProgress(!dataItems.areViewsInitialized());
	}
}
