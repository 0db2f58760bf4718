/*
 * Read-only contact list: both buttons are hidden, only the EMPTY grouping has items under it, and
 * the right touch action is off. The last selected contact is read from and written to the model's
 * instance state, so the list scrolls back to it on the next data request.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.View;
import android.widget.ScrollView;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.ContactDataItemViewBuilder;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;

public class ContactDataItemsController extends AbstractDataItemsController<Contact> {
	public ContactDataItemsController(AbstractFragmentController parentFragmentController , ScrollView outerScrollView , String captionAsString) {
		super (parentFragmentController , outerScrollView , captionAsString);
	}

	@Override
	protected void performInitializeViews() {
		super.performInitializeViews ();
		// Hidden after the base setup, so subclasses that want the buttons must show them again.
		this.getAddDataItem ().setVisibility (View.GONE);
		this.getRemoveAllDataItems ().setVisibility (View.GONE);
	}

	@Override
	public Grouping[] getAvailableGroupings() {
		return Contact.AvailableGroupings.values ();
	}

	@Override
	public DataItemViewBuilder<Contact> createGroupDataItemViewBuilder() {
		return new ContactDataItemViewBuilder (this.getLocatorController ());
	}

	/**
	 * Only EMPTY is supported; it yields a null list builder, so the adapter gets no builder for
	 * child items, and any other grouping chosen in the spinner throws.
	 */
	@Override
	public DataItemViewBuilder<? extends Listable<?>> createListDataItemViewBuilder(Grouping grouping) {
		if (grouping == Contact.AvailableGroupings.EMPTY) {
			return null;
		} else {
			throw new IllegalStateException ();
		}
	}

	@Override
	protected TouchActions getTouchActions() {
		// Same standard actions with the right action turned off, so rows cannot be acted on by
		// that gesture.
		return new StandardTouchActions (this) {
			@Override
			public boolean isRightActionEnabled() {
				return false;
			}
		};
	}

	@Override
	protected Groupingable<Contact> getLastSelectedGroupingable() {
		// Reads the value written by setLastSelectedGroupingableToModel below; the base class
		// selects it only if it is still in the list.
		return this.getLocatorController ().getModel ().getInstanceState ().getLastSelectedContact ();
	}

	@Override
	protected void setLastSelectedGroupingableToModel(Groupingable<Contact> lastSelectedGroupingable) {
		// The cast assumes the topmost row's tag is a Contact; null is passed through and clears
		// the stored contact.
		this.getLocatorController ().getModel ().getInstanceState ().setLastSelectedContact ((Contact) lastSelectedGroupingable);
	}
}
