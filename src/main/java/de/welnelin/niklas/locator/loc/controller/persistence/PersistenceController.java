/*
 * Owns the persistence helpers for one LocatorController and hands each of them this controller as
 * their shared route back to the app context. It also builds models: newModel fills a fresh Model
 * from Android contacts plus five standard groups. The update methods reload contacts, and
 * optionally groups, into the current model. The StandardGroups inner class creates those five
 * groups with localized names and resource thumbnails, and every path makes its SOS group the
 * active group.
 */
package de.welnelin.niklas.locator.loc.controller.persistence;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.ReplacingDataLinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.persistence.ModelPersistence;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public final class PersistenceController {

	private final LocatorController locatorController;
	private final OwnPhoneNumberUtils ownPhoneNumberUtils;
	private final AndroidDBLoader androidDBLoader;
	private final BitmapLoader bitmapLoader;
	private final ModelPersistence modelPersistence;

	/**
	 * StandardGroups reaches BitmapLoader through locatorController.getPersistenceController().
	 * newModel and updateLocalContactsAndGroupsInModel therefore need the LocatorController to
	 * already return this controller.
	 */
	public PersistenceController(LocatorController locatorController) {
		this.locatorController = locatorController;
		this.ownPhoneNumberUtils = new OwnPhoneNumberUtils(this);
		this.androidDBLoader = new AndroidDBLoader(this);
		this.bitmapLoader = new BitmapLoader(this);
		this.modelPersistence = new ModelPersistence(this.locatorController);
	}

	LocatorController getLocatorController() {
		return locatorController;
	}

	public OwnPhoneNumberUtils getOwnPhoneNumberUtils() {
		return ownPhoneNumberUtils;
	}

	public AndroidDBLoader getAndroidDBLoader() {
		return androidDBLoader;
	}

	public BitmapLoader getBitmapLoader() {
		return bitmapLoader;
	}

	public Model loadModel() {
		return this.modelPersistence.loadModel();
	}

	public void saveModel(Model model) {
		this.modelPersistence.saveModel(model);
	}

	/**
	 * Only the standard groups are added here; groups stored in Android are not loaded. The
	 * contact loader receives the new model before any groups exist.
	 */
	public Model newModel() {
		Model model = new Model();

		ReplacingListOrderedSet<Contact> contacts = getAndroidDBLoader().loadAllContactsFromAndroidDB(model);
		model.getLocalContacts().addAll(contacts);
		StandardGroups standardGroups = new StandardGroups();
		model.getGroups().addAll(standardGroups.getStandardGroups());

		model.getInstanceState().setActiveGroup(standardGroups.getSOSGroup());

		return model;
	}

	/**
	 * Needs a non-null current model. Replacing data for RELOAD_CONTACTS is removed before the
	 * contacts are cleared, then rebuilt from the reloaded contacts.
	 */
	public void updateLocalContactsInModel() {
		Model model = getLocatorController().getModel();
		model.removeToReplaceData(CustomReplaceable.ReplaceReason.RELOAD_CONTACTS);
		model.getLocalContacts().clear();
		model.getLocalContacts().addAll(getAndroidDBLoader().loadAllContactsFromAndroidDB(model));
		// locatorController.getModel() yields the same object as model here, so the
		// linked-contacts data reflects the freshly added contacts.
		ReplacingDataLinkedContacts replacingDataLinkedContacts = new ReplacingDataLinkedContacts(this.locatorController.getModel());
		model.loadNewReplacingData(CustomReplaceable.ReplaceReason.RELOAD_CONTACTS, replacingDataLinkedContacts);
	}

	/**
	 * Groups are cleared first, so the contact reload and its replacing data run while the model
	 * holds no groups. Groups are then loaded from Android using a fresh StandardGroups and the
	 * reloaded contacts. The active group becomes the new SOS group object, not the one that was
	 * active before.
	 */
	public void updateLocalContactsAndGroupsInModel() {
		Model model = getLocatorController().getModel();

		model.getGroups().clear();

		updateLocalContactsInModel();

		PersistenceController.StandardGroups standardGroups = new PersistenceController.StandardGroups();
		ReplacingListOrderedSet<Group> groups = getAndroidDBLoader().loadAllGroupsFromAndroidDB(model, standardGroups,
				model.getLocalContacts());
		model.getGroups().addAll(groups);

		model.getInstanceState().setActiveGroup(standardGroups.getSOSGroup());
	}

	/**
	 * A non-static inner class, so it needs an enclosing PersistenceController. Each instance
	 * creates new Group objects, but the four groups that use R.drawable.group share one cached
	 * Bitmap.
	 */
	public final class StandardGroups {

		private final Group favoritesGroup;
		private final Group friendsGroup;
		private final Group familyGroup;
		private final Group colleguesGroup;
		private final Group sosGroup;

		public StandardGroups() {

			this.favoritesGroup = new Group();
			this.favoritesGroup.setName(LocalizedStrings.getLocalizedString(R.string.PersistenceController_0));
			this.favoritesGroup.setImage(PersistenceController.this.getLocatorController().getPersistenceController()
					.getBitmapLoader().loadThumbnailFromResources(R.drawable.group));

			this.friendsGroup = new Group();
			this.friendsGroup.setName(LocalizedStrings.getLocalizedString(R.string.PersistenceController_1));
			this.friendsGroup.setImage(PersistenceController.this.getLocatorController().getPersistenceController()
					.getBitmapLoader().loadThumbnailFromResources(R.drawable.group));

			this.familyGroup = new Group();
			this.familyGroup.setName(LocalizedStrings.getLocalizedString(R.string.PersistenceController_2));
			this.familyGroup.setImage(PersistenceController.this.getLocatorController().getPersistenceController()
					.getBitmapLoader().loadThumbnailFromResources(R.drawable.group));

			this.colleguesGroup = new Group();
			this.colleguesGroup.setName(LocalizedStrings.getLocalizedString(R.string.PersistenceController_3));
			this.colleguesGroup.setImage(PersistenceController.this.getLocatorController().getPersistenceController()
					.getBitmapLoader().loadThumbnailFromResources(R.drawable.group));

			this.sosGroup = new Group();
			this.sosGroup.setName(LocalizedStrings.getLocalizedString(R.string.PersistenceController_4));
			this.sosGroup.setImage(PersistenceController.this.getLocatorController().getPersistenceController()
					.getBitmapLoader().loadThumbnailFromResources(R.drawable.emergencycall));
			this.sosGroup.setDescription(LocalizedStrings.getLocalizedString(R.string.PersistenceController_5));

		}

		public Group getFavoritesGroup() {
			return favoritesGroup;
		}

		public Group getFriendsGroup() {
			return friendsGroup;
		}

		public Group getFamilyGroup() {
			return familyGroup;
		}

		public Group getColleguesGroup() {
			return colleguesGroup;
		}

		public Group getSOSGroup() {
			return sosGroup;
		}

		/**
		 * Builds a new set on each call holding the same five Group objects in a fixed order, with
		 * favorites first and SOS last.
		 */
		public ReplacingListOrderedSet<Group> getStandardGroups() {
			ReplacingListOrderedSet<Group> groups = new ReplacingListOrderedSet<>();
			groups.add(this.favoritesGroup);
			groups.add(this.friendsGroup);
			groups.add(this.familyGroup);
			groups.add(this.colleguesGroup);
			groups.add(this.sosGroup);
			return groups;
		}
	}

}
