/*
 * Base class for yes/no confirmation dialogs built on the confirm_view layout. Subclass
 * constructors store a title and an HTML confirm text. performInitializeViews then binds the
 * image, the text and the two buttons and wires their clicks. performRequestDataFromModel pushes
 * the stored title and text into those views. Accept hands off to the subclass's
 * performAcceptAction, while cancel only dismisses the dialog through the navigation manager, so
 * any cleanup on cancel has to happen somewhere else.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public abstract class AbstractConfirmController extends AbstractDialogController {

    /**
     * Kept until performRequestDataFromModel copies it into the title; it stays null if a subclass
     * never calls the setter.
     */
    private String dialogTitle;
    private String confirmTextAsString;
    private ImageView image;
    private TextView confirmText;
    private Button accept;
    private Button cancel;

    protected void setDialogTitle(final String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    protected void setConfirmTextAsString(final String confirmTextAsString) {
        this.confirmTextAsString = confirmTextAsString;
    }

    protected ImageView getImage() {
        return image;
    }

    protected TextView getConfirmText() {
        return confirmText;
    }

    protected Button getAccept() {
        return accept;
    }

    protected Button getCancel() {
        return cancel;
    }

    public AbstractConfirmController() {
        super(R.layout.confirm_view, LocalizedStrings.getLocalizedString(R.string.AbstractConfirmController_0));
    }

    @Override
    protected void performInitializeViews() {
        // The views are looked up in getView(), so this must run after the view exists; until then
        // the getters below return null.
        image = (ImageView) getView().findViewById(R.id.confirm_image);
        confirmText = (TextView) getView().findViewById(R.id.confirm_confirmText);
        accept = (Button) getView().findViewById(R.id.confirm_accept);
        cancel = (Button) getView().findViewById(R.id.confirm_cancel);
        setCancelable(true);
        setAcceptOnClickListener();
        setCancelOnClickListener();
    }


    private void setAcceptOnClickListener() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                performAcceptAction();
            }
        });
    }

    protected abstract void performAcceptAction();

    private void setCancelOnClickListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getLocatorController().getNavigationManager().dismissDialog();
            }
        });
    }

    @Override
    public void performRequestDataFromModel() {
        // The title is set both on the controller and on the dialog that is shown. The text is
        // parsed as HTML, so markup in the localized string is rendered rather than printed.
        setTitle(dialogTitle);
        getDialog().setTitle(dialogTitle);
        confirmText.setText(Html.fromHtml(confirmTextAsString));
    }

}
