/*
 * Shows a fullscreen dialog that sets the user's own phone number. performRequestDataFromModel
 * first tries the number the device reports. If there is one and Google Play Services is
 * available, it hands off to the progress dialog to initialize without verification. Otherwise the
 * animated image stays on screen and the user types a number. A text watcher normalizes that
 * number as it is typed, and Accept starts the progress action that verifies it. When the caller
 * has supplied both a number to verify and its expected code, a manual verification section
 * appears. After three wrong codes, that section refuses further attempts until a setter resets
 * the counter.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.PhoneNumberUtils;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class OwnPhoneNumberInputController extends AbstractDialogController {

    private ImageView locatorEntertainmentImage;
    private EditText ownPhoneNumber;
    private Button accept;

    private LinearLayout verifyManuallyLayout;
    private EditText verificationCode;
    private Button verifyManually;

    private ScrollView scrollView;

    /**
     * The number saved into the own connection data once a manual code matches; it is supplied
     * from outside the dialog.
     */
    private String ownPhoneNumberToVerify;
    private String validVerificationCode;
    /**
     * Counts wrong manual codes. Both setters reset it to 0, so supplying a new number or a new
     * code gives three fresh attempts.
     */
    private int timesManualVerificationFailed;

    public void setOwnPhoneNumberToVerify(String ownPhoneNumberToVerify) {
        this.ownPhoneNumberToVerify = ownPhoneNumberToVerify;
        this.timesManualVerificationFailed = 0;
    }

    public void setValidVerificationCode(String validVerificationCode) {
        this.validVerificationCode = validVerificationCode;
        this.timesManualVerificationFailed = 0;
    }

    public OwnPhoneNumberInputController() {
        super(R.layout.ownphonenumberinput_view, LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_0));
    }

    @Override
    protected void performInitializeViews() {
        TextView ownPhoneNumberCaption = (TextView) getView().findViewById(R.id.ownphonenumberinput_ownPhoneNumber_caption);
        // The localized caption is parsed as HTML, so any markup in the string shows as
        // formatting.
        ownPhoneNumberCaption.setText(Html.fromHtml(LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_1)));

        scrollView = (ScrollView) getView().findViewById(R.id.ownphonenumberinput_scrollView);

        locatorEntertainmentImage = (ImageView) getView().findViewById(R.id.ownphonenumberinput_locatorEntertainmentImage);
        ownPhoneNumber = (EditText) getView().findViewById(R.id.ownphonenumberinput_ownPhoneNumber);
        accept = (Button) getView().findViewById(R.id.ownphonenumberinput_accept);

        verifyManuallyLayout = (LinearLayout) getView().findViewById(R.id.ownphonenumberinput_verifyManuallyLayout);
        verificationCode = (EditText) getView().findViewById(R.id.ownphonenumberinput_verificationCode);
        verifyManually = (Button) getView().findViewById(R.id.ownphonenumberinput_verifyManually);

        setDialogFullscreen();

        setAcceptOnClickListener();
        setVerifyManuallyOnClickListener();

        ownPhoneNumber.addTextChangedListener(new TextWatcher() {
            // Replacing the Editable inside afterTextChanged fires afterTextChanged again; this
            // flag makes that nested call return at once instead of normalizing over and over.
            private boolean editing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing to do
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editing) {
                    editing = true;

                    String ownPhoneNumberNormalized = PhoneNumberUtils.checkPhoneNumberValidAndNormalize(ownPhoneNumber.getText().toString());

                    // Text that does not yet form a valid number is left exactly as typed; only a
                    // valid number is rewritten into its normalized form.
                    if (ownPhoneNumberNormalized != null) {
                        editable.clear();
                        editable.append(ownPhoneNumberNormalized);
                    }

                    editing = false;
                }
            }
        });
    }

    private void setAcceptOnClickListener() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validated again on click, because the field may still hold text that did not
                // normalize while it was typed.
                String ownPhoneNumberNormalized = PhoneNumberUtils.checkPhoneNumberValidAndNormalize(ownPhoneNumber.getText().toString());

                if (ownPhoneNumberNormalized == null) {
                    AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_2),
                            Toast.LENGTH_LONG);
                } else {
                    // The normalized number fills the message's format placeholder and is also
                    // handed to the progress dialog, which performs the verification.
                    getLocatorController().showProgress(String.format(LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_3),
                                    ownPhoneNumberNormalized), ProgressController.ProgressActionToPerform.VERIFY_THAT_OWNPHONENUMBER_IS_CORRECT,
                            ownPhoneNumberNormalized);
                }
            }
        });
    }

    private void setVerifyManuallyOnClickListener() {
        verifyManually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the counter reaches 3, clicks only show a message and no code is compared.
                // For example, wrong codes raise the counter 0→1→2→3, and the fourth click is
                // refused.
                if (timesManualVerificationFailed >= 3) {
                    AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_6),
                            Toast.LENGTH_LONG);
                } else   if (!StringUtils.convertNullableToEmpty(verificationCode.getText().toString()).isEmpty() &&
                        (verificationCode.getText().toString().equals(validVerificationCode))) {
                    // Reached only with a non-empty code equal to validVerificationCode; while
                    // that field is null, equals never matches.
                    getLocatorController().getModel().getOwnConnectionData().setPhoneNumber(ownPhoneNumberToVerify);

                    AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.ProgressController_2),
                            Toast.LENGTH_LONG);

                    // After the number is saved, the rest of the app's initialization continues.
                    getLocatorController().initializeRemainingAfterPhoneNumberVerified();
                } else {
                    // An empty field and a null expected code also land here and use up an
                    // attempt.
                    timesManualVerificationFailed++;
                    AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_5),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    protected void setUpSelectActiveGroup() {
    }

    @Override
    public void performRequestDataFromModel() {
        // The normalized number the device reports for itself, or null when none can be found.
        String phoneNumberOfDeviceNormalized = getLocatorController().getPersistenceController().getOwnPhoneNumberUtils().
                determinePhoneNumberOfDeviceNormalized();

        // Both conditions are required for the automatic path; if either fails, the manual flow
        // below runs instead.
        if (phoneNumberOfDeviceNormalized != null && getLocatorController().performCheckGooglePlayServicesAvailable()) {
            getLocatorController().showProgress(LocalizedStrings.getLocalizedString(R.string.OwnPhoneNumberInputController_4),
                    ProgressController.ProgressActionToPerform.INITIALIZE_WITHOUT_VERIFY, phoneNumberOfDeviceNormalized);
        } else {
            animateLocatorEntertainmentImage();

            setVerifyManuallyLayoutVisibleIfNecessary();
        }
    }

    private void animateLocatorEntertainmentImage() {
        Animation locatorEntertainmentImageAnimation = AnimationUtils.loadAnimation(getLocatorController(), R.anim.locatorentertainmentimage_animation);

        locatorEntertainmentImage.startAnimation(locatorEntertainmentImageAnimation);
    }

    private void setVerifyManuallyLayoutVisibleIfNecessary() {
        // The manual section is offered only when both the number to verify and its expected code
        // have been supplied.
        if (this.ownPhoneNumberToVerify != null && this.validVerificationCode != null) {
            verifyManuallyLayout.setVisibility(View.VISIBLE);

            // Brings the manual verification into view once it is offered.
            scrollToView(scrollView, verifyManuallyLayout);
        } else {
            // Hidden otherwise, so no code can be typed without an expected value to compare
            // against.
            verifyManuallyLayout.setVisibility(View.GONE);
        }
    }
}
