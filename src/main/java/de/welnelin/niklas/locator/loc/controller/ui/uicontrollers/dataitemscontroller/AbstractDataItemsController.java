/*
 * Shows a list of data items of one type in an expandable list, with a caption, a spinner for
 * choosing how the items are grouped, an image and description shown when the list is empty, and
 * add and remove-all buttons. performInitializeViews looks up the widgets of the dataitems_view
 * layout and wires their listeners. performRequestDataFromModel then installs the touch listener,
 * builds an adapter from dataItems and the chosen grouping, scrolls back to the last selected item
 * and updates the empty-state views. performRefreshModelWithRemainingDataChanges hands the topmost
 * visible item to a hook, and subclasses supply the groupings, view builders and other hooks.
 * setDataItems must be called before data is requested, because the adapter, the selection and the
 * empty check all read dataItems.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractInnerFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.DataItemsListOnTouchListener;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

/**
 * G is the item type shown as a group row; items are kept in a ReplacingListOrderedSet so that a
 * position in the set can be used as a group position in the list.
 */
public abstract class AbstractDataItemsController<G extends Groupingable<G>> extends AbstractInnerFragmentController {
	/**
	 * Handed to a new DataItemsListOnTouchListener on every data request, together with the
	 * current touch actions.
	 */
	private final ScrollView outerScrollView;
	/**
	 * Never null, since the constructor turns null into an empty string; empty means the caption
	 * comes from performGetFixCaptionText.
	 */
	private final String captionAsString;

	private TextView caption;
	/**
	 * Null until setDataItems is called, and read by the adapter, the empty-state check,
	 * remove-all and the selection restore.
	 */
	private ReplacingListOrderedSet<G> dataItems;
	private ExpandableListView dataItemsList;
	private Spinner groupChooser;
	private ImageView dataItemsImage;
	private TextView dataItemsDescription;

	/**
	 * Loaded once and shared by the image and the description, so both views always run the same
	 * animation instance.
	 */
	private Animation dataItemsDescriptionAnimation;

	private Button addDataItem;
	private Button removeAllDataItems;

	public TextView getCaption() {
		return this.caption;
	}

	public ReplacingListOrderedSet<G> getDataItems() {
		return dataItems;
	}

	public void setDataItems(ReplacingListOrderedSet<G> pDataItems) {
		this.dataItems = pDataItems;
	}

	public ExpandableListView getDataItemsList() {
		return dataItemsList;
	}

	public Button getAddDataItem() {
		return addDataItem;
	}

	protected Button getRemoveAllDataItems() {
		return removeAllDataItems;
	}

	public AbstractDataItemsController(AbstractFragmentController parentFragmentController ,
			ScrollView outerScrollView ,
			String captionAsString) {
		// The layout is fixed for every subclass; only the caption text varies per instance.
		super (R.layout.dataitems_view ,
				parentFragmentController);
		this.outerScrollView = outerScrollView;
		this.captionAsString = StringUtils.convertNullableToEmpty (captionAsString);
	}

	@Override
	protected void performInitializeViews() {
		this.caption = (TextView) this.getView ().findViewById (R.id.dataitems_caption);
		this.dataItemsList = (ExpandableListView) this.getView ().findViewById (R.id.dataitems_dataItemsList);
		this.groupChooser = (Spinner) this.getView ().findViewById (R.id.dataitems_groupChooser);
		this.dataItemsImage = (ImageView) this.getView ().findViewById (R.id.dataitems_dataItemsImage);
		this.dataItemsDescription = (TextView) this.getView ().findViewById (R.id.dataitems_dataItemsDescription);
		this.addDataItem = (Button) this.getView ().findViewById (R.id.dataitems_addDataItem);
		this.removeAllDataItems = (Button) this.getView ().findViewById (R.id.dataitems_removeAllDataItems);

		this.dataItemsDescriptionAnimation = AnimationUtils.loadAnimation (this.getLocatorController () , R.anim.dataitemsdescription_animation);

		this.setCaptionText ();
		this.initializeDataItemsList ();
		this.initializeDataItemsImageAndDescription ();
		this.setGroupChooserAdapter ();
		this.setGroupChooserListener ();
		this.setAddDataItemOnClickListener ();
		this.setRemoveAllDataItemsOnClickListener ();
	}

	/**
	 * Picks among three cases: a given caption is shown as is; with no caption, the subclass's
	 * fixed text is shown; if that is null too, the caption is set to GONE and takes no space.
	 */
	private void setCaptionText() {
		if (this.captionAsString.length () == 0) {
			String fixCaptionText = this.performGetFixCaptionText ();
			if (fixCaptionText != null) {
				this.caption.setText (fixCaptionText);
			} else {
				this.caption.setVisibility (View.GONE);
			}
		} else {
			this.caption.setText (this.captionAsString);
		}
	}

