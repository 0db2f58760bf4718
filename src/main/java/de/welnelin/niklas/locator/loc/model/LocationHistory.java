/*
 * Stores recent location history points in a queue capped at 1000 and filters them for a map view
 * by a selected contact, day and hour. New points go in through offerLocationHistoryPoint, which
 * drops the oldest point when the queue is full. The map list keeps only points that have a
 * location, whose connection data equals the selected contact's, and whose time falls on the
 * selected day and hour. Deserialization moves points from older stored fields into the bounded
 * queue.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class LocationHistory implements Serializable {

	private static final long serialVersionUID = 15L;
	
	
	private Contact selectedContact;
	/**
	 * Days back from today; 0, the default, means today.
	 */
	private int selectedDay;
	
	/**
	 * Hour of day from 0 to 23, compared with each point's hour in the default time zone.
	 */
	private int selectedHour;
	@Deprecated
	private ArrayList<LocationHistoryPoint> locationHistoryPoints;
	@Deprecated
	private ConcurrentLinkedQueue<LocationHistoryPoint> locationHistoryPointsConcurrent;
	/**
	 * LinkedBlockingQueue is thread safe and its iterators are weakly consistent, so points can be
	 * offered while the methods below iterate it.
	 */
	private LinkedBlockingQueue<LocationHistoryPoint> locationHistoryPointsConcurrentBound = new LinkedBlockingQueue<LocationHistoryPoint>(1000);
	
	
	public LocationHistory() {}
	
	public LocationHistory(final Model model) {
		this();
		selectedContact = model.getOwnContact();
		// Starts on the own contact at the current hour, with selectedDay left at 0 for today.
		selectedHour = DateTime.now().getHourOfDay();
	}
	
	
	public Contact getSelectedContact(final Model model) {
		return selectedContact;
	}
	public void setSelectedContact(final Contact selectedContact) {
		this.selectedContact = selectedContact;
	}
	
	public int getSelectedDay() {
		return selectedDay;
	}
	public void setSelectedDay(final int selectedDay) {
		this.selectedDay = selectedDay;
	}
	
	public int getSelectedHour() {
		return selectedHour;
	}
	public void setSelectedHour(final int hour) {
		this.selectedHour = hour;
	}
	
	
	public void offerLocationHistoryPoint(final LocationHistoryPoint locationHistoryPoint) {
		// when the queue is full, the oldest point is dropped
		if (!locationHistoryPointsConcurrentBound.offer(locationHistoryPoint)) {
			// Example: with 1000 points held, the first offer fails, poll removes the oldest point
			// at the head, and the new point goes in at the tail, so the size stays 1000.
			locationHistoryPointsConcurrentBound.poll();
			locationHistoryPointsConcurrentBound.offer(locationHistoryPoint);
		}
	}
	
	
	public ReplacingListOrderedSet<Contact> getSelectableConacts(final Model model) {
		final ReplacingListOrderedSet<Contact> selectableConacts = new ReplacingListOrderedSet<Contact>();
		// Contacts are resolved through the model; points whose connection data matches no own or
		// local contact are skipped.
		for(final LocationHistoryPoint locationHistoryPoint : locationHistoryPointsConcurrentBound) {
			final Contact contact = locationHistoryPoint.getContact(model);
			if (contact != null)
				selectableConacts.add(contact);
		}
		return selectableConacts;
	}
	
	public List<LocationHistoryPoint> getLocationHistoryPointsToShowOnMapForSelection() {
		final List<LocationHistoryPoint> locationHistoryPointsToShowOnMapForSelection = new ArrayList<LocationHistoryPoint>();
		for(final LocationHistoryPoint locationHistoryPoint : locationHistoryPointsConcurrentBound) {
			if (checkIfHaveToAddLocationHistoryPoint(locationHistoryPoint))
				locationHistoryPointsToShowOnMapForSelection.add(locationHistoryPoint);
		}
		return locationHistoryPointsToShowOnMapForSelection;
	}
	private boolean checkIfHaveToAddLocationHistoryPoint(final LocationHistoryPoint locationHistoryPoint) {
		// Example: with selectedDay 1 and selectedHour 14, a point taken yesterday at 14:30
		// matches, while one taken today at 14:30 or yesterday at 15:05 does not.
		return (locationHistoryPoint.getLatLng() != null)
				&& selectedContact != null
				&& locationHistoryPoint.getConnectionData().equals(selectedContact.getConnectionData())
				&& LocalDate.now().minusDays(selectedDay).isEqual(new DateTime(locationHistoryPoint.getTime()).toLocalDate())
				&& new DateTime(locationHistoryPoint.getTime()).getHourOfDay() == selectedHour;
	}
	
	
	private void readObject(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		inputStream.defaultReadObject();
		
		// migrate points stored by older versions in the unbounded queue or the list, keeping the
		// newest 1000
		if (locationHistoryPointsConcurrentBound == null) {
			// The field is null after reading a stream that lacked it, because deserialization
			// skips field initializers; the concurrent queue is preferred over the list when both
			// exist.
			locationHistoryPointsConcurrentBound = new LinkedBlockingQueue<LocationHistoryPoint>(1000);
			for(final LocationHistoryPoint locationHistoryPoint : locationHistoryPointsConcurrent != null ? locationHistoryPointsConcurrent : locationHistoryPoints)
				offerLocationHistoryPoint(locationHistoryPoint);
		}
	}
}
