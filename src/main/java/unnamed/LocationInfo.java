/*
 * Holds one location id string, which starts as "0" and goes back to "0" on reset.
 */
package unnamed;

public final class LocationInfo {
	private String locationId;

	public LocationInfo() {
		locationId = "0";
	}

	final void reset() {
		locationId = "0";
	}

	public final String getLocationId() {
		return locationId;
	}

	public final void setLocationId(String locationId) {
		this.locationId = locationId;
	}
}
