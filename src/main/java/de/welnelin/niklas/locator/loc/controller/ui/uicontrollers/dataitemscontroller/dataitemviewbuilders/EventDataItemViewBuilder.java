/*
 * Builds an event row from its own layout, following the same inflate, tag and fill order as the
 * other builders. The row shows a thumbnail, a user-friendly rendering of the event time, and the
 * event's text and subtext. It has no remote marker or send status.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.Event;
import de.welnelin.niklas.locator.loc.util.DateUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public final class EventDataItemViewBuilder implements DataItemViewBuilder<Event> {

    private final LocatorController locatorController;

    /**
     * These fields hold the views of the row built last and are replaced on each buildView.
     */
    private LinearLayout eventDataItemView;
    private ImageView thumbnail;
    private TextView time;
    private TextView text;
    private TextView subtext;

    public EventDataItemViewBuilder(final LocatorController locatorController) {
        this.locatorController = locatorController;
    }

    @Override public View buildView(final ViewGroup parent, final ReplacingListOrderedSet<Event> events, final Event event) {
        createViews(parent);
        eventDataItemView.setTag(event);
        fillDataToViews(event);
        return eventDataItemView;
    }

    private void createViews(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(locatorController);
        eventDataItemView = (LinearLayout) inflater.inflate(R.layout.eventdataitem_view, parent, false);
        thumbnail = (ImageView) eventDataItemView.findViewById(R.id.eventdataitem_thumbnail);
        time = (TextView) eventDataItemView.findViewById(R.id.eventdataitem_time);
        text = (TextView) eventDataItemView.findViewById(R.id.eventdataitem_text);
        subtext = (TextView) eventDataItemView.findViewById(R.id.eventdataitem_subtext);
    }

    private void fillDataToViews(final Event event) {
        final int imageResourceID;
        // A resource ID of 0 is not a valid Android resource, so it is treated as no image and the
        // generic event icon is used.
        if (event.getImageResourceID() == 0) {
            imageResourceID = R.drawable.event;
        } else {
            imageResourceID = event.getImageResourceID();
        }
        // The custom image and the fallback image are both loaded as thumbnails through the
        // persistence controller's bitmap loader.
        thumbnail.setImageBitmap(locatorController.getPersistenceController().getBitmapLoader().loadThumbnailFromResources(imageResourceID));
        time.setText(DateUtils.buildUserFriendlyDateText(event.getTime()));
        text.setText(event.getText());
        subtext.setText(event.getSubtext());
    }

}
