package unnamed;

/**
 * A point of a GeoCache: a waypoint, a cache, a route point or a track point.
 */
public final class Waypoint {

    public String name;
    public double lat;
    public double lon;
    public float altitude;
    /** Cache code; for track points the time the point was taken. */
    public long code;
    public byte type;
    /** Satellites of the radar user linked to this point. */
    public int sequence;
    /** True until a radar position has been copied onto the point. */
    public boolean stale;

    public Waypoint(double lat, double lon, float altitude, String name) {
        this.lat = lat;
        this.lon = lon;
        this.altitude = altitude;
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** Moves the point by a distance in metres along a bearing in degrees. */
    public final void setPosition(double distance, double angle) {
        double d = distance / 1000.0 / GeoCache.EARTH_RADIUS;
        double a = Math.toRadians(angle);
        double lat1 = Math.toRadians(lat);
        double sinLat = Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(a);
        double lat2 = Defaults.angle(sinLat, Math.sqrt(1.0 - sinLat * sinLat));
        double dLon = Defaults.angle(Math.sin(a) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * sinLat);
        lat = Math.toDegrees(lat2);
        lon = Math.toDegrees(Math.toRadians(lon) + dLon);
    }
}
