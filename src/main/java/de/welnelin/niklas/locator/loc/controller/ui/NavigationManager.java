package de.welnelin.niklas.locator.loc.controller.ui;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;

/**
 * Keeps track of the top-level screen and of the dialog that the LocatorController shows at the
 * moment. At most one dialog is shown at a time.
 */
public final class NavigationManager {

    private AbstractFlatFragmentController actualShownFlatFragment;
    private AbstractDialogController actualShownDialog;

    public AbstractFlatFragmentController getActualShownFlatFragment() {
        return actualShownFlatFragment;
    }

    public void setActualShownFlatFragment(AbstractFlatFragmentController actualShownFlatFragment) {
        this.actualShownFlatFragment = actualShownFlatFragment;
    }

    public AbstractDialogController getActualShownDialog() {
        return actualShownDialog;
    }

    /**
     * Null clears the registration (the dialog was destroyed).
     */
    public void setActualShownDialog(AbstractDialogController actualShownDialog) {
        this.actualShownDialog = actualShownDialog;
    }

    /**
     * Closes the shown dialog, if there is one. The dialog writes its remaining changes into the
     * model when it is destroyed.
     */
    public void dismissDialog() {
        if (actualShownDialog != null) {
            AbstractDialogController dialogToDismiss = actualShownDialog;
            actualShownDialog = null;
            dialogToDismiss.dismissAllowingStateLoss();
        }
    }
}
