package de.welnelin.niklas.locator.loc.model.interfaces;

import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.util.Map;

/**
 * SendInformationHolder keeps the packages transient, so only state codes survive serialization.
 */
public interface SendInformationable {

	/**
	 * Liest Manifeste an verschiedene Systeme, die anderen Systemen den Empfang eines Objektes bestaetigen
	 *
	 * @return Manifeste an verschiedene Systeme
	 */
	ReplacingListOrderedSet<RemoteSendPackage> getLastRemoteSendPackages();

	/**
	 * Setzt Manifeste an verschiedene Systeme, die anderen Systemen den Empfang eines Objektes bestaetigen
	 *
	 * @param remoteSendPackage
	 * 		Manifeste
	 */
	void setLastRemoteSendPackages(ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackage);

	/**
	 * Hint: The returned hashmap is concurrent-safe
	 *
	 * @return Statuscodes je {@link StateCodeType}
	 */
	Map<StateCodeType, Integer> getLastStateCodesByStateCodeType();

}
