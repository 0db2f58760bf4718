/*
 * Lets holders drop data for a given ReplaceReason and then receive replacement data through a
 * ReplacingData object.
 */
package de.welnelin.niklas.locator.loc.model.interfaces;

public interface CustomReplaceable {

	void removeToReplaceData(ReplaceReason replaceReason);

	void loadNewReplacingData(ReplaceReason replaceReason, ReplacingData replacingData);

	enum ReplaceReason {
		SEND, RELOAD_CONTACTS, CUSTOMINSTANCESTATE_SERIALIZATION
	}

	/**
	 * Has no members; implementations carry whatever data loadNewReplacingData needs.
	 */
	interface ReplacingData {

	}

}
