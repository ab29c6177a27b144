/*
 * Checks that track recording keeps a point only once the fix has moved far enough, that length
 * and altitude extremes come from the kept points, and that no point is kept after Event.recording
 * is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackTest {

    @Test
    public void theRecordingLayerTakesAPointPerDistanceAndShowsItsStatistics() throws Exception {
        Display canvas = Phone.start();
        GeoCache track = canvas.track;
        Event session = new Event("comm:COM0", false);
        session.parse(Phone.rmc(10.0, 0.0));
        session.parse(Phone.gga(50.0, 10.0, 100.0));
        // A shift of 0.0005 degrees of latitude (about 56 m) is expected to be too short to keep a
        // point, so the 120 m altitude never reaches the extremes.
        session.parse(Phone.gga(50.0005, 10.0, 120.0));
        assertEquals(1, track.points.size());
        // A shift of 0.002 degrees is about 0.002 × 111.2 = 0.222 km, which matches the expected
        // track length.
        session.parse(Phone.gga(50.002, 10.0, 90.0));
        assertEquals(2, track.points.size());
        assertEquals(0.222, track.length(), 0.002);
        assertEquals(90.0F, track.lowestAltitude, 0.0F);
        assertEquals(100.0F, track.highestAltitude, 0.0F);

        // With recording off, the fix 0.002 degrees further on must not add a third point.
        Event.recording = false;
        session.parse(Phone.gga(50.004, 10.0, 90.0));
        assertEquals(2, track.points.size());
    }
}
