/*
 * Screen listing the model's events through one inner items controller, which it creates and adds
 * during view setup and fills on each load.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.EventDataItemsController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public class EventsController extends AbstractFlatFragmentController {
	
	private EventDataItemsController events;
	
	public EventsController() {
		
		super(R.layout.events_view, LocalizedStrings.getLocalizedString(R.string.EventsController_0));
	}

	@Override
	protected void performInitializeViews() {
		// Created here, so loading relies on onStart running view setup before the first load.
		events = new EventDataItemsController(this, null, null);
		
		addInnerFragment(R.id.events_dataItemsFrame, events);
	}
	
	@Override
	public void performRequestDataFromModel() {
		
		events.setDataItems(getLocatorController().getModel().getInstanceState().getEvents());
	}
	
}
