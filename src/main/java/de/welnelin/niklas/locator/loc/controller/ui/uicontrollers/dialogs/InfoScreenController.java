/*
 * Shows a fullscreen, cancelable info dialog that can close itself after three seconds. When the
 * autoclose flag is set, performRequestDataFromModel cancels any earlier timer and schedules a new
 * one. That timer's task moves to the UI thread and dismisses the dialog.
 * performRefreshModelWithRemainingDataChanges cancels the pending timer. The flag must be set
 * before performRequestDataFromModel runs to take effect.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

import java.util.Timer;
import java.util.TimerTask;

public class InfoScreenController extends AbstractDialogController {
    private boolean autocloseAfterDelay;
    private Timer timer;

    public void setAutocloseAfterDelay(boolean autocloseAfterDelay) {
        this.autocloseAfterDelay = autocloseAfterDelay;
    }

    public InfoScreenController() {
        super(R.layout.infoscreen_view, LocalizedStrings.getLocalizedString(R.string.InfoScreenController_0));
    }

    @Override
    protected void performInitializeViews() {
        setDialogFullscreen();
        setCancelable(true);
    }

    /**
     * Overridden with an empty body, so this dialog does no active-group setup.
     */
    @Override
    protected void setUpSelectActiveGroup() {
    }

    @Override
    public void performRequestDataFromModel() {
        // Cancelling first keeps repeated data requests from stacking several pending dismissals.
        stopTimerIfExists();

        if (autocloseAfterDelay) {
            closeAutomaticallyAfterDelay();
        }
    }

    private void closeAutomaticallyAfterDelay() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               // The TimerTask runs on the Timer's background thread, but a dialog may only be
               // dismissed on the UI thread.
               getLocatorController().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       getLocatorController().getNavigationManager().dismissDialog();
                   }
               });
            }
        }, 3000);
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges() {
        stopTimerIfExists();
    }

    private void stopTimerIfExists() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, which is why closeAutomaticallyAfterDelay
            // always creates a new one; cancelling an already cancelled Timer has no effect.
            timer.cancel();
        }
    }
}
