/*
 * Records a single position: whose connection data it belongs to, its time, and an optional map
 * position. The position is not part of default serialization. writeObject appends it as two
 * doubles, or as one sentinel double when there is none. readObject reads the same layout back and
 * falls back to the deprecated holder for streams that end before it. Connection data is never
 * left null by the setter or by reading.
 */
package de.welnelin.niklas.locator.loc.model;

import com.google.android.gms.maps.model.LatLng;

import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.holder.OnMapLocationHolder;
import de.welnelin.niklas.locator.loc.util.Consts;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public final class LocationHistoryPoint implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	private ConnectionData connectionData = new ConnectionData();
	
	@Deprecated
	private OnMapLocationHolder onMapLocationHolder;
	/**
	 * Transient, so only the doubles written by hand in writeObject carry it.
	 */
	private transient LatLng latLng;
	private Date time;

	public void setConnectionData(final ConnectionData connectionData) {
		if (connectionData == null)
			this.connectionData = new ConnectionData();
		else
			this.connectionData = connectionData;
	}
	
	public ConnectionData getConnectionData() {
		return connectionData;
	}

	/**
	 * Returns null when the model holds no own or local contact with this connection data.
	 */
	public Contact getContact(final Model model) {
		return model.getLocalContactForConnectionData(connectionData);
	}
	
	
	public LatLng getLatLng() {
		return latLng;
	}
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
	
	public Date getTime() {
		return time;
	}
	public void setTime(final Date time) {
		this.time = time;
	}

	
	private void readObject(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		inputStream.defaultReadObject();
		
		if (connectionData == null)
			connectionData = new ConnectionData();
		
		final double latitude;
		try {
			// Reading past the default fields hits the end of the stream for data written without
			// these doubles.
			latitude = inputStream.readDouble();
			// 100000000 marks a point without location
			if (latitude == Consts.EMPTY_SERIALIZE_VALUE)
				return;
		} catch(EOFException e) {
			// older data keeps the location in the deprecated holder
			latLng = onMapLocationHolder.getLocation().getLatLng();
			onMapLocationHolder = null;
			return;
		}
		// Latitude was not the sentinel, so the longitude follows it.
		final double longitude = inputStream.readDouble();
		latLng = new LatLng(latitude, longitude);
	}
	
	private void writeObject(final ObjectOutputStream outputStream) throws IOException {
		outputStream.defaultWriteObject();
		if (latLng == null)
			outputStream.writeDouble(Consts.EMPTY_SERIALIZE_VALUE);
		else {
			outputStream.writeDouble(latLng.latitude);
			outputStream.writeDouble(latLng.longitude);
		}
	}
}
