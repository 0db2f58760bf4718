/*
 * Dialog that reports the status of a sent remote action: when it was sent, which action it was,
 * and a grid of receivers with their delivery state. performInitializeViews looks up the views,
 * and setRemoteSendPackages must run before performRequestDataFromModel. That method reads the
 * first package for the time and action label and passes the whole set to
 * SendStatusReceiversAdapter. After the adapter is attached, the grid height is set explicitly
 * from the measured heights of its items.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.sendstatuscontrollers;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.network.LocatorRemoteActions;
import de.welnelin.niklas.locator.loc.util.DateUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class SendStatusController extends AbstractDialogController {

	private ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages;

	private TextView sendTime;
	private TextView remoteActionLabel;
	private GridView receivers;

	public SendStatusController() {
		super(R.layout.sendstatus_view, LocalizedStrings
				.getLocalizedString(R.string.SendStatusController_0));
	}

	@Override
	protected void performInitializeViews() {
		this.sendTime = (TextView) this.getView().findViewById(
				R.id.sendstatus_sendTime);
		this.remoteActionLabel = (TextView) this.getView().findViewById(
				R.id.sendstatus_remoteActionLabel);
		this.receivers = (GridView) this.getView().findViewById(
				R.id.sendstatus_receivers);
		// A transparent selector keeps tapped cells from showing a highlight.
		this.receivers.setSelector(android.R.color.transparent);

		this.setCancelable(true); // Ueberwerfen zum beenden
	}

	@Override
	public void performRequestDataFromModel() {
		// Only the first package supplies the displayed time and action, so the set must contain
		// at least one package.
		final RemoteSendPackage sendPackage = this.remoteSendPackages.get(0);

		final String sendTimeText = DateUtils.buildUserFriendlyDateText(sendPackage.getSendTime());
		this.sendTime.setText(sendTimeText);
		// The stored method name is mapped back to its LocatorRemoteMethods constant, and that
		// constant's string form becomes the label.
		final String remoteActionLabelText = LocatorRemoteActions.LocatorRemoteMethods
				.getLocatorRemoteMethodForMethodName(
						sendPackage.getRemoteActionName()).toString();
		this.remoteActionLabel.setText(remoteActionLabelText);

		// Adapter setzen
		this.receivers.setAdapter(new SendStatusReceiversAdapter(this
				.getLocatorController(), this.remoteSendPackages));

		// Hoehe des GridView anhand der Dataitems setzen
		this.updateGridViewHeightBasedOnDataItemsHeights(this.receivers);
	}

	/**
	 * Adds one measured item height per grid row, treating every two adapter positions as one row.
	 * With five receivers the loop measures positions 0, 2 and 4, giving three rows. measure(0, 0)
	 * passes unspecified measure specs, so each item reports its natural height. The total is then
	 * applied to the grid through the superclass helper.
	 */
	private void updateGridViewHeightBasedOnDataItemsHeights(
			final GridView gridView) {
		int totalHeight = 0;
		final int count = gridView.getAdapter().getCount();
		// in Zweiergruppen zusammenfassen: <CONTACTIMAGE, STATUSIMAGE>
		// Reihe 1: <1,2>, Reihe 2: <3,4>, Reihe 3: <5,6>, ...
		for (int i = 0; i < count; i += 2) {
			final View item = gridView.getAdapter().getView(i, null, gridView);
			item.measure(0, 0);
			final int itemHeight = item.getMeasuredHeight();
			totalHeight += itemHeight;
		}

		this.setAbstractListViewHeight(gridView, totalHeight);
	}

	public void setRemoteSendPackages(
			final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages) {
		this.remoteSendPackages = remoteSendPackages;
	}

}
