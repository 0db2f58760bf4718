/*
 * Builds a list row from the shared standard layout. buildView inflates the layout, binds its
 * subviews to fields, tags the row with its item and then fills it. Subclasses supply content by
 * overriding performFillDataToViews, which runs before the base class adds the remote marker for
 * RemoteInformationable items. Builders with their own layouts also call the static helpers for
 * the remote marker and send status. Because the view fields are overwritten on every build, an
 * instance holds only the row it built last.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.holder.SendInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

abstract class AbstractStandardDataItemViewBuilder<L extends Listable<L>> implements DataItemViewBuilder<L>{

    protected final LocatorController locatorController;

    /**
     * These fields refer to the views of the row currently being built; they are valid only after
     * createViews and are replaced on the next buildView.
     */
    protected LinearLayout dataItemView;
    protected ImageView thumbnail;
    protected TextView text;
    protected TextView subtext;
    protected ImageView isRemote;
    protected ProgressBar inProgress;
    protected ImageView received;
    protected ImageView customState;


    AbstractStandardDataItemViewBuilder(final LocatorController pLocatorController) {
        this.locatorController = pLocatorController;
    }

    @Override public View buildView(final ViewGroup parent, final ReplacingListOrderedSet<L> listables, final L listable) {
        createViews(parent);
        // The tag lets touch handlers such as StandardTouchActions recover the item from the row
        // later.
        dataItemView.setTag(listable);
        fillDataToViews(listable);
        return dataItemView;
    }

    /**
     * Creates the object dataItemView and all its subviews and references them against the object members.
     */
    private void createViews(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(locatorController);
        // Passing parent with attachToRoot false gives the row layout params from the parent
        // without adding it, so the returned view is still unattached.
        dataItemView = (LinearLayout) inflater.inflate(R.layout.standarddataitem_view, parent, false);
        thumbnail = (ImageView) dataItemView.findViewById(R.id.standarddataitem_thumbnail);
        text = (TextView) dataItemView.findViewById(R.id.standarddataitem_text);
        subtext = (TextView) dataItemView.findViewById(R.id.standarddataitem_subtext);
        isRemote = (ImageView) dataItemView.findViewById(R.id.standarddataitem_isRemote);
        inProgress = (ProgressBar) dataItemView.findViewById(R.id.standarddataitem_inProgress);
        received = (ImageView) dataItemView.findViewById(R.id.standarddataitem_received);
        customState = (ImageView) dataItemView.findViewById(R.id.standarddataitem_customState);
    }

    /**
     * Fills concrete data to the views
     *
     * @param listable The DataItem that should be written to the Views
     */
    private void fillDataToViews(final L listable) {
        performFillDataToViews(listable);
        // The remote marker is decided here for every subclass, after the subclass has done its
        // own filling.
        if (listable instanceof RemoteInformationable) {
            setIsRemoteForRemoteInformationable((RemoteInformationable) listable, isRemote, locatorController);
        }
    }

    /**
     * To Override. This method will be called in {@link AbstractStandardDataItemViewBuilder#fillDataToViews(Listable)}
     * for concrete filling
     */
    protected void performFillDataToViews(final L listable) {
    }

    /**
     * Shows the accept icon in the customState slot; subclasses call it for items that are not
     * deactivated.
     */
    protected void setCustomStateToActivated() {
        customState.setVisibility(View.VISIBLE);
        customState.setImageBitmap(locatorController.getPersistenceController().getBitmapLoader().loadThumbnailFromResources(R.drawable.accept));
    }

    static void setIsRemoteForRemoteInformationable(final RemoteInformationable remoteInformationable, final ImageView isRemote, final LocatorController locatorController) {
        // The marker is only ever made visible here; a non-remote item leaves the view as
        // inflated.
        if (remoteInformationable.isRemote(locatorController.getModel().getOwnConnectionData())) {
            isRemote.setVisibility(View.VISIBLE);
            isRemote.setImageBitmap(locatorController.getPersistenceController().getBitmapLoader().loadThumbnailFromResources(R.drawable.isremote));
        }
    }

    /**
     * If packages were sent but not yet received, the progress bar is shown. Once they are
     * received, the received icon is shown instead. If nothing was sent, neither view is changed.
     */
    static void setInProgressVisibleForSendingInProgress(SendInformationable sendInformationable, ProgressBar inProgress, ImageView received) {
        if (SendInformationHolder.isSended(sendInformationable.getLastRemoteSendPackages())) {
            if (!SendInformationHolder.wasReceived(sendInformationable.getLastRemoteSendPackages())) {
                inProgress.setVisibility(View.VISIBLE);
            }
            else {
                received.setVisibility(View.VISIBLE);
            }
        }
    }

}
