package de.welnelin.niklas.locator.loc.model.holder;

import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.StateCodeType;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SendInformationHolder implements CustomReplaceable, SendInformationable, Serializable {

	private static final long serialVersionUID = 6L;
	/**
	 * Transient: send packages are never persisted and start empty after deserialization.
	 */
	private transient ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages = new ReplacingListOrderedSet<>();
	private ConcurrentHashMap<StateCodeType, Integer> lastStateCodesByStateCodeTypeConcurrent = new ConcurrentHashMap<>();
	/**
	 * Kept only so older serialized forms can be read into the concurrent map.
	 */
	@Deprecated
	private Map<StateCodeType, Integer> lastStateCodesByStateCodeType;

	/**
	 * True once any package reports sended; false for an empty set.
	 */
	public static boolean isSended(final ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages) {
		boolean sended = false;
		for (final RemoteSendPackage lastRemoteSendPackage : lastRemoteSendPackages) {
			if (lastRemoteSendPackage.isSended()) {
				sended = true;
				break;
			}
		}
		return sended;
	}

	/**
	 * True once any package has a receiver; false for an empty set.
	 */
	public static boolean wasReceived(final ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages) {
		boolean wasReceived = false;
		for (final RemoteSendPackage lastRemoteSendPackage : lastRemoteSendPackages) {
			if (!lastRemoteSendPackage.getWasReceivedByReceiver().isEmpty()) {
				wasReceived = true;
				break;
			}
		}
		return wasReceived;
	}

	/**
	 * Liefert das Set mit den lezten Send Packages als Kopie <br>
	 * Liest {@link RemoteSendPackage}s
	 *
	 * @return {@link RemoteSendPackage}s
	 */
	@Override
	public ReplacingListOrderedSet<RemoteSendPackage> getLastRemoteSendPackages() {
		return ReplacingListOrderedSet.replacingListOrderedSet(this.lastRemoteSendPackages);
	}

	/**
	 * Speichert {@link RemoteSendPackage}s
	 *
	 * @param remoteSendPackage
	 * 		{@link RemoteSendPackage}s
	 */
	@Override
	public void setLastRemoteSendPackages(final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackage) {
		if (remoteSendPackage == null) {
			this.lastRemoteSendPackages = new ReplacingListOrderedSet<>();
		} else {
			// Stores the given set itself, not a copy; null becomes an empty set.
			this.lastRemoteSendPackages = remoteSendPackage;
		}
	}

	/**
	 * Liest die letzten Statuscodes je {@link StateCodeType}
	 *
	 * Hint: The returned hashmap is concurrent-safe
	 *
	 * @return Statuscodes je {@link StateCodeType}
	 */
	@Override
	public Map<StateCodeType, Integer> getLastStateCodesByStateCodeType() {
		return this.lastStateCodesByStateCodeTypeConcurrent;
	}

	/**
	 * Entfernt beim Senden die Send Packages und Statuscodes
	 *
	 * @param replaceReason
	 * 		Grund fuer diesen Ersatz
	 */
	@Override
	public void removeToReplaceData(final ReplaceReason replaceReason) {
		// On SEND both the packages and the state codes are emptied; other reasons leave them
		// intact.
		if (ReplaceReason.SEND.equals(replaceReason)) {
			this.lastRemoteSendPackages.clear();
			this.lastStateCodesByStateCodeTypeConcurrent.clear();
		}
	}

	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason, final ReplacingData replacingData) {
		// Nichts passiert
	}

	private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
		objectInputStream.defaultReadObject();
		// Recreated because the transient field is null after deserialization.
		this.lastRemoteSendPackages = new ReplacingListOrderedSet<>();
		if (this.lastStateCodesByStateCodeTypeConcurrent == null) {
			// Backwards compatibility: the old local model may hold a non-concurrent hashmap
			this.lastStateCodesByStateCodeTypeConcurrent = new ConcurrentHashMap<>(this.lastStateCodesByStateCodeType);
		}
	}

}
