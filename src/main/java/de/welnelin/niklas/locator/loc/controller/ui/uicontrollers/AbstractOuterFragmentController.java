/*
 * Outer screen controllers with a title: each load first asks the activity for fresh data, then
 * runs the base pass, and finally reports the title as tracked screen and action-bar subtitle.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

public abstract class AbstractOuterFragmentController extends AbstractFragmentController {
	
	private String title;

	public String getTitle() {
		return title;
	}
	
	protected void setTitle(String title) {
		this.title = title;
	}

	protected AbstractOuterFragmentController(int pLayoutID, String pTitle) {
		
		super(pLayoutID);
		
		title = pTitle;
	}
	
	public void requestDataFromModel() {
    	
		getLocatorController().requestData();
    	
    	super.requestDataFromModel();
    	
        getLocatorController().getTrackingController().trackScreens(title);
        getLocatorController().getSupportActionBar().setSubtitle(title);
    }
}