	/**
	 * Returning null, as here, hides the caption whenever no caption text was passed in.
	 */
	protected String performGetFixCaptionText() {
		return null;
	}

	private void initializeDataItemsList() {
		// A null indicator removes the default expand arrow from group rows.
		this.dataItemsList.setGroupIndicator (null);
		this.dataItemsList.setFastScrollEnabled (true);
		this.setDataItemsListOnGroupClickListener ();

	}

	private void setDataItemsListOnGroupClickListener() {
		this.dataItemsList.setOnGroupClickListener (new OnGroupClickListener () {
			@Override
			public boolean onGroupClick(ExpandableListView parent , View view , int groupPosition , long id) {
				AbstractDataItemsController.this.dataItemsList.playSoundEffect (SoundEffectConstants.CLICK);
				// Relies on every group row being a LinearLayout whose tag holds the item it
				// shows.
				LinearLayout dataItemView = (LinearLayout) view;
				AbstractDataItemsController.this.dataItemsOnGroupClick (dataItemView);
				return true;
			}
		});
	}

	/**
	 * Opens the detail screen that matches the tag's runtime type; a null tag or any other type
	 * falls through all checks and does nothing.
	 */
	protected void dataItemsOnGroupClick(LinearLayout dataItemView) {
		Listable<?> listable = (Listable<?>) dataItemView.getTag ();
		if (listable instanceof Contact) {
			this.getLocatorController ().showContactDetail ((Contact) listable);
		} else if (listable instanceof Conversation) {
			this.getLocatorController ().showConversationDetail ((Conversation) listable);
		} else if (listable instanceof EmergencyCall) {
			this.getLocatorController ().showEmergencyCallDetail ((EmergencyCall) listable);
		} else if (listable instanceof Group) {
			this.getLocatorController ().showGroupDetail ((Group) listable);
		} else if (listable instanceof NotificationZone) {
			this.getLocatorController ().showNotificationZoneDetail ((NotificationZone) listable);
		} else if (listable instanceof Place) {
			this.getLocatorController ().showPlaceDetail ((Place) listable);
		}
	}

	/**
	 * Runs at setup and again on every data request, so subclass values that change in between are
	 * picked up.
	 */
	private void initializeDataItemsImageAndDescription() {
		this.dataItemsImage.setImageResource (this.getDataItemsImageResourceID ());
		this.dataItemsDescription.setText (this.getDataItemsDescriptionText ());
	}

	/**
	 * Zero means no image, and the empty-state logic then hides the image view.
	 */
	protected int getDataItemsImageResourceID() {
		return 0;
	}

	protected String getDataItemsDescriptionText() {
		return "";
	}

	private void setGroupChooserAdapter() {
		// The spinner lists the groupings in array order, and setNewDataItemsAdapter indexes the
		// same array by spinner position, so getAvailableGroupings must return the same order on
		// every call.
		DisplayableAdapter displayableAdapter = new DisplayableAdapter (this.getLocatorController () , this.getAvailableGroupings ());
		this.groupChooser.setAdapter (displayableAdapter);
	}

