/*
 * Shows a dialog with three choices for the image of an Imageable: pick one from the gallery, take
 * a camera photo, or remove the current image. performInitializeViews binds the three buttons and
 * wires their listeners. The gallery and camera buttons start external activities under separate
 * request codes. onActivityResult sends every successful result with either code to
 * rememberPickedImage, which writes the image into the Imageable and dismisses the dialog.
 * setImageable must be called before any button is clicked or any result arrives, because every
 * handler writes to that field without a null check.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public class ImageActionChooserController extends AbstractDialogController {
    /**
     * Request codes tell this dialog's own results apart in onActivityResult; both are handled the
     * same way there.
     */
    private static final int REQUEST_CODE_SELECT_PHOTO = 200;
    private static final int REQUEST_CODE_TAKE_PHOTO_WITH_CAMERA = 100;

    private Button loadFromGallery;
    private Button loadFromCamera;
    private Button deleteOwnImage;

    /**
     * The object whose image this dialog changes; it is never null-checked, so it must be set
     * through setImageable first.
     */
    private Imageable imageable;

    public ImageActionChooserController() {
        super(R.layout.imageactionchooser_view, LocalizedStrings.getLocalizedString(R.string.ImageActionChooserController_0));
    }

    public void setImageable(Imageable imageable) {
        this.imageable = imageable;
    }


    @Override
    protected void performInitializeViews() {
        loadFromGallery = (Button) getView().findViewById(R.id.imageactionchooser_loadFromGallery);
        loadFromCamera = (Button) getView().findViewById(R.id.imageactionchooser_loadFromCamera);
        deleteOwnImage = (Button) getView().findViewById(R.id.imageactionchooser_deleteOwnImage);

        // On a device without a camera feature, the camera button is disabled, so the capture
        // intent is only started where a camera exists.
        if (!getLocatorController().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            loadFromCamera.setEnabled(false);
        }


        setCancelable(true);

        setLoadFromGalleryOnClickListener();
        setLoadFromCameraOnClickListener();
        setRemoveOwnImageOnClickListener();
    }

    private void setLoadFromGalleryOnClickListener() {
        loadFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickImageActivity();

            }
        });
    }

    private void showPickImageActivity() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // The MIME wildcard limits the picker to image content of any subtype.
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_PHOTO);
    }

    private void setLoadFromCameraOnClickListener() {
        loadFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTakePhotoWithCameraActivity();
            }
        });
    }

    private void showTakePhotoWithCameraActivity() {
        Intent takePhotoWithCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output location is put into the intent, so the result comes back in the returned
        // intent, either as a data URI or as a "data" bitmap extra; rememberPickedImage handles
        // both.
        startActivityForResult(takePhotoWithCameraIntent, REQUEST_CODE_TAKE_PHOTO_WITH_CAMERA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Cancelled or failed results are ignored, and the dialog stays open for another choice.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_PHOTO || requestCode == REQUEST_CODE_TAKE_PHOTO_WITH_CAMERA) {
                rememberPickedImage(intent);
            }
        }
    }


    /**
     * Stores a small thumbnail for display and the full-resolution URI for later loading. A camera
     * that returns only its thumbnail (extra "data") gives the image without URI. If the result
     * carries neither, nothing changes and the dialog stays open.
     */
    private void rememberPickedImage(Intent intent) {
        // The returned intent can be null, so it is guarded before getData is called.
        Uri pickedImageUri = intent == null ? null : intent.getData();

        if (pickedImageUri != null) {
            // Only a thumbnail is decoded for display, while the URI is kept so the full image can
            // be loaded later.
            Bitmap thumbnail = getLocatorController().getPersistenceController().getBitmapLoader().loadThumbnailFromUri(pickedImageUri);

            imageable.setImage(thumbnail);
            imageable.setImageHighResolutionUri(pickedImageUri);
            // The dialog is dismissed only after both fields are set.
            getLocatorController().getNavigationManager().dismissDialog();
        } else if (intent != null && intent.getParcelableExtra("data") instanceof Bitmap) {
            imageable.setImage((Bitmap) intent.getParcelableExtra("data"));
            // Clears any earlier high-resolution URI, so a stale URI is not paired with the new
            // camera thumbnail.
            imageable.setImageHighResolutionUri(null);
            getLocatorController().getNavigationManager().dismissDialog();
        }
    }

    private void setRemoveOwnImageOnClickListener() {
        deleteOwnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the image clears both the thumbnail and the URI, which leaves the
                // Imageable with no image at all.
                imageable.setImage(null);
                imageable.setImageHighResolutionUri(null);
                getLocatorController().getNavigationManager().dismissDialog();
            }
        });
    }
}
