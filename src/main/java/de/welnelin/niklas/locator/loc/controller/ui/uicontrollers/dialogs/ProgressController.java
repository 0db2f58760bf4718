/*
 * Runs one long task behind a transparent progress dialog and then hands the result back to the
 * main locator controller. A caller sets the description text and one action with its parameters,
 * then calls startProgressAction. That call dispatches on a new background thread to the matching
 * private method. Each method does its loading or model work off the UI thread and then posts its
 * follow-up (toasts, navigation, dialog dismissal) through runOnUiThread, because Android views
 * may only be touched on the UI thread. The parameter array is read by position, so index 0 must
 * hold the type that the chosen action casts it to.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.graphics.Bitmap;
import android.widget.TextView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.model.CustomBitmap;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

public class ProgressController extends AbstractDialogController {
	
	/**
	 * Each constant selects one private method through the switch in performProgressAction.
	 */
	public static enum ProgressActionToPerform {
		VERIFY_THAT_OWNPHONENUMBER_IS_CORRECT,
		SHOW_HIGHRESOLUTIONPHOTO_FORCONTACT,
		SHOW_HIGHRESOLUTIONPHOTO,
		RELOAD_CONTACTS,
		RELOAD_CONTACTSANDGROUPS,
		RESET_DATA,
		INITIALIZE_WITHOUT_VERIFY
	}
	
	/**
	 * Set together with progressActionParameters by one setter, and read on the worker thread when
	 * the action runs.
	 */
	private ProgressActionToPerform progressActionToPerform;
	/**
	 * Index 0 is a String phone number for the verify and initialize actions, a Contact for the
	 * contact photo, and an Imageable for the plain photo; the reload actions read nothing from
	 * it.
	 */
	private Object[] progressActionParameters;
	
	private TextView description;
	
	/**
	 * Copied into the description view only when performRequestDataFromModel runs, so it must be
	 * set before then.
	 */
	private String progressDescriptionText;
	
	public void setProgressDescriptionText(String text) {
		this.progressDescriptionText = text;
	}
	
	/**
	 * Es darf nur eine Action definiert werden.
	 * 
	 * @param actionToPerform die Action, die der ProgressController ausfuehren soll
	 * @param parametersForActionToPerform Durch ein Komma getrennte Parameter
	 */
	public void setProgressActionToPerformWithParameters(ProgressActionToPerform actionToPerform, Object... parametersForActionToPerform) {
		// Each call overwrites the previous action and parameters, so only the last call before
		// the worker reads them takes effect.
		this.progressActionToPerform = actionToPerform;
		this.progressActionParameters = parametersForActionToPerform;
	}
	
	public ProgressController() {
		super(R.layout.progress_view, LocalizedStrings.getLocalizedString(R.string.ProgressController_0));
		
		setStyle(R.style.locatorDialogTheme_locatorTransparentDialog, R.style.locatorDialogTheme_locatorTransparentDialog);
	}
	
	@Override
	protected void performInitializeViews() {
		description = (TextView) getView().findViewById(R.id.progress_description);
	}
	
	@Override
	protected void setUpSelectActiveGroup() {
		
	}
	
	@Override
	public void performRequestDataFromModel() {
		description.setText(progressDescriptionText);
	}
	
	/**
	 * setProgressActionToPerformWithParameters must be called first; with no action set, the
	 * switch on null throws a NullPointerException on the worker thread. Each call starts a
	 * separate thread.
	 */
	public void startProgressAction() {
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				performProgressAction();
			}
		});
		workerThread.start();
	}
	
	private void performProgressAction() {
		switch (progressActionToPerform) {
			case VERIFY_THAT_OWNPHONENUMBER_IS_CORRECT:
				verifyThatOwnPhoneNumberIsCorrect();
				break;
			case SHOW_HIGHRESOLUTIONPHOTO_FORCONTACT:
				showHighResolutionPhotoForContact();
				break;
			case SHOW_HIGHRESOLUTIONPHOTO:
				showHighResolutionPhoto();
				break;
			case RELOAD_CONTACTS:
				reloadContacts();
				break;
			case RELOAD_CONTACTSANDGROUPS:
				reloadContactsAndGroups();
				break;
			case INITIALIZE_WITHOUT_VERIFY:
				initializeWithoutVerify();
				break;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	private void verifyThatOwnPhoneNumberIsCorrect() {
		final String ownPhoneNumber = (String) progressActionParameters[0];
		// A non-null result means verification failed and carries the code passed back to the
		// phone number input; null means success.
		final String validVerificationCodeIfVerificationFails = getLocatorController()
				.getPersistenceController()
				.getOwnPhoneNumberUtils()
				.verifyThatOwnPhoneNumberIsCorrectAndCreateModelInFreeTime(ownPhoneNumber, getLocatorController());
		
		getLocatorController().runOnUiThread(new Runnable() {
			public void run() {
				if (validVerificationCodeIfVerificationFails != null) {
					AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.ProgressController_1),
							Toast.LENGTH_LONG);
					getLocatorController().showOwnPhoneNumberInput(ownPhoneNumber, validVerificationCodeIfVerificationFails);
				} else {
					// The number is stored in the model only on success, just before the rest of
					// initialization continues.
					getLocatorController().getModel().getOwnConnectionData().setPhoneNumber(ownPhoneNumber);
					AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.ProgressController_2),
							Toast.LENGTH_LONG);
					getLocatorController().initializeRemainingAfterPhoneNumberVerified();
				}
			}
		});
	}
	
	private void showHighResolutionPhotoForContact() {
		Contact contactWithPhoto = (Contact) progressActionParameters[0];
		final Bitmap highResolutionPhoto = getLocatorController()
				.getPersistenceController()
				.getAndroidDBLoader()
				.getHighResolutionPhotoForContact(contactWithPhoto);
		// Both photo actions end here, whether the bitmap came from the contacts database or from
		// the item's high-resolution URI.
		showHighResolution(highResolutionPhoto);
	}
	
	private void showHighResolutionPhoto() {
		Imageable imageableWithHighResolutionPhoto = (Imageable) progressActionParameters[0];
		final Bitmap highResolutionPhoto = getLocatorController()
				.getPersistenceController()
				.getBitmapLoader()
				.loadHighResolutionPhotoFromUri(imageableWithHighResolutionPhoto.getImageHighResolutionUri());
		showHighResolution(highResolutionPhoto);
	}
	
	private void showHighResolution(final Bitmap highResolutionPhoto) {
		getLocatorController().runOnUiThread(new Runnable() {
			public void run() {
				// A null bitmap means loading failed: the user gets a toast and the progress
				// dialog is dismissed, because no detail view follows to replace it.
				if (highResolutionPhoto == null) {
					AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.ProgressController_3),
							Toast.LENGTH_LONG);
					getLocatorController().getNavigationManager().dismissDialog();
				} else {
					getLocatorController().showDetailImage(new CustomBitmap(highResolutionPhoto));
				}
			}
		});
	}
	
	private void reloadContacts() {
		// The model update finishes on the worker thread before the UI step, so the contacts list
		// shown afterwards reflects the reloaded data.
		getLocatorController().getPersistenceController().updateLocalContactsInModel();
		getLocatorController().runOnUiThread(new Runnable() {
			public void run() {
				getLocatorController().getNavigationManager().dismissDialog();
				getLocatorController().showInformation(DataItemTypes.CONTACTS);
			}
		});
	}
	
	private void reloadContactsAndGroups() {
		getLocatorController().getPersistenceController().updateLocalContactsAndGroupsInModel();
		getLocatorController().runOnUiThread(new Runnable() {
			public void run() {
				getLocatorController().getNavigationManager().dismissDialog();
				// Groups are reloaded too, but the contacts view is the one shown, the same as
				// after reloadContacts.
				getLocatorController().showInformation(DataItemTypes.CONTACTS);
			}
		});
	}
	
	private void initializeWithoutVerify() {
		final String phoneNumberOfDeviceNormalized = (String) progressActionParameters[0];
		// A fresh model replaces the current one first, so the unverified number is stored on the
		// new model rather than on the old one.
		getLocatorController().setModel(getLocatorController().getPersistenceController().newModel());
		getLocatorController().getModel().getOwnConnectionData().setPhoneNumber(phoneNumberOfDeviceNormalized);
		getLocatorController().runOnUiThread(new Runnable() {
			public void run() {
				getLocatorController().initializeRemainingAfterPhoneNumberVerified();
			}
		});
	}
	
}
