package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

/**
 * Controller nested in a frame of a parent controller. Loads and write-backs also run the parent's
 * own perform step.
 */
public abstract class AbstractInnerFragmentController extends AbstractFragmentController {

    private final AbstractFragmentController parentFragmentController;
	
	protected AbstractInnerFragmentController(int pLayoutID, AbstractFragmentController parentFragmentController) {
		
		super(pLayoutID);
		
		this.parentFragmentController = parentFragmentController;
	}
	
	/*
	 * Laeuft gerade kein Update, wird zuerst performRequestDataFromModel() des Parent-Fragments aufgerufen.
	 */
	public void requestDataFromModel() {
		
		// Only this fragment's own flag is checked, not the parent's. The parent step runs
		// whenever this fragment is not already updating.
		if(!isUpdateInProgress()) {
	    	parentFragmentController.performRequestDataFromModel();
		}
		
		super.requestDataFromModel();
    }
	
	/**
     * this method must be called from all ui controllers which can change datas of the model, before the data is requested from the model.
     */
    public void refreshModelWithRemainingDataChanges() {
    	
    	if(!isUpdateInProgress()) {
    		parentFragmentController.performRefreshModelWithRemainingDataChanges();
    	}
    	
    	super.refreshModelWithRemainingDataChanges();
    }
}
