/*
 * Fills the views of one place list item from a Place, using the view fields inherited from the
 * standard data item builder. The thumbnail comes from ImageHolder, which is given the place, the
 * controller and the place drawable resource. The title becomes the main text and the location
 * address the subtext. Last, the progress and received indicators are set from the place's sending
 * state.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;

/**
 * Class to build a View {@link Place} data item view
 */
public final class PlaceDataItemViewBuilder extends
                                           AbstractStandardDataItemViewBuilder<Place>
{

  /**
   * Constructs the component
   *
   * @param pLocatorController
   *          The locator controller
   */
  public PlaceDataItemViewBuilder(LocatorController pLocatorController)
  {
    super(pLocatorController);
  }

  @Override
  protected void performFillDataToViews(Place pDataElement)
  {
    // Place dependent data
    thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(pDataElement,
      locatorController, R.drawable.place));
    text.setText(pDataElement.getTitle());
    // The subtext reads the address through the place's location, so the place must carry a
    // location when it is shown.
    subtext.setText(pDataElement.getLocation().getAdress());
    // Both indicator views are passed, so the inherited helper can switch them against each other
    // for this place.
    setInProgressVisibleForSendingInProgress(pDataElement, inProgress, received);
  }

}
