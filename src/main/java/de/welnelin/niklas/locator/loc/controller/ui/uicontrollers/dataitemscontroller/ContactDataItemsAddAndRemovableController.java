/*
 * Contact list whose contacts come from a LinkedContacts object and can be added or removed,
 * unless the shown data is marked as remote. setDataItems(LinkedContacts) stores the object and
 * shows its contacts, and the add, long-press, remove-all and swipe actions all pass it to the
 * matching screens. The remote flag is read on each data request, when it hides or shows both
 * buttons and picks the touch actions. The list height is recomputed after every adapter change,
 * and the last selected contact is not stored.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

public class ContactDataItemsAddAndRemovableController extends ContactDataItemsController {
	/**
	 * Set only through setDataItems(LinkedContacts); the add, long-press, remove-all and
	 * remove-one actions all dereference it.
	 */
	private LinkedContacts linkedContacts;
	/**
	 * Read on each data request by getTouchActions and the button visibility, so a change takes
	 * effect on the next request.
	 */
	private boolean remoteInformationableIsRemote;

	public void setRemoteInformationableIsRemote(boolean remoteInformationableIsRemote) {
		this.remoteInformationableIsRemote = remoteInformationableIsRemote;
	}

	public void setDataItems(LinkedContacts pLinkedContacts) {
		this.linkedContacts = pLinkedContacts;
		// Resolves to the inherited setDataItems, because getContacts returns the set type rather
		// than LinkedContacts.
		this.setDataItems (this.linkedContacts.getContacts ());
	}

	public ContactDataItemsAddAndRemovableController(AbstractFragmentController parentFragmentController , ScrollView outerScrollView , String captionAsString) {
		super (parentFragmentController , outerScrollView , captionAsString);
	}

	@Override
	protected void performInitializeViews() {
		super.performInitializeViews ();

		// Turns off the fast scroll the base class enables; the list is resized to its rows in
		// setNewDataItemsAdapter.
		this.getDataItemsList ().setFastScrollEnabled (false);

		this.getAddDataItem ().setText (LocalizedStrings.getLocalizedString (R.string.ContactDataItemsAddAndRemovableController_0));
		this.getAddDataItem ().setCompoundDrawablesWithIntrinsicBounds (R.drawable.contact , 0 , 0 , 0);

		this.getRemoveAllDataItems ().setText (LocalizedStrings.getLocalizedString (R.string.ContactDataItemsAddAndRemovableController_1));

		// The long-press listener is added on top of the inherited click listener; a click adds
		// one contact, a long press picks a group.
		this.setAddDataItemOnLongClickListener ();
	}

	@Override
	protected String performGetFixCaptionText() {
		return LocalizedStrings.getLocalizedString (R.string.ContactDataItemsAddAndRemovableController_2);
	}

	@Override
	protected String getDataItemsDescriptionText() {
		return LocalizedStrings.getLocalizedString (R.string.ContactDataItemsAddAndRemovableController_4);
	}

	@Override
	protected void addDataItemOnClick() {
		this.getLocatorController ().showContactSelect (this.linkedContacts);
	}

	@Override
	protected void removeAllDataItemsOnClick() {
		// Emptiness is judged by the connection data of linkedContacts, not by the shown contact
		// set.
		if (this.linkedContacts.getConnectionDatas ().isEmpty ()) {
			AndroidUtils.showLocatorToast (this.getLocatorController () , LocalizedStrings.getLocalizedString (R.string.ContactDataItemsAddAndRemovableController_3) , Toast.LENGTH_LONG);
		} else {
			this.getLocatorController ().showRemoveAllDataItemsConfirm (this.linkedContacts);
		}
	}

	private void setAddDataItemOnLongClickListener() {
		this.getAddDataItem ().setOnLongClickListener (new OnLongClickListener () {
			@Override
			public boolean onLongClick(View view) {
				ContactDataItemsAddAndRemovableController.this.getLocatorController ().showGroupSelect (ContactDataItemsAddAndRemovableController.this.linkedContacts);
				// Returning true consumes the long press, so the normal click does not also fire.
				return true;
			}
		});
	}

	@Override
	public void performRequestDataFromModel() {
		super.performRequestDataFromModel ();

		this.setVisibilityDependOnRemoteInformationableIsRemote ();
	}

	@Override
	protected TouchActions getTouchActions() {
		// Remote data gets actions with the right action turned off; local data gets a right
		// action that asks to remove the contact in that row's tag from linkedContacts.
		return this.remoteInformationableIsRemote ? new StandardTouchActions (this) {
			@Override
			public boolean isRightActionEnabled() {
				return false;
			}
		} : new StandardTouchActions (this) {
			@Override
			public void performRightAction(LinearLayout dataItemView) {
				Contact contact = (Contact) dataItemView.getTag ();
				ContactDataItemsAddAndRemovableController.this.getLocatorController ().showRemoveDataItemConfirm (ContactDataItemsAddAndRemovableController.this.linkedContacts , contact);
			}
		};
	}

	private void setVisibilityDependOnRemoteInformationableIsRemote() {
		// Remote data hides both buttons; local data shows them again, which also undoes the GONE
		// set by ContactDataItemsController.
		if (this.remoteInformationableIsRemote) {
			this.getAddDataItem ().setVisibility (View.GONE);
			this.getRemoveAllDataItems ().setVisibility (View.GONE);
		} else {
			this.getAddDataItem ().setVisibility (View.VISIBLE);
			this.getRemoveAllDataItems ().setVisibility (View.VISIBLE);
		}
	}

	@Override
	protected void setNewDataItemsAdapter() {
		super.setNewDataItemsAdapter ();
		// The height is recomputed after every adapter change, including grouping changes from the
		// spinner.
		this.updateListViewHeightBasedOnDataItemsHeights (this.getDataItemsList ());
	}

	@Override
	protected Groupingable<Contact> getLastSelectedGroupingable() {
		return this.getLastItemAsLastSelectedGroupingable ();
	}

	@Override
	protected void setLastSelectedGroupingableToModel(Groupingable<Contact> lastSelectedGroupingable) {
		// Do nothing.
	}
}
