package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.touchmenotapps.carousel.simple.HorizontalCarouselStyle;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.CarouselImageViewCreator;
import de.welnelin.niklas.locator.loc.controller.ui.util.ownhorizontalcarousellayout.OwnHorizontalCarouselLayout;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the app guide/tour
 */
public final class AppTourController extends
                                    AbstractDialogController
{

  /** The horizontal image carousel */
  private OwnHorizontalCarouselLayout horizontalCarousel;

  /** The app tipp explanation text */
  private TextView explanation;

  /** The button to start an explanation */
  private Button explain;

  /** The accept button */
  private Button accept;

  /** The last selected app tour tipp */
  private AppTourTipps appTourTipp;

  /**
   * @param appTourTipp
   *          the appTourTipp to set
   */
  public void setAppTourTipp(AppTourTipps appTourTipp)
  {
    // Set this before the dialog shows its data to open at a given tipp. While it is null, the
    // tipp last saved in the instance state is used.
    this.appTourTipp = appTourTipp;
  }

  /**
   * Constructs the class
   */
  public AppTourController()
  {
    super(R.layout.apptour_view,
      LocalizedStrings.getLocalizedString(R.string.AppTourController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    horizontalCarousel = (OwnHorizontalCarouselLayout) getView().findViewById(
      R.id.apptour_horizontalCarousel);
    explanation = (TextView) getView().findViewById(R.id.apptour_explanation);
    explain = (Button) getView().findViewById(R.id.apptour_explain);
    accept = (Button) getView().findViewById(R.id.apptour_accept);

    // The carousel is set up before the listeners, so its adapter and selection listener exist
    // when data is first requested.
    setDialogFullscreen();
    setCancelable(true);
    initializeHorizontalCarousel();
    setExplainOnClickListener();
    setAcceptOnClickListener();
  }

  /**
   * Initialize the horizontal carousel
   */
  private void initializeHorizontalCarousel()
  {
    HorizontalCarouselStyle style = new HorizontalCarouselStyle(getLocatorController(),
      1);
    style.setChildSizeRation(1.0f);
    horizontalCarousel.setStyle(style);

    // The adapter builds one image per tipp in declaration order, so carousel position N is the
    // tipp with ordinal N.
    AppTourImageViewsAdapter adapter = new AppTourImageViewsAdapter();
    horizontalCarousel.setAdapter(adapter);
    horizontalCarousel.setGestureSensitivity(0);
    setHorizontalCarouselOnItemSelectedListener();
  }

  /**
   * Set an item selected listener on the app tour carousel to observe image
   * changes
   */
  private void setHorizontalCarouselOnItemSelectedListener()
  {
    horizontalCarousel.setOnCarouselViewChangedListener(new OwnHorizontalCarouselLayout.CarouselInterface()
    {
      @Override
      public void onItemChangedListener(View mView,
        int mPosition)
      {
        // Position is mapped to a tipp by ordinal, so the enum order must stay equal to the
        // adapter's image order. Comparing first skips updateData when the reported position is
        // already the current tipp, for example after setSelection in performRequestDataFromModel.
        if (appTourTipp.ordinal() != mPosition)
        {
          appTourTipp = AppTourTipps.values()[mPosition];
          updateData();
        }
      }
    });
  }

  /**
   * Set the on click listener to show the explanation of an app tour tipp.<br>
   * <b>Attention</b>: This method depends heavily on the concrete implemented
   * views and explanations!
   */
  private void setExplainOnClickListener()
  {
    explain.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Drawers are closed before navigating so the target screen is not covered.
        getLocatorController().getDrawerLayout().closeDrawers();
        // Each tipp opens the screen where its feature lives. A new constant needs a case here,
        // otherwise the default throws.
        switch (appTourTipp)
        {
          case LOCATIONSOURCESETTING_TIPP:
          {
            getLocatorController().openLocationSourceSettings();
            break;
          }

          case SHARELOCATION_TIPP:
          {
            getLocatorController().showInformation(DataItemTypes.CONTACTS);
            break;
          }

          case SENDCHECKIN_TIPP:
          {
            getLocatorController().showMap();
            break;
          }

          case NOTIFICATIONZONE_TIPP:
          {
            getLocatorController().showInformation(DataItemTypes.NOTIFICATIONZONES);
            break;
          }

          case CONVERSATION_TIPP:
          {
            getLocatorController().showInformation(DataItemTypes.CONVERSATIONS);
            break;
          }

          case PLACE_TIPP:
          {
            getLocatorController().showInformation(DataItemTypes.PLACES);
            break;
          }

          case EMERGENCYCALL_TIPP:
          {
            getLocatorController().showInformation(DataItemTypes.EMERGENCYCALLS);
            break;
          }

          default:
          {
            throw new IllegalArgumentException();
          }
        }
      }
    });
  }

  /**
   * Sets the on click listener to dismiss the app guide/tour
   */
  private void setAcceptOnClickListener()
  {
    accept.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        getLocatorController().getNavigationManager().dismissDialog();
      }
    });
  }

  @Override
  public void performRequestDataFromModel()
  {
    if (appTourTipp == null)
    {
      // The saved tipp must not be null, since its title is read right after.
      appTourTipp = getLocatorController().getModel().getInstanceState().getLastSelectedAppTourTipp();
    }
    setTitle(appTourTipp.title);
    // getDialog() is null when the fragment is not shown as a dialog. The title is then only
    // applied through setTitle.
    if (getDialog() != null)
    {
      getDialog().setTitle(appTourTipp.title);
    }
    // Scrolls the carousel to the image of the current tipp, by ordinal.
    horizontalCarousel.setSelection(appTourTipp.ordinal());
    explanation.setText(Html.fromHtml(appTourTipp.explanation)); // Some styles
                                                                 // can be used
                                                                 // by html
                                                                 // parser
  }

  @Override
  public void performRefreshModelWithRemainingDataChanges()
  {
    // Closing the tour marks the app as initialized and saves the current tipp, so the next
    // opening resumes at it.
    getLocatorController().getModel().getInstanceState().setAppInitialized(true);
    getLocatorController().getModel()
      .getInstanceState()
      .setLastSelectedAppTourTipp(appTourTipp);
  }

  /**
   * Adapter for the app tour images
   */
  public final class AppTourImageViewsAdapter extends
                                             BaseAdapter
  {
    /** The carousel image views */
    private final List<ImageView> imageViews = new ArrayList<>();

    /**
     * Creates an image views adapter for the app tour tipps
     */
    private AppTourImageViewsAdapter()
    {
      createImageViews();
    }

    /**
     * Create the image views for the app tour
     */
    private void createImageViews()
    {
      // All high-resolution images are loaded at once and kept for as long as the adapter lives.
      for (AppTourTipps appTourTipp : AppTourTipps.values())
      {
        Bitmap bitmap = getLocatorController().getPersistenceController()
          .getBitmapLoader()
          .loadHighResolutionPhotoFromResources(appTourTipp.resourceID);

        imageViews.add(CarouselImageViewCreator.createFromBitmap(bitmap,
          getLocatorController()));
      }
    }

    @Override
    public int getCount()
    {
      return imageViews.size();
    }

    @Override
    public Object getItem(int position)
    {
      return imageViews.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      // The position is used as the item id, since the list never changes after construction.
      return position;
    }

    @Override
    public View getView(int position,
      View convertView,
      ViewGroup parent)
    {
      // Each position has its own fixed view, so convertView is never reused.
      return imageViews.get(position);
    }

    /**
     * Get the scale of the element
     */
    public float getScale(boolean focused, int offset)
    {
      // Scale halves with each step away from the focused item: offset 0 gives 1.0, offset 1 or -1
      // gives 0.5, and offset 2 gives 0.25. The focused flag is not used.
      return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
  }

  /**
   * Enum of all explanation tipps for the app
   */
  public enum AppTourTipps
  {
    /** The tipp how to access the location setting */
    LOCATIONSOURCESETTING_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_1),
        R.drawable.preferences_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_2)),

    /** The tipp how to share the location in a conversation */
    SHARELOCATION_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_5),
        R.drawable.sharelocation_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_6)),

    /** The tipp how to send a check in in a conversation */
    SENDCHECKIN_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_15),
        R.drawable.sendcheckin_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_16)),

    /** The tipp how to create a notification zone */
    NOTIFICATIONZONE_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_7),
        R.drawable.notificationzone_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_8)),

    /** The tipp how to create a conversation */
    CONVERSATION_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_9),
        R.drawable.conversation_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_10)),

    /** The tipp how to create a place */
    PLACE_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_11),
        R.drawable.place_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_12)),

    /** The tipp how to create an emergency call */
    EMERGENCYCALL_TIPP(
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_13),
        R.drawable.emergencycall_entertainment_image,
        LocalizedStrings
          .getLocalizedString(R.string.AppTourController_14));

    /** The title of the feature */
    private final String title;

    /** The resource id of the image explaining the feature */
    private final int resourceID;

    /** The explanation of the feature */
    private final String explanation;

    /**
     * Constructs the explanation
     */
    private AppTourTipps(String pTitle,
      int pResourceID,
      String pExplanation)
    {
      // Title and explanation are looked up once, when the enum is first used, and are not
      // refreshed afterwards.
      this.title = pTitle;
      this.resourceID = pResourceID;
      this.explanation = pExplanation;
    }
  }
}
