package de.welnelin.niklas.locator.loc.model.holder;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

/**
 * Holds who created an object, as ConnectionData, and when, as a Date. It is serializable through
 * RemoteInformationable. isRemote compares the stored creator with the caller's own connection
 * data, and getCreatorContact looks that creator up in the Model.
 */
public final class RemoteInformationHolder implements RemoteInformationable {

	private static final long serialVersionUID = 7L;
	/**
	 * setCreatorConnectionData, clear and readObject each put a fresh ConnectionData in place of
	 * null, because isRemote calls equals on this field directly.
	 */
	private ConnectionData creatorConnectionData = new ConnectionData();
	private Date creationTime;

	/**
	 * Stamps any RemoteInformationable with the model's own connection data and the current time,
	 * marking it as created locally now.
	 */
	public static void fillRemoteInformationToRemoteInformationable(final RemoteInformationable remoteInformationable, final Model model) {
		remoteInformationable.setCreatorConnectionData(model.getOwnConnectionData());
		remoteInformationable.setCreationTime(new Date());
	}

	/**
	 * Liest den Ersteller des {@link Loc}s
	 *
	 * @return Ersteller des {@link Loc}s
	 */
	@Override
	public ConnectionData getCreatorConnectionData() {
		return this.creatorConnectionData;
	}

	/**
	 * Setzt den Ersteller des {@link Loc}s
	 *
	 * @param creatorConnectionData
	 * 		Ersteller
	 */
	@Override
	public void setCreatorConnectionData(final ConnectionData creatorConnectionData) {
		if (creatorConnectionData == null) {
			this.creatorConnectionData = new ConnectionData();
		} else {
			this.creatorConnectionData = creatorConnectionData;
		}
	}

	@Override
	public Contact getCreatorContact(final Model model) {
		// Resolves the creator to a Contact through the model; what comes back for an unknown
		// creator depends on Model.
		return model.getLocalContactForConnectionData(this.creatorConnectionData);
	}

	/**
	 * A remote {@link Loc} is: IsNotLocal
	 *
	 * @param ownConnectionData
	 * 		{@link ConnectionData} fuer mich
	 *
	 * @return Sagt mir, ob dieses Objekt nicht von mir selber ({@link Model#getOwnConnectionData()} ) kommt
	 */
	@Override
	public boolean isRemote(final ConnectionData ownConnectionData) {
		// Uses the stored creator's equals, so a null argument yields true unless
		// ConnectionData.equals treats null otherwise.
		return !this.creatorConnectionData.equals(ownConnectionData);
	}

	@Override
	public Date getCreationTime() {
		return this.creationTime;
	}

	@Override
	public void setCreationTime(final Date creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * Copies the creator and time references from another instance, without copying the objects
	 * themselves; a null source resets this holder through clear.
	 */
	public void setRemoteInformationable(final RemoteInformationable remoteInformationable) {
		if (remoteInformationable == null) {
			clear();
		} else {
			this.creatorConnectionData = remoteInformationable.getCreatorConnectionData();
			this.creationTime = remoteInformationable.getCreationTime();
		}
	}

	public void clear() {
		this.creatorConnectionData = new ConnectionData();
		this.creationTime = null;
	}

	private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
		objectInputStream.defaultReadObject();
		// A stream that holds null for this field leaves it null after defaultReadObject, so it is
		// replaced to keep isRemote from failing.
		if (this.creatorConnectionData == null) {
			this.creatorConnectionData = new ConnectionData();
		}
	}

}
