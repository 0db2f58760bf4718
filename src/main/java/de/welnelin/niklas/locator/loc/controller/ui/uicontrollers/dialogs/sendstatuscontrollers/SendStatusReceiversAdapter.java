/*
 * Grid adapter that lists each receiver of one or more send packages with a picture, a name and a
 * delivery state. The constructor walks every package's receivers and links each connection data
 * to a contact through a ReplacingDataLinkedContacts built from the model. This produces parallel
 * lists of contacts and connection data. getView reads both lists at the same position, fills the
 * picture and name from the contact, and finds the package that contains the connection data. That
 * package decides whether the in-progress spinner or the received icon is shown.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.sendstatuscontrollers;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.ReplacingDataLinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class SendStatusReceiversAdapter extends BaseAdapter {

	private final LocatorController locatorController;
	private final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages;
	/**
	 * Built once in the constructor. Position i of its contact list and of its connection data
	 * list must describe the same receiver, because getView reads both lists by the same index.
	 */
	private LinkedContacts linkedContacts;

	public SendStatusReceiversAdapter(
			final LocatorController locatorController,
			final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages) {
		super();
		this.locatorController = locatorController;
		this.remoteSendPackages = remoteSendPackages;

		this.initializeLinkedContacts(this.locatorController);
	}

	private void initializeLinkedContacts(
			final LocatorController locatorController) {
		this.linkedContacts = new LinkedContacts();
		final ReplacingDataLinkedContacts replacingDataLinkedContacts = new ReplacingDataLinkedContacts(
				locatorController.getModel());

		// Receivers are visited in package order and, within each package, in receiver order. A
		// receiver that appears in several packages is passed to linkNewContact once for each of
		// them.
		for (final RemoteSendPackage remotePackage : this.remoteSendPackages) {
			for (final ConnectionData connectionData : remotePackage
					.getReceivers()) {
				this.linkedContacts.linkNewContact(replacingDataLinkedContacts, connectionData);
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids are claimed because getItemId derives each id from the contact, not from its
		// position.
		return true;
	}

	@Override
	public int getCount() {
		return this.linkedContacts.getContacts().size();
	}

	@Override
	public Object getItem(final int position) {
		return this.linkedContacts.getContacts().get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The item id comes from the most significant bits of the contact's ID.
		return this.linkedContacts.getContacts().get(position)
				.getID().getMostSignificantBits();
	}

	/**
	 * A fresh row view is inflated on every call and convertView is not reused. Passing false
	 * leaves attaching the view to the grid.
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Pro Position erstellen wir grundlegende Objekte
		final View view = LayoutInflater.from(this.locatorController).inflate(
				R.layout.sendstatus_receiversdataitem_view, parent, false);
		final ImageView receiver = (ImageView) view
				.findViewById(R.id.sendstatus_receiversdataitem_receiver);
		final TextView receiverText = (TextView) view
				.findViewById(R.id.sendstatus_receiversdataitem_receiverText);
		final ProgressBar inProgress = (ProgressBar) view
				.findViewById(R.id.sendstatus_receiversdataitem_inProgress);
		final ImageView received = (ImageView) view
				.findViewById(R.id.sendstatus_receiversdataitem_received);

		// Besonderes Objekt auswaehlen, das fuer diese Position relevant ist
		final Contact contact = this.linkedContacts.getContacts().get(position);
		final ConnectionData connectionData = this.linkedContacts
				.getConnectionDatas().get(position);

		// und dazu die Views-Daten fuellen
		this.fillDataToReceiver(receiver, receiverText, contact);
		this.fillDataToReceived(inProgress, received, connectionData);
		// View zurueckgeben
		return view;
	}

	private void fillDataToReceiver(final ImageView receiver,
			final TextView receiverText, final Contact contact) {
		final Bitmap contactImage = ImageHolder
				.getThumbnailFromImageable(contact, this.locatorController,
						R.drawable.contact);
		receiver.setImageBitmap(contactImage);
		final String contactName = contact.getName();
		receiverText.setText(contactName);
	}

	private void fillDataToReceived(final ProgressBar inProgress,
			final ImageView received, final ConnectionData connectionData) {
		final RemoteSendPackage foundRemoteSendPackage = this
				.getRemoteSendPackageForReceiver(connectionData);

		// A missing map entry yields null, which is treated like false. In that case a sent
		// package shows the spinner and an unsent package shows neither indicator. Only
		// Boolean.TRUE shows the received icon.
		final Boolean wasReceived = foundRemoteSendPackage
				.getWasReceivedByReceiver().get(connectionData);
		if (!Boolean.TRUE.equals(wasReceived)) {
			if (foundRemoteSendPackage.isSended()) {
				// Gesendet, aber noch nicht erhalten
				inProgress.setVisibility(View.VISIBLE);
			}
			// sonst: Nicht gesendet = "Noch nicht gesendet"
		} else {
			// Erhalten
			received.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first package in set order whose receivers contain the connection data. If no
	 * package contains it, an IllegalStateException is thrown instead of returning null.
	 */
	private RemoteSendPackage getRemoteSendPackageForReceiver(
			final ConnectionData connectionData) {
		RemoteSendPackage foundRemoteSendPackage = null;
		for (final RemoteSendPackage remoteSendPackage : this.remoteSendPackages) {
			if (remoteSendPackage.getReceivers().contains(connectionData)) {
				foundRemoteSendPackage = remoteSendPackage;
				break;
			}
		}
		if (foundRemoteSendPackage == null) {
			throw new IllegalStateException();
		}
		return foundRemoteSendPackage;
	}
}
