package de.welnelin.niklas.locator.loc.model.interfaces;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;

import java.io.Serializable;
import java.util.Date;

public interface RemoteInformationable extends Serializable {

	/**
	 * Liest den Ersteller
	 *
	 * @return {@link ConnectionData} des Erstellers
	 */
	ConnectionData getCreatorConnectionData();

	/**
	 * Setzt den Ersteller
	 *
	 * @param senderConnectionData
	 * 		Ersteller
	 */
	void setCreatorConnectionData(ConnectionData senderConnectionData);

	/**
	 * Resolves the creator to a local contact via the model.
	 */
	Contact getCreatorContact(Model model);

	/**
	 * A remote {@link Loc} is: IsNotLocal
	 *
	 * @param ownConnectionData
	 * 		{@link ConnectionData} fuer mich
	 *
	 * @return Sagt mir, ob dieses Objekt nicht von mir selber ({@link Model#getOwnConnectionData()} ) kommt
	 */
	boolean isRemote(ConnectionData ownConnectionData);

	Date getCreationTime();

	/**
	 * May be null, as after RemoteInformationHolder.clear.
	 */
	void setCreationTime(Date creationTime);

}
