package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.widget.ImageView;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.util.DateUtils;

/**
 * Controller taking care of the representation of all information about a
 * RemoteInformationable.
 * 
 */
public class StandardRemoteInformationController extends AbstractInnerFragmentController {

	/**
	 * Setter for attribute.
	 * 
	 * @param pRemoteInformationable
	 *            New value
	 */
	public void setRemoteInformationable(final RemoteInformationable pRemoteInformationable) {
		this.remoteInformationable = pRemoteInformationable;
	}

	/**
	 * Constructor.
	 * 
	 * @param parentFragmentController
	 *            The fragment controller into which this controller is nested
	 */
	public StandardRemoteInformationController(
			final AbstractFragmentController parentFragmentController) {
		super(R.layout.standardremoteinformation_view, parentFragmentController);
	}

	/* Views */
	private ImageView isRemote;
	private TextView remoteInfo;

	/* Other attributes */
	private RemoteInformationable remoteInformationable;

	@Override
	protected void performInitializeViews() {

		this.isRemote = (ImageView) getView().findViewById(
				R.id.standardremoteinformation_isRemote);
		this.remoteInfo = (TextView) getView().findViewById(
				R.id.standardremoteinformation_remoteInfo);
	}

	@Override
	public void performRequestDataFromModel() {

		// remoteInformationable must be set before data is requested; nothing here checks it for
		// null.
		if (this.remoteInformationable.isRemote(getLocatorController().getModel()
				.getOwnConnectionData())) {
			this.isRemote.setImageResource(R.drawable.isremote);
		} else {
			// Clears the icon, so local items show no remote marker.
			this.isRemote.setImageBitmap(null);
		}
		this.remoteInfo.setText(buildCreationInfo());
	}

	/**
	 * Builds a short String describing the creator and the point of time the
	 * RemoteInformationable was created.
	 * 
	 * @return Short String describing the creator and the creation time
	 */
	private String buildCreationInfo() {

		String info;
		if (!this.remoteInformationable.isRemote(getLocatorController().getModel()
				.getOwnConnectionData())) {
			// Local items get empty text, so only remote items show who created them and when.
			info = "";
		} else {
			final StringBuilder creationInfo = new StringBuilder();
			final Contact creatorContact = this.remoteInformationable
					.getCreatorContact(getLocatorController().getModel());
			// The creator contact may be missing. The text then holds only a newline followed by
			// the date, for example "\n" plus the date text, rather than name and date.
			if (creatorContact != null) {
				creationInfo.append(creatorContact.getName());
			}
			creationInfo
					.append("\n" + DateUtils.buildUserFriendlyDateText(this.remoteInformationable
							.getCreationTime()));
			info = creationInfo.toString();
		}

		return info;
	}
}
