package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

/**
 * Top-level screen. Whenever it is initialized or unhidden, it registers itself as the shown flat
 * fragment.
 */
public abstract class AbstractFlatFragmentController extends AbstractOuterFragmentController {

    protected AbstractFlatFragmentController(int layoutID, String title) {

        super(layoutID, title);
    }

    public void navigateUp() {

        getLocatorController().showMap();
    }
    
    @Override
    protected void initializeViews() {
    
        getLocatorController().getNavigationManager().setActualShownFlatFragment(this);
        
        super.initializeViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        
        super.onHiddenChanged(hidden);
        
        // On show, it re-registers and reloads. On hide, pending edits are flushed into the model
        // before the screen leaves view; a screen hidden before its start (a notification's tap
        // opening the app) has no views and no edits yet.
        if(!hidden) {
            getLocatorController().getNavigationManager().setActualShownFlatFragment(this);
            requestDataFromModel();
        } else if(areViewsInitialized()) {
            refreshModelWithRemainingDataChanges();
        }
    }
}
