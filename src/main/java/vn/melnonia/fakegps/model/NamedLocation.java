/*
 * Names a saved point and records when it was last used; the service keeps lists of these in
 * preferences.
 */
package vn.melnonia.fakegps.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Store location
 */
public class NamedLocation extends BaseModel {
	public NamedLocation(String name, LatLng location) {
		super();
		this.name = name;
		this.location = location;
		this.timeStamp = System.currentTimeMillis();
	}
	/**
	 * Keeps the given time instead of stamping the current clock.
	 */
	public NamedLocation(String name, LatLng location, long timeStamp) {
		super();
		this.name = name;
		this.location = location;
		this.timeStamp = timeStamp;
	}
	public String name;
	public LatLng location;
	public long timeStamp;
}
