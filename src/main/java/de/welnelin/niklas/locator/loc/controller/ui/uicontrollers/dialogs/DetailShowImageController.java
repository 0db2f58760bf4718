package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Class to handle the detail view of an image
 */
public final class DetailShowImageController extends
                                            AbstractDialogController
{
  /** The bitmap to display */
  private Bitmap bitmap;

  /**
   * @param pBitmap
   *          the bitmap to set
   */
  public void setImage(Bitmap pBitmap)
  {
    // The image is only shown at the next data request.
    this.bitmap = pBitmap;
  }

  /** The image view of the activity */
  private ImageView imageView;

  /** The photo view attacher to support resizing */
  private PhotoViewAttacher photoViewAttacher;

  /**
   * Constructs the class
   */
  public DetailShowImageController()
  {
    super(R.layout.detail_showimage,
      LocalizedStrings.getLocalizedString(R.string.DetailShowImageController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    imageView = (ImageView) getView().findViewById(
      R.id.detailshowimage_imageview);

    photoViewAttacher = new PhotoViewAttacher(imageView);
    setDialogFullscreen();
    setCancelable(true);
  }

  @Override
  public void performRequestDataFromModel()
  {
    imageView.setImageBitmap(bitmap);
    // The attacher must be updated after the image changes, so that zoom and bounds fit the new
    // bitmap.
    photoViewAttacher.update();
  }

  @Override
  public void performRefreshModelWithRemainingDataChanges()
  {
    // Clearing the image on leaving drops the view's reference to the bitmap.
    imageView.setImageBitmap(null);
  }
}
