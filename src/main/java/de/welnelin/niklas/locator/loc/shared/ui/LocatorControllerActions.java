/*
 * Builds serializable deferred commands that a LocatorController runs later against its model.
 * Each static factory creates an anonymous LocatorControllerAction subclass and stores its
 * arguments through setActionParameters. The subclass's performAction reads those arguments back
 * by array index with casts, so the order used at creation must match the order read. Most
 * factories store an entity's UUID rather than the entity and look it up again through
 * getModel().getIdentifiableForUUID when run, doing nothing if the lookup returns null. Parameters
 * that implement CustomReplaceable have their replace data removed when stored and reloaded from
 * the controller's current model on every read.
 */
package de.welnelin.niklas.locator.loc.shared.ui;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.CheckIn;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.ReplacingDataLinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.PushNotification;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Holds the action base type and its factory methods. It has no instance state of its own.
 */
public final class LocatorControllerActions {

	/**
	 * Base type for every action built here. It keeps a parameter array between creation and
	 * execution. Subclasses must read their inputs through getActionParameters so that replace
	 * data is restored before use.
	 */
	public static abstract class LocatorControllerAction implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Stored parameters, in the order given to setActionParameters. The field stays null until
		 * that method runs, and newNoAction never calls it.
		 */
		private Serializable[] actionParameters;

		/**
		 * Must be called before performAction can read any parameter. Cloning comes first because
		 * the removal step loops over this.actionParameters, so the removal acts on the stored
		 * entries and needs the array to be filled already.
		 */
		public void setActionParameters(final Serializable... pActionParameters) {
			cloneAndSetActionParameters(pActionParameters);
			removeToReplaceDataOfActionParameters();
		}

		/**
		 * Replaces any earlier array with a new one of the same length as the arguments. A call
		 * with no arguments leaves an empty array, and any later index read on it throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private void cloneAndSetActionParameters(final Serializable... pActionParameters) {
			this.actionParameters = new Serializable[pActionParameters.length];
			int actionParametersIndex = 0;
			for (final Serializable pActionParameter : pActionParameters) {
				// Each argument goes through ConversionUtils.deepCloneWithSerialization. The
				// result, not the argument itself, is kept at the same position, so index 0 of the
				// input becomes index 0 of the stored array.
				final Serializable actionParameter = ConversionUtils
						.deepCloneWithSerialization(pActionParameter);
				this.actionParameters[actionParametersIndex] = actionParameter;
				actionParametersIndex++;
			}
		}

		/**
		 * Calls removeToReplaceData with reason CUSTOMINSTANCESTATE_SERIALIZATION on each stored
		 * entry that is a CustomReplaceable. Other entries, such as UUID, Long, Date, Integer or
		 * String values, are left as they are. loadNewReplacingDataForActionParameters reverses
		 * this step on read, using the same reason.
		 */
		private void removeToReplaceDataOfActionParameters() {
			for (final Serializable actionParameter : this.actionParameters) {
				if (actionParameter instanceof CustomReplaceable) {
					final CustomReplaceable customReplaceable = (CustomReplaceable) actionParameter;
					customReplaceable
							.removeToReplaceData(CustomReplaceable.ReplaceReason.CUSTOMINSTANCESTATE_SERIALIZATION);
				}
			}
		}

		/**
		 * Returns the stored array itself rather than a copy, and performAction implementations
		 * index into it directly. Each call reloads replace data for every CustomReplaceable
		 * entry, so an implementation that reads two parameters through two calls reloads twice. A
		 * null array, when no parameters were set, is returned as null and the reload is skipped.
		 */
		protected Serializable[] getActionParameters(final LocatorController locatorController) {
			if (this.actionParameters != null) {
				loadNewReplacingDataForActionParameters(locatorController);
			}
			return this.actionParameters;
		}

