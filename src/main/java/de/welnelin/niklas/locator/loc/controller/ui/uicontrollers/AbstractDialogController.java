/*
 * Base for outer controllers shown as dialogs rather than embedded screens. While its views are
 * set up it registers itself with the navigation manager as the shown dialog, and it unregisters
 * on destroy unless the activity is already gone. It keeps the flat screen underneath in step with
 * the model. That screen's pending edits are written to the model before the dialog loads data,
 * and the screen reloads after the dialog writes its own edits back. It also offers helpers for
 * size, background and a show that tolerates saved state.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import de.nr.android.app.locator.phonetracker.R;

import java.lang.reflect.Field;

public abstract class AbstractDialogController extends AbstractOuterFragmentController {


	protected AbstractDialogController(int layoutID, String pTitle) {
		
		super(layoutID, pTitle);

		// Runs after the base constructor has set showsDialog to false, so this call wins and the
		// fragment opens in its own dialog window.
		setShowsDialog(true);
	}
	
	@Override
	protected void initializeViews() {

		//Dialog als aktuell angezeigten Dialog registrieren und Titel setzen, bevor die Views initialisiert werden
		getLocatorController().getNavigationManager().setActualShownDialog(this);
		getDialog().setTitle(getTitle());
		setTitleDividerGone();
		// Back presses and outside taps do not dismiss it, so closing must go through code that
		// dismisses it.
		setCancelable(false);
		
		super.initializeViews();
	}

	private void setTitleDividerGone() {
		// getIdentifier returns 0 when there is no such id; the null check below then leaves the
		// layout untouched, for example on themes without a title divider.
		int titleDivierID = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View titleDivier = getDialog().findViewById(titleDivierID);
		if(titleDivier != null) {
	    		titleDivier.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestDataFromModel() {
		
		//Model mit alten Daten updaten
		AbstractFlatFragmentController actualShownFlatFragment = getLocatorController().getNavigationManager().getActualShownFlatFragment();
		// Flushes the screen's unsaved edits first so the data loaded below already contains them;
		// the views check skips a screen that was never started.
		if(actualShownFlatFragment != null && actualShownFlatFragment.areViewsInitialized()) {
			actualShownFlatFragment.refreshModelWithRemainingDataChanges();
		}
		//neue Daten aus Modell laden
		super.requestDataFromModel();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		//isDestroyed() gibt es erst ab API 17
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getLocatorController().isDestroyed()) {
			//Model mit alten Daten updaten
			refreshModelWithRemainingDataChanges();
			getLocatorController().getNavigationManager().setActualShownDialog(null);
		}
	}
	
	@Override
	public void refreshModelWithRemainingDataChanges() {
		
		super.refreshModelWithRemainingDataChanges();
		
		//GUI with new Datas
		AbstractFlatFragmentController actualShownFlatFragment = getLocatorController().getNavigationManager().getActualShownFlatFragment();
		if(actualShownFlatFragment!= null && actualShownFlatFragment.areViewsInitialized()) {
			// Reloads the screen beneath so it shows what this dialog just wrote; skipped when no
			// screen is registered or its views are not set up yet.
			actualShownFlatFragment.requestDataFromModel();
		}
	}

    /**
     * This method sets the dismissed-flag of DialogFragment to false and the shownByMe-flag to true and then
     * adds this dialog with commitAllowingStateLoss().
     * @param manager The fragment-manager to show this dialog in.
     * @param tag A tag for this dialog
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {

        try {
            // Sets the same private DialogFragment flags that show() sets, so later dismissal
            // treats this as a dialog shown by itself; a missing or inaccessible field is only
            // logged and the dialog is still added below.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch(NoSuchFieldException e) {
            Log.e(getClass().getName(), "Fehler beim Setzen von mDismissed und/oder mShownByMe", e);
        } catch(IllegalAccessException e) {
            Log.e(getClass().getName(), "Fehler beim Setzen von mDismissed und/oder mShownByMe", e);
        }

        FragmentTransaction ft = manager.beginTransaction();

        ft.add(this, tag);

        // Unlike commit(), this does not throw when the activity state has already been saved.
        ft.commitAllowingStateLoss();
    }

    protected void setDialogProcentualOfDisplayWidthAndHeight(float procentualWidth, float procentualHeight){

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getLocatorController().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Fractions of the display in pixels, truncated: on a 1080 x 1920 display, 0.9 and 0.5
		// give 972 x 960. getDialog() must already exist, so call this only once the dialog has
		// been created.
		getDialog().getWindow().setLayout((int) (displayMetrics.widthPixels * procentualWidth), (int) (displayMetrics.heightPixels * procentualHeight));
	}

    protected void setDialogBackgroundPartialTransparent(){

        setDialogBackgroundPartialTransparent(230);
    }

    protected void setDialogBackgroundPartialTransparent(int alpha){

        // Alpha runs from 0 (clear) to 255 (opaque); the default 230 is about 90 percent opaque.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.content));
        colorDrawable.setAlpha(alpha);
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);
    }

    protected void setDialogFullscreen(){

        // Full width and 96 percent of the height, so a 1920 px tall display gives 1843 px.
        setDialogProcentualOfDisplayWidthAndHeight(1, 0.96f);

        setDialogBackgroundPartialTransparent(250);
    }

}
