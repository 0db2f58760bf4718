package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.webkit.WebView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Class to handle the link (video) to be redirected to a video explanation
 * for him
 */
public final class HelpController extends
                                 AbstractDialogController
{

  /**
   * Constructs the class
   */
  public HelpController()
  {
    super(R.layout.help_view,
      LocalizedStrings.getLocalizedString(R.string.HelpController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    WebView help_HelpContent = (WebView) getView().findViewById(
      R.id.help_HelpContent);

    // UTF-8 is set here and in the MIME type so that non-ASCII characters in the localized text
    // show correctly.
    help_HelpContent.getSettings().setDefaultTextEncodingName("utf-8");
    String helpContentAsString = buildHelpContentAsString();
    help_HelpContent.loadData(helpContentAsString, "text/html; charset=UTF-8", null);

    setDialogFullscreen();
    setCancelable(true);
  }

  /**
   * @return The help as html page with links to a video guide or explanation
   */
  private String buildHelpContentAsString()
  {
    // The page is built in memory from localized strings. These are inserted as raw HTML, so any
    // markup in them is rendered.
    return "<html><body>" + buildVideoLinkContentAsString()
           + "</body></html>";
  }

  /**
   * @return The html text to redirect to a video explanation of the app
   */
  private String buildVideoLinkContentAsString()
  {
    StringBuilder videoLinkContentStringBuilder = new StringBuilder();

    // The intro text comes first, followed by a list with a single entry.
    videoLinkContentStringBuilder.append(LocalizedStrings.getLocalizedString(R.string.HelpController_5));
    videoLinkContentStringBuilder.append("<ul>");
    videoLinkContentStringBuilder.append("<li>")
      .append(LocalizedStrings.getLocalizedString(R.string.HelpController_1))
      .append("</li>");
    videoLinkContentStringBuilder.append("</ul>");

    return videoLinkContentStringBuilder.toString();
  }
}