		/**
		 * Builds a new ReplacingDataLinkedContacts from locatorController.getModel() for each
		 * CustomReplaceable entry. The data loaded therefore comes from the model at read time,
		 * not from the moment the action was created.
		 */
		private void loadNewReplacingDataForActionParameters(final LocatorController locatorController) {
			for (final Serializable actionParameter : this.actionParameters) {
				if (actionParameter instanceof CustomReplaceable) {
					final CustomReplaceable customReplaceable = (CustomReplaceable) actionParameter;
					final ReplacingDataLinkedContacts replacingDataLinkedContacts = new ReplacingDataLinkedContacts(
							locatorController.getModel());
					customReplaceable
							.loadNewReplacingData(
									CustomReplaceable.ReplaceReason.CUSTOMINSTANCESTATE_SERIALIZATION,
									replacingDataLinkedContacts);
				}
			}
		}

		/**
		 * Runs the action against the given controller. The controller supplies the model that the
		 * implementations look things up in and change.
		 */
		public abstract void performAction(LocatorController locatorController);

	}

	/**
	 * Action with no parameters and an empty performAction. Its parameter array stays null.
	 */
	public static LocatorControllerAction newNoAction() {
		return new LocatorControllerAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
			}
		};
	}

	/**
	 * Stores the contact UUID at index 0 and the Date at index 1. The contact is looked up again
	 * at run time, so an action created for a contact that has since been removed from the model
	 * does nothing.
	 */
	public static LocatorControllerAction newIAmOnlineSignalAction(final LinkedContact senderLinkedContact,
			final Date timeContactWasLastOnline) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderLinkedContactUUID = (UUID) getActionParameters(locatorController)[0];
				final Date timeContactWasLastOnline = (Date) getActionParameters(locatorController)[1];
				// The lookup result is cast to Contact. A UUID that matches nothing yields null,
				// and the check below then skips the update.
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderLinkedContactUUID);
				if (senderContact != null) {
					senderContact.setTimeContactWasLastOnline(timeContactWasLastOnline);
				}
			}

		};
		// Only the contact's ID is kept, not the LinkedContact. The caller must therefore pass a
		// LinkedContact whose getContact() returns non-null.
		locatorControllerAction.setActionParameters(senderLinkedContact.getContact().getID(), timeContactWasLastOnline);
		return locatorControllerAction;
	}

	/**
	 * Turns location sharing on for the sender and records the first location. Parameters are
	 * stored as the contact UUID at index 0 and the CustomLocation at index 1.
	 */
	public static LocatorControllerAction newShareLocationsAction(final LinkedContact senderLinkedContact,
			final CustomLocation customLocation) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderLinkedContactUUID = (UUID) getActionParameters(locatorController)[0];
				final CustomLocation customLocation = (CustomLocation) getActionParameters(locatorController)[1];
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderLinkedContactUUID);
				if (senderContact != null) {
					senderContact.shareLocations(customLocation);
					// The event subtext is the localized prefix string followed directly by the
					// contact's toString().
					locatorController
							.createEventAndAddToInstanceState(
									R.drawable.accept,
									LocalizedStrings
											.getLocalizedString(R.string.LocatorControllerActions_3),
									LocalizedStrings
											.getLocalizedString(R.string.LocatorControllerActions_4)
											+ senderContact.toString());
					locatorController.addLocationToLocationHistory(senderContact, customLocation);
					// updateData runs after sharing is enabled, the event is created and the
					// history entry is added, so it comes after every model change in this block.
					locatorController.updateData();
				}
			}

		};
		locatorControllerAction.setActionParameters(senderLinkedContact.getContact().getID(), customLocation);
		return locatorControllerAction;
	}

	/**
	 * Counterpart of newShareLocationsAction. It stores only the sender's UUID and, if the contact
	 * still exists, turns sharing off, logs an event with the delete icon and calls updateData.
	 */
	public static LocatorControllerAction newNoMoreShareLocationsAction(final LinkedContact senderLinkedContact) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderLinkedContactUUID = (UUID) getActionParameters(locatorController)[0];
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderLinkedContactUUID);
				if (senderContact != null) {
					senderContact.noMoreShareLocations();
					locatorController
							.createEventAndAddToInstanceState(
									R.drawable.delete,
									LocalizedStrings
											.getLocalizedString(R.string.LocatorControllerActions_5),
									LocalizedStrings
											.getLocalizedString(R.string.LocatorControllerActions_6)
											+ senderContact.toString());
					locatorController.updateData();
				}
			}

		};
		locatorControllerAction.setActionParameters(senderLinkedContact.getContact().getID());
		return locatorControllerAction;
	}

	/**
	 * Location update from a sender. Unlike newShareLocationsAction, it does not enable sharing.
	 * The update is dropped when the contact is missing or isShareLocations() is false; for
	 * example, an update run after newNoMoreShareLocationsAction for the same contact is ignored.
	 */
	public static LocatorControllerAction newLocationAction(final LinkedContact senderLinkedContact,
			final CustomLocation customLocation) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderLinkedContactUUID = (UUID) getActionParameters(locatorController)[0];
				final CustomLocation customLocation = (CustomLocation) getActionParameters(locatorController)[1];
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderLinkedContactUUID);
				if ((senderContact != null) && senderContact.isShareLocations()) {
					// Writes into the contact's existing location object through setCustomLocation
					// instead of replacing that object. The same CustomLocation is then appended
					// to the history.
					senderContact.getLocation().setCustomLocation(customLocation);
					locatorController.addLocationToLocationHistory(senderContact, customLocation);
					locatorController.updateData();
				}
			}

		};
		locatorControllerAction.setActionParameters(senderLinkedContact.getContact().getID(), customLocation);
		return locatorControllerAction;
	}

	/**
	 * Stores the whole check-in and adds the copy to the instance state's check-ins.
	 */
	public static LocatorControllerAction newCheckInAction(final CheckIn checkIn) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				// The whole CheckIn is stored here, not a UUID. It is therefore added to the
				// instance state's check-ins without checking whether the model already holds one
				// with the same ID.
				final CheckIn checkIn = (CheckIn) getActionParameters(locatorController)[0];
				if (checkIn != null) {
					locatorController.getModel().getInstanceState().getCheckIns().add(checkIn);
					// The subtext is the sender's first contact, then " - ", then the location.
					// The sender must have at least one contact, or get(0) throws.
					locatorController
							.createEventAndAddToInstanceState(
									R.drawable.checkin,
									LocalizedStrings
											.getLocalizedString(R.string.LocatorControllerActions_7),
									checkIn.getSender().getContacts().get(0).toString() + " - " //$NON-NLS-1$
											+ checkIn.getLocation().toString());
					locatorController.updateData();
				}
			}

		};
		locatorControllerAction.setActionParameters(checkIn);
		return locatorControllerAction;
	}

	/**
	 * Adds the stored Conversation to the model's conversations with no lookup and no null check,
	 * then calls updateData. No event is created for it.
	 */
	public static LocatorControllerAction newConversationAction(final Conversation conversation) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final Conversation conversation = (Conversation) getActionParameters(locatorController)[0];
				final ReplacingListOrderedSet<Conversation> conversations = locatorController.getModel()
						.getConversations();
				conversations.add(conversation);
				locatorController.updateData();
			}

		};
		locatorControllerAction.setActionParameters(conversation);
		return locatorControllerAction;
	}

	/**
	 * Stores the conversation UUID at index 0 and the Message at index 1. The message is appended
	 * to the conversation found in the model, and is dropped if the UUID resolves to nothing.
	 */
	public static LocatorControllerAction newMessageAction(final UUID conversationUUID, final Message message) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID conversationUUID = (UUID) getActionParameters(locatorController)[0];
				final Message message = (Message) getActionParameters(locatorController)[1];
				final Conversation conversation = (Conversation) locatorController.getModel()
						.getIdentifiableForUUID(conversationUUID);
				if (conversation != null) {
					conversation.addMessage(message);
					locatorController.updateData();
				}
			}

		};
		locatorControllerAction.setActionParameters(conversationUUID, message);
		return locatorControllerAction;
	}

	/**
	 * Follows the same pattern as newConversationAction, but for places: the whole Place is stored
	 * and added to the model's places set before updateData runs.
	 */
	public static LocatorControllerAction newPlaceAction(final Place place) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final Place place = (Place) getActionParameters(locatorController)[0];
				final ReplacingListOrderedSet<Place> places = locatorController.getModel().getPlaces();
				places.add(place);
				locatorController.updateData();
			}

		};
		locatorControllerAction.setActionParameters(place);
		return locatorControllerAction;
	}

	/**
	 * Adds the whole EmergencyCall to the model and logs an event whose subtext is the call's
	 * toString(), then calls updateData.
	 */
	public static LocatorControllerAction newEmergencyCallAction(final EmergencyCall emergencyCall) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final EmergencyCall emergencyCall = (EmergencyCall) getActionParameters(locatorController)[0];
				final ReplacingListOrderedSet<EmergencyCall> emergencyCalls = locatorController.getModel()
						.getEmergencyCalls();
				emergencyCalls.add(emergencyCall);
				// The event is created after the call is added to emergencyCalls and before
				// updateData runs.
				locatorController.createEventAndAddToInstanceState(R.drawable.emergencycall,
						LocalizedStrings.getLocalizedString(R.string.LocatorControllerActions_8),
						emergencyCall.toString());
				locatorController.updateData();
			}

		};
		locatorControllerAction.setActionParameters(emergencyCall);
		return locatorControllerAction;
	}

	/**
	 * Marks a sent package as received by one receiver. Parameters are the Long package ID at
	 * index 0 and the receiver's ConnectionData at index 1. The connection data is stored in place
	 * of a contact UUID, so no contact lookup takes place.
	 */
	public static LocatorControllerAction newWasReceivedAction(final Long remoteSendPackageID,
			final LinkedContact receiverLinkedContact) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final Long remoteSendPackageID = (Long) getActionParameters(locatorController)[0];
				final ConnectionData receiverConnectionData = (ConnectionData) getActionParameters(locatorController)[1];
				// The lookup uses getLastSendedRemotePackageForID rather than
				// getIdentifiableForUUID. If no package is found for the ID, the action does
				// nothing and updateData is not called.
				final RemoteSendPackage remoteSendPackage = locatorController.getModel()
						.getLastSendedRemotePackageForID(remoteSendPackageID);
				if (remoteSendPackage != null) {
					remoteSendPackage.putWasReceivedByReceiverEntry(receiverConnectionData, true);
					locatorController.updateData();
				}
			}

		};
		locatorControllerAction.setActionParameters(remoteSendPackageID, receiverLinkedContact.getConnectionData());
		return locatorControllerAction;
	}

	/**
	 * Shows a check-in on the map. The stored copy is used only when the model has no identifiable
	 * with its ID. In that case it is first added to the instance state's check-ins, so the object
	 * passed to the map is then held by the model.
	 */
	public static LocatorControllerAction newShowCheckInAction(final CheckIn checkIn) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final CheckIn receivedCheckIn = (CheckIn) getActionParameters(locatorController)[0];
				CheckIn checkIn = (CheckIn) locatorController.getModel().getIdentifiableForUUID(receivedCheckIn.getID());
				if (checkIn == null) {
					checkIn = receivedCheckIn;
					locatorController.getModel().getInstanceState().getCheckIns().add(checkIn);
				}
				locatorController.showMapAndMoveToOnMapLocateable(checkIn);
			}

		};
		locatorControllerAction.setActionParameters(checkIn);
		return locatorControllerAction;
	}

	/**
	 * Stores only the conversation's UUID and opens its detail view if the lookup succeeds.
	 * Nothing in the model is changed.
	 */
	public static LocatorControllerAction newShowMessagesDetailAction(final Conversation conversation) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID conversationID = (UUID) getActionParameters(locatorController)[0];
				final Conversation conversation = (Conversation) locatorController.getModel()
						.getIdentifiableForUUID(conversationID);
				if (conversation != null) {
					locatorController.showMessagesDetail(conversation);
				}
			}

		};
		locatorControllerAction.setActionParameters(conversation.getID());
		return locatorControllerAction;
	}

	/**
	 * Uses the same store-UUID-then-look-up pattern as newShowMessagesDetailAction, opening the
	 * emergency call detail when the call still exists.
	 */
	public static LocatorControllerAction newShowEmergencyCallDetailAction(final EmergencyCall emergencyCall) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 2L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID emergencyCallUUID = (UUID) getActionParameters(locatorController)[0];
				final EmergencyCall emergencyCall = (EmergencyCall) locatorController.getModel()
						.getIdentifiableForUUID(emergencyCallUUID);
				if (emergencyCall != null) {
					locatorController.showEmergencyCallDetail(emergencyCall);
				}
			}

		};
		locatorControllerAction.setActionParameters(emergencyCall.getID());
		return locatorControllerAction;
	}

	/**
	 * Deactivates an emergency call that is found by UUID at run time. A call missing from the
	 * model is skipped, and no notification is cancelled in that case.
	 */
	public static LocatorControllerAction newDeactivateEmergencyCallAction(final EmergencyCall emergencyCall) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID emergencyCallUUID = (UUID) getActionParameters(locatorController)[0];
				final EmergencyCall emergencyCall = (EmergencyCall) locatorController.getModel()
						.getIdentifiableForUUID(emergencyCallUUID);
				if (emergencyCall != null) {
					// The order here is: refresh the model, set the flag, request data from the
					// model, then broadcast. The broadcast comes after setDeactivated, so it
					// carries the object with deactivated set to true. cancelNotification runs
					// last.
					locatorController.refreshModelWithRemainingDataChanges();
					emergencyCall.setDeactivated(true);
					locatorController.requestDataFromModel();
					locatorController.getLocatorServiceController().broadcastUpdateEmergencyCall(emergencyCall);
					locatorController.cancelNotification();
				}
			}

		};
		locatorControllerAction.setActionParameters(emergencyCall.getID());
		return locatorControllerAction;
	}

	/**
	 * Stores the zone's UUID and opens its detail view only if the model still resolves it.
	 */
	public static LocatorControllerAction newShowNotificationZoneDetailAction(
			final NotificationZone notificationZone) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID notificationZoneUUID = (UUID) getActionParameters(locatorController)[0];
				final NotificationZone notificationZone = (NotificationZone) locatorController.getModel()
						.getIdentifiableForUUID(notificationZoneUUID);
				if (notificationZone != null) {
					locatorController.showNotificationZoneDetail(notificationZone);
				}
			}

		};
		locatorControllerAction.setActionParameters(notificationZone.getID());
		return locatorControllerAction;
	}

	/**
	 * Follows the same refresh, flag, request and broadcast sequence as
	 * newDeactivateEmergencyCallAction, applied to a notification zone, but does not call
	 * cancelNotification.
	 */
	public static LocatorControllerAction newDeactivateNotificationZoneAction(final NotificationZone notificationZone) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID notificationZoneUUID = (UUID) getActionParameters(locatorController)[0];
				final NotificationZone notificationZone = (NotificationZone) locatorController.getModel()
						.getIdentifiableForUUID(notificationZoneUUID);
				if (notificationZone != null) {
					locatorController.refreshModelWithRemainingDataChanges();
					notificationZone.setDeactivated(true);
					locatorController.requestDataFromModel();
					locatorController.getLocatorServiceController().broadcastUpdateNotificationZone(notificationZone);
				}
			}

		};
		locatorControllerAction.setActionParameters(notificationZone.getID());
		return locatorControllerAction;
	}

	/**
	 * Stores the place UUID and opens the place detail view for the resolved Place. It does
	 * nothing if the place is no longer in the model.
	 */
	public static LocatorControllerAction newShowPlaceDetailAction(final Place place) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID placeUUID = (UUID) getActionParameters(locatorController)[0];
				final Place place = (Place) locatorController.getModel().getIdentifiableForUUID(placeUUID);
				if (place != null) {
					locatorController.showPlaceDetail(place);
				}
			}

		};
		locatorControllerAction.setActionParameters(place.getID());
		return locatorControllerAction;
	}

	/**
	 * Stores the contact UUID at index 0 and the CustomLocation at index 1. The LinkedContact
	 * handed to showShareLocationConfirm is a new one built around the resolved Contact, not the
	 * one passed here, because only the contact's ID is kept.
	 */
	public static LocatorControllerAction newShowShareLocationConfirmAction(final LinkedContact senderLinkedContact,
			final CustomLocation customLocation) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderContactUUID = (UUID) getActionParameters(locatorController)[0];
				final CustomLocation customLocation = (CustomLocation) getActionParameters(locatorController)[1];
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderContactUUID);
				if (senderContact != null) {
					final LinkedContact senderLinkedContact = new LinkedContact(senderContact);
					locatorController.showShareLocationConfirm(senderLinkedContact, customLocation);
				}
			}

		};
		locatorControllerAction.setActionParameters(senderLinkedContact.getContact().getID(), customLocation);
		return locatorControllerAction;
	}

	/**
	 * Uses the same parameters and the same rebuilt LinkedContact as
	 * newShowShareLocationConfirmAction. After confirmShareLocation it calls updateData and then
	 * cancelNotification. All three calls are skipped if the contact is not found.
	 */
	public static LocatorControllerAction newConfirmShareLocationAction(final LinkedContact senderLinkedContact,
			final CustomLocation customLocation) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderContactUUID = (UUID) getActionParameters(locatorController)[0];
				final CustomLocation customLocation = (CustomLocation) getActionParameters(locatorController)[1];
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderContactUUID);
				if (senderContact != null) {
					final LinkedContact senderLinkedContact = new LinkedContact(senderContact);
					locatorController.confirmShareLocation(senderLinkedContact, customLocation);
					locatorController.updateData();
					locatorController.cancelNotification();
				}
			}

		};
		locatorControllerAction.setActionParameters(senderLinkedContact.getContact().getID(), customLocation);
		return locatorControllerAction;
	}

	/**
	 * Stores the whole PushNotification and passes it to showPushNotification without any lookup
	 * or null check.
	 */
	public static LocatorControllerAction newShowPushNotificationAction(final PushNotification pushNotification) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final PushNotification pushNotification = (PushNotification) getActionParameters(locatorController)[0];
				locatorController.showPushNotification(pushNotification);
			}

		};
		locatorControllerAction.setActionParameters(pushNotification);
		return locatorControllerAction;
	}

	/**
	 * The int argument is boxed to Integer by the varargs call and unboxed by the cast on read.
	 * Parameters are stored as Integer, String and String at indexes 0, 1 and 2. This lets event
	 * creation be queued as a serializable action.
	 */
	public static LocatorControllerAction newCreateEventAndAddToInstanceStateAction(final int imageResourceID,
			final String text, final String subtext) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final int imageResourceID = (Integer) getActionParameters(locatorController)[0];
				final String text = (String) getActionParameters(locatorController)[1];
				final String subtext = (String) getActionParameters(locatorController)[2];
				locatorController.createEventAndAddToInstanceState(imageResourceID, text, subtext);
			}

		};
		locatorControllerAction.setActionParameters(imageResourceID, text, subtext);
		return locatorControllerAction;
	}

	/**
	 * Stores the contact UUID at index 0 and the CustomLocation at index 1. It appends the
	 * location to the resolved contact's history without changing the contact's current location
	 * and without calling updateData.
	 */
	public static LocatorControllerAction newAddLocationToLocationHistoryAction(final Contact contact,
			final CustomLocation location) {
		final LocatorControllerAction locatorControllerAction = new LocatorControllerAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void performAction(final LocatorController locatorController) {
				final UUID senderContactUUID = (UUID) getActionParameters(locatorController)[0];
				final CustomLocation customLocation = (CustomLocation) getActionParameters(locatorController)[1];
				final Contact senderContact = (Contact) locatorController.getModel()
						.getIdentifiableForUUID(senderContactUUID);
				if (senderContact != null) {
					locatorController.addLocationToLocationHistory(senderContact, customLocation);
				}
			}

		};
		locatorControllerAction.setActionParameters(contact.getID(), location);
		return locatorControllerAction;
	}

}
