/*
 * Reads the phone's own contacts database through the content resolver and turns its rows into the
 * app's Contact and Group objects. Contacts are loaded first, each with a preferred normalized
 * phone number and an optional thumbnail; contacts without a usable number are dropped. Groups are
 * loaded next and need that contact list, because membership is tested by one query per contact
 * and group. Android groups with known system names map onto the standard groups, a few are
 * skipped, and the rest become new groups. Separate helpers fetch a contact's full-size photo and
 * an image's stored rotation.
 */
package de.welnelin.niklas.locator.loc.controller.persistence;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.util.CollectionUtils;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;
import de.welnelin.niklas.locator.loc.util.PhoneNumberUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class AndroidDBLoader {
	/**
	 * Supplies the locator controller, whose content resolver runs every query, and the bitmap
	 * loader that decodes photos.
	 */
	private final PersistenceController persistenceController;

	AndroidDBLoader(PersistenceController persistenceController) {
		this.persistenceController = persistenceController;
	}

	/**
	 * Returns an empty set, not null, when the contacts query yields no cursor. Otherwise the set
	 * is sorted after the cursor is closed.
	 */
	ReplacingListOrderedSet<Contact> loadAllContactsFromAndroidDB(Model model) {
		Cursor cursor = this.queryCursorForContacts();
		ReplacingListOrderedSet<Contact> contacts = new ReplacingListOrderedSet<>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact contact = this.buildContactFromCursor(model, cursor);
				if (contact == null)
					continue;

				contacts.add(contact);
			}

			cursor.close();

			contacts = CollectionUtils.sortReplacingListOrderedSet(contacts);
		}

		return contacts;
	}

	private Cursor queryCursorForContacts() {
		// Column order matters: buildContactFromCursor reads index 0 as the contact ID, 1 as the
		// display name and 2 as the photo ID.
		final String[] projection = new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_ID};

		// With HAS_PHONE_NUMBER = 1, only contacts with at least one stored number are returned.
		// No sort order is given here; sorting happens after loading.
		final String[] selectionArgs = new String[]{"1"};

		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI,
				projection,
				ContactsContract.Contacts.HAS_PHONE_NUMBER
						+ " = ?",
				selectionArgs,
				null);

		return cursor;
	}

	private Contact buildContactFromCursor(Model model, Cursor cursor) {
		Contact contact = new Contact();

		final long androidContactID = cursor.getLong(0);

		// An empty string means no number passed normalization. The contact is then dropped by
		// returning null, which the caller skips.
		final String mainMobileNumber = this.getMainMobileNumberForContactID(androidContactID);

		if (mainMobileNumber.length() == 0)
			return null;

		contact.getConnectionData().setPhoneNumber(mainMobileNumber);

		contact.setName(cursor.getString(1));

		contact.setAndroidContactID(androidContactID);

		// The photo ID is a row ID in the Data table, where the thumbnail blob is looked up. A
		// contact with no blob keeps no image.
		final long photoID = cursor.getLong(2);
		byte[] thumbnail = this.getThumbnailForPhotoID(photoID);

		if (thumbnail != null)
			// if not null, save it
			contact.setImage(this.persistenceController.getBitmapLoader().loadThumbnailFromByteArray(thumbnail));

		return contact;
	}

	private String getMainMobileNumberForContactID(long contactID) {
		final Cursor cursor = this.queryCursorForPhoneNumbers(contactID);

		if (cursor != null) {
			// Keyed by phone type, so when a contact has two numbers of the same type, the later
			// one from the cursor replaces the earlier.
			Map<Integer, String> phoneNumbersByType = new HashMap<>();

			while (cursor.moveToNext()) {
				final String phoneNumberFromCursor = cursor.getString(0);
				final int typeFromCursor = cursor.getInt(1);

				// Numbers that fail validation come back null and are left out, so a contact whose
				// numbers are all invalid ends with an empty map.
				final String phoneNumber = PhoneNumberUtils.checkPhoneNumberValidAndNormalize(phoneNumberFromCursor);
				if (phoneNumber != null)
					phoneNumbersByType.put(typeFromCursor, phoneNumber);
			}

			cursor.close();

			return getMainMobileNumberFromPhoneNumbers(phoneNumbersByType);
		}

		// A null cursor gives the same empty result as a contact without valid numbers.
		return "";
	}

	private Cursor queryCursorForPhoneNumbers(long contactID) {
		final String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE
		};

		final String[] selectionArgs = {String.valueOf(contactID)};

		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", selectionArgs, null);

		return cursor;
	}

	private static String getMainMobileNumberFromPhoneNumbers(Map<Integer, String> phoneNumbersByType) {
		// Picks by priority: mobile, then main, then work mobile, then any other. For a map
		// holding MAIN and WORK_MOBILE numbers, the main one wins. With only HOME and WORK, the
		// first value of the HashMap iterator is taken, and that order is not defined. An empty
		// map gives the empty string.
		return phoneNumbersByType.isEmpty() ? ""
				: (phoneNumbersByType.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) ?
				phoneNumbersByType.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				: (phoneNumbersByType.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) ?
					phoneNumbersByType.get(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
					: (phoneNumbersByType.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) ?
					phoneNumbersByType.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
					: phoneNumbersByType.values().iterator().next())));
	}

	ReplacingListOrderedSet<Group> loadAllGroupsFromAndroidDB(Model model,
															   PersistenceController.StandardGroups standardGroups,
															   ReplacingListOrderedSet<Contact> contacts) {
		final Cursor cursor = this.queryCursorForGroups();

		ReplacingListOrderedSet<Group> groups = new ReplacingListOrderedSet<>();

		// Standard groups go in first, so they are present even when no Android group maps to
		// them. Mapped Android groups reuse these same objects.
		groups.addAll(standardGroups.getStandardGroups());

		if (cursor != null) {
			while (cursor.moveToNext())
				this.buildAndAddGroupFromCursor(model, cursor, standardGroups, groups, contacts);

			cursor.close();
		}

		return groups;
	}

	private Cursor queryCursorForGroups() {
		final String[] projection = new String[]{
				ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.NOTES};

		// DELETED = 0 leaves out groups marked as deleted. Columns 0, 1 and 2 are read as ID,
		// title and notes.
		final String[] selectionArgs = {"0"};

		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection,
				ContactsContract.Groups.DELETED + " = ?", selectionArgs,
				null);

		return cursor;
	}

	private void buildAndAddGroupFromCursor(Model model, Cursor cursor,
											 PersistenceController.StandardGroups standardGroups,
											 ReplacingListOrderedSet<Group> groups,
											 ReplacingListOrderedSet<Contact> contacts) {
		final long androidGroupID = cursor.getLong(0);

		// A null group means a skipped system group, so no membership queries are made for it.
		final Group group = this.createOrGetGroup(model, cursor, standardGroups, groups);
		if (group == null)
			return;

		// Runs one provider query per contact, so loading costs contacts times groups queries.
		// Several Android groups mapped to the same standard group, such as Friends and Freunde,
		// all add their members to that one group.
		for (Contact contact : contacts)
			if (this.checkIfContactIsInGroup(androidGroupID, contact.getAndroidContactID()))
				group.getMembers().linkNewContact(contact);
	}

	private Group createOrGetGroup(Model model, Cursor cursor,
			PersistenceController.StandardGroups standardGroups, ReplacingListOrderedSet<Group> groups) {
		Group group;

		// Names are matched, ignoring case, against English and German system titles. Matched
		// groups are the standard group objects already in the set, so only the final branch adds
		// to groups.
		final String groupName = cursor.getString(1);

		// defaults for German, English and other languages
		if ("Starred in Android".equalsIgnoreCase(groupName))
			// Contact is one of the Starred (or: Favorites) contacts.
			group = standardGroups.getFavoritesGroup();
		else if ("Friends".equalsIgnoreCase(groupName) || "System Group: Friends".equalsIgnoreCase(groupName)
				|| "Freunde".equalsIgnoreCase(groupName))
			// Contact is one of the Friends contacts.
			group = standardGroups.getFriendsGroup();
		else if ("Family".equalsIgnoreCase(groupName) || "System Group: Family".equalsIgnoreCase(groupName)
				|| "Familie".equalsIgnoreCase(groupName))
			// Contact is one of the Family contacts.
			group = standardGroups.getFamilyGroup();
		else if ("Coworkers".equalsIgnoreCase(groupName) || "System Group: Coworkers".equalsIgnoreCase(groupName)
				|| "Kollegen".equalsIgnoreCase(groupName) || "Büro".equalsIgnoreCase(groupName))
			// Contact is one of the Coworkers contacts.
			group = standardGroups.getColleguesGroup();
		else if ("ICE".equalsIgnoreCase(groupName) || "My Contacts".equalsIgnoreCase(groupName)
				|| "System Group: My Contacts".equalsIgnoreCase(groupName) || "Eigene Kontakte".equalsIgnoreCase(groupName))
			// these groups are skipped
			group = null;
		else {
			// any other group becomes a new group
			group = new Group();
			group.setName(groupName);
			// The group's notes column becomes its description.
			group.setDescription(cursor.getString(2));
			groups.add(group);
		}

		return group;
	}

	private boolean checkIfContactIsInGroup(long androidGroupID, long androidContactID) {
		boolean isInGroup = false;

		// Any returned row counts as membership; its content is never read.
		final Cursor cursor = this.queryCursorForGroupmembership(androidGroupID, androidContactID);
		if (cursor != null) {
			// a matching membership row means the contact is in the group
			if (cursor.moveToNext()) {
				isInGroup = true;
				cursor.close();
			} else
				cursor.close();
		}

		return isInGroup;
	}

	private Cursor queryCursorForGroupmembership(long androidGroupID, long androidContactID) {
		final String[] projection = new String[]{
				ContactsContract.Data.DATA1
		};

		// For group-membership rows of the Data table, DATA1 holds the group's row ID. The three
		// arguments therefore match group, contact and membership MIME type, in that order.
		final String[] selectionArgs = new String[]{
				String.valueOf(androidGroupID), String.valueOf(androidContactID),
				ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};

		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, projection,
				ContactsContract.Data.DATA1 + " = ?"
						+ " AND " + ContactsContract.Data.CONTACT_ID + " = ?"
						+ " AND "
						+ ContactsContract.Data.MIMETYPE + " = ?",
				selectionArgs,
				null);

		return cursor;
	}

	/**
	 * Returns the PHOTO blob of the first matching Data row, or null when the query fails or finds
	 * no row.
	 */
	private byte[] getThumbnailForPhotoID(final long photoID) {
		final Cursor cursor = this.queryCursorForThumbnail(photoID);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final byte[] thumbnail = cursor.getBlob(0);
				cursor.close();
				return thumbnail;
			}

			cursor.close();
		}

		return null;
	}

	private Cursor queryCursorForThumbnail(final long photoID) {
		final String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Photo.PHOTO
		};

		final String[] selectionArgs = new String[]{
				photoID + ""
		};
		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver()
				.query(
						ContactsContract.Data.CONTENT_URI,
						projection,
						ContactsContract.Data._ID + " = ?", selectionArgs,
						null);

		return cursor;
	}

	public boolean checkIfHighResolutionPhotoExistsForContact(Contact contact) {
		// An Android contact ID of 0 means the contact has no link to the phone's database.
		if (contact.getAndroidContactID() == 0)
			return false;

		final Long photoID = this.getPhotoIDForContactID(contact.getAndroidContactID());
		if (photoID != null) {
			final Cursor cursor = this.queryCursorForHighResolutionPhoto(photoID);

			if (cursor != null) {
				boolean highResolutionPhotoExists = false;

				if (cursor.moveToFirst()) {
					final int photoFileID = cursor.getInt(0);

					// A PHOTO_FILE_ID of 0 means the photo row has only a thumbnail and no
					// full-size file.
					if (photoFileID != 0)
						highResolutionPhotoExists = true;
				}

				cursor.close();
				return highResolutionPhotoExists;
			}
		}

		return false;
	}

	public Bitmap getHighResolutionPhotoForContact(Contact contact) {
		Bitmap image = null;

		// Runs the existence check first, then repeats the photo ID and file ID queries to get the
		// file ID it needs. Null is returned when any step finds nothing or reading fails.
		if (this.checkIfHighResolutionPhotoExistsForContact(contact)) {
			final Long photoID = this.getPhotoIDForContactID(contact.getAndroidContactID());

			final Cursor cursor = this.queryCursorForHighResolutionPhoto(photoID);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					final int photoFileID = cursor.getInt(0);
					// The cursor is closed before the file is read, since only the file ID is
					// still needed.
					cursor.close();
					byte[] photo = this.loadHighResolutionPhoto(photoFileID);

					if (photo != null)
						image = this.persistenceController.getBitmapLoader().loadHighResolutionPhotoFromByteArray(photo);
				} else
					cursor.close();
			}
		}

		return image;
	}

	private Long getPhotoIDForContactID(long contactID) {
		final Cursor cursor = this.queryCursorForPhotoID(contactID);

		if (cursor != null) {
			Long photoID = null;

			// A PHOTO_ID of 0 is treated like a missing row, so callers get null for contacts
			// without a photo.
			if (cursor.moveToFirst() && cursor.getLong(0) != 0)
				photoID = cursor.getLong(0);
			cursor.close();

			return photoID;
		}

		return null;
	}

	private Cursor queryCursorForPhotoID(long contactID) {
		final String[] projection = new String[]{
				ContactsContract.Contacts.PHOTO_ID
		};

		final String[] selectionArgs = new String[]{
				String.valueOf(contactID)
		};

		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver()
				.query(
						ContactsContract.Contacts.CONTENT_URI,
						projection,
						ContactsContract.Contacts._ID + " = ?", selectionArgs,
						null);

		return cursor;
	}

	private Cursor queryCursorForHighResolutionPhoto(long photoID) {
		final String[] projection = {
				ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID
		};

		final String[] selectionArgs = new String[]{photoID + ""};

		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver()
				.query(
						ContactsContract.Data.CONTENT_URI,
						projection,
						ContactsContract.Data._ID + " = ?",
						selectionArgs,
						null);

		return cursor;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private byte[] loadHighResolutionPhoto(final long photoFileID) {
		// The file ID is appended to the DisplayPhoto content URI to address the full-size photo,
		// which is then opened read-only.
		final Uri highResolutionPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI,
				photoFileID);

		// The descriptor is closed on every path, also when reading the photo fails.
		try (final AssetFileDescriptor assetFileDescriptor =
					this.persistenceController.getLocatorController().getContentResolver().openAssetFileDescriptor
							(highResolutionPhotoUri, "r")) {

			final InputStream highResolutionPhotoInputStream = assetFileDescriptor.createInputStream();

			byte[] photo = ConversionUtils.getBytesFromInputStream(highResolutionPhotoInputStream);

			highResolutionPhotoInputStream.close();

			return photo;
		} catch (IOException e) {
			// A failed read is logged as a warning and ends in null instead of an exception.
			Log.w(AndroidDBLoader.class.getName(), e);
		}

		return null;
	}

	/**
	 * Gives the image's ORIENTATION value, in degrees, from the first row. It returns 0 when the
	 * query fails or finds no row, the same as an unrotated image.
	 */
	int getImageRotationForUri(Uri uri) {
		final Cursor cursor = this.queryCursorForImageRotation(uri);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				final int rotation = cursor.getInt(0);

				cursor.close();

				return rotation;
			} else
				cursor.close();
		}

		return 0;
	}

	private Cursor queryCursorForImageRotation(Uri uri) {
		final String[] projection = { MediaStore.Images.Media.ORIENTATION };

		// No selection is passed, since the URI itself names the image.
		final Cursor cursor = this.persistenceController.getLocatorController().getContentResolver()
				.query(uri, projection, null, null, null);

		return cursor;
	}
}