	private void setGroupChooserListener() {
		this.groupChooser.setOnItemSelectedListener (new OnItemSelectedListener () {
			@Override
			public void onItemSelected(AdapterView<?> parent , View view , int position , long id) {
				// A new selection rebuilds the whole adapter with the new grouping.
				AbstractDataItemsController.this.setNewDataItemsAdapter ();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});
	}

	private void setAddDataItemOnClickListener() {
		this.addDataItem.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick(View view) {
				AbstractDataItemsController.this.addDataItemOnClick ();
			}
		});
	}

	protected void addDataItemOnClick() {
		// Do nothing.
	}

	private void setRemoveAllDataItemsOnClickListener() {
		this.removeAllDataItems.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick(View view) {
				AbstractDataItemsController.this.removeAllDataItemsOnClick ();
			}
		});
	}

	/**
	 * Split from performRemoveAllDataItemsOnClick so that a subclass can replace the click
	 * handling while the default stays callable.
	 */
	protected void removeAllDataItemsOnClick() {
		this.performRemoveAllDataItemsOnClick ();
	}

	protected void performRemoveAllDataItemsOnClick() {
		// With no items a toast is shown instead of a confirmation that would have nothing to
		// remove.
		if (this.dataItems.isEmpty ()) {
			AndroidUtils.showLocatorToast (this.getLocatorController () , LocalizedStrings.getLocalizedString (R.string.AbstractDataItemsController_0) , Toast.LENGTH_LONG);
		} else {
			this.getLocatorController ().showRemoveAllDataItemsConfirm (this.dataItems);
		}
	}

	@Override
	public void performRequestDataFromModel() {
		// Order matters: the touch listener is recreated because getTouchActions may depend on
		// state set since setup; the adapter must exist before a group can be selected; image and
		// description are refreshed before their visibility is set.
		this.setDataItemsListOnOnTouchListener ();
		this.setNewDataItemsAdapter ();
		this.selectLastSelectedGroupingable ();
		this.initializeDataItemsImageAndDescription ();
		this.setDataItemsDescriptionVisibilityDependOnDataItemsEmpty ();
	}

	private void setDataItemsListOnOnTouchListener() {
		this.dataItemsList.setOnTouchListener (new DataItemsListOnTouchListener (this.outerScrollView , this.getTouchActions ()));
	}

	protected TouchActions getTouchActions() {
		return new StandardTouchActions (this);
	}

	@SuppressWarnings("unchecked")
	protected void setNewDataItemsAdapter() {
		// The spinner position maps one to one onto the groupings array; for example position 1
		// picks the second grouping.
		Grouping grouping = this.getAvailableGroupings ()[this.groupChooser.getSelectedItemPosition ()];
		DataItemViewBuilder<G> groupItemViewBuilder = this.createGroupDataItemViewBuilder ();
		DataItemViewBuilder<?> listItemViewBuilder = this.createListDataItemViewBuilder (grouping);
		// Built as a raw type with an unchecked cast because the list builder's element type is a
		// wildcard; the list builder may be null, as ContactDataItemsController returns for its
		// EMPTY grouping.
		GroupableWithSectionAdapter<G , ?> dataItemsAdapter = new GroupableWithSectionAdapter (this.dataItems , grouping , groupItemViewBuilder , (DataItemViewBuilder<Listable<?>>) listItemViewBuilder);
		this.dataItemsList.setAdapter (dataItemsAdapter);
	}

	private void selectLastSelectedGroupingable() {
		Groupingable<G> lastSelectedGroupingable = this.getLastSelectedGroupingable ();
		// The item is selected only if it is still in dataItems, and its index there is used as
		// the group position; for items [a, b, c] with b remembered, group 1 is selected.
		if ((lastSelectedGroupingable != null) && (this.getDataItems ().contains (lastSelectedGroupingable))) {
			int indexOfLastSelectedGroupingableInDataItems = this.getDataItems ().indexOf (lastSelectedGroupingable);
			this.getDataItemsList ().setSelectedGroup (indexOfLastSelectedGroupingableInDataItems);
		}
	}

	protected Groupingable<G> getLastSelectedGroupingable() {
		return this.getLastItemAsLastSelectedGroupingable ();
	}

	/**
	 * Returns the last item, or null when the set is empty; with three items it returns get(2).
	 */
	protected Groupingable<G> getLastItemAsLastSelectedGroupingable() {
		return this.getDataItems ().size () == 0 ? null : this.dataItems.get (this.getDataItems ().size () - 1);
	}

	private void setDataItemsDescriptionVisibilityDependOnDataItemsEmpty() {
		// Cancelling and resetting first makes the animation replay from its start on every
		// refresh instead of carrying on.
		this.dataItemsDescriptionAnimation.cancel ();
		this.dataItemsDescriptionAnimation.reset ();
		// Empty list: the description is shown and animated, and the image only if a nonzero
		// resource ID is given. Non-empty list: both views are hidden.
		if (this.dataItems.isEmpty ()) {
			if (this.getDataItemsImageResourceID () == 0) {
				this.dataItemsImage.setVisibility (View.GONE);
			} else {
				this.dataItemsImage.setVisibility (View.VISIBLE);
				this.dataItemsImage.startAnimation (this.dataItemsDescriptionAnimation);
			}
			this.dataItemsDescription.setVisibility (View.VISIBLE);
			this.dataItemsDescription.startAnimation (this.dataItemsDescriptionAnimation);
		} else {
			this.dataItemsImage.setVisibility (View.GONE);
			this.dataItemsDescription.setVisibility (View.GONE);
		}
	}

	@Override
	public void performRefreshModelWithRemainingDataChanges() {
		this.remindLastSelectedGroupingable ();
	}

	private void remindLastSelectedGroupingable() {
		// Child 0 of the list is the topmost row currently on screen, not necessarily the first
		// item; with no rows shown nothing is stored.
		LinearLayout dataItemView = (LinearLayout) this.getDataItemsList ().getChildAt (0);
		if (dataItemView != null) {
			@SuppressWarnings("unchecked")
			Groupingable<G> lastSelectedGroupingable = (Groupingable<G>) dataItemView.getTag ();
			this.setLastSelectedGroupingableToModel (lastSelectedGroupingable);
		}
	}

	protected abstract DataItemViewBuilder<G> createGroupDataItemViewBuilder();

	/**
	 * Receives one of the values from getAvailableGroupings and builds the views for items listed
	 * under each group row.
	 */
	protected abstract DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping);

	protected abstract Grouping[] getAvailableGroupings();

	/**
	 * No-op by default, so the top visible item is dropped unless a subclass stores it.
	 */
	protected void setLastSelectedGroupingableToModel(Groupingable<G> lastSelectedGroupingable) {
		// Do nothing.
	}
}
