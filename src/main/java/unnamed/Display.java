/*
 * Display is the MIDP Canvas that paints the navigation pages, and drawDisplay draws one full frame
 * of the chosen page. The pages are: the moving map (1), a compass rose (2), a track view (3), a
 * coordinate readout (4), a statistics table (5), a speedometer (6), a memory counter (7), a route
 * dial (8) and an information page (9). Each frame first derives shared view state from Event: the
 * map centre in offsetX/offsetY, its latitude and longitude in centerLatitude/centerLongitude, and
 * the heading in headingDeg/headingRad. The page branch then draws from that state, activeObject,
 * track and gpsSession. A shared bottom row of badges is drawn next, then lastRedrawMillis is
 * stamped. Most fields are static, so page selectors and view state are shared by every instance.
 */
package unnamed;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class Display extends Canvas implements ScreenHost, CommandListener, Runnable {

  public static javax.microedition.lcdui.Display display;
  /**
   * Set by the constructor and reset to null in run's finally block, so it is non-null only
   * between construction and the end of shutdown.
   */
  public static Display instance;
  public static boolean autoConnect = true;
  public DataStore store;
  /**
   * Map centre x in the projected units returned by Defaults.lonToX for zoomLevel. drawDisplay
   * overwrites it from the GPS position while followGps is set, and from the tracker's target point
   * when the tracker is locked.
   * Horizontal scroll offset in projected map pixels; subtracting it and adding centerX puts the
   * projected point equal to offsetX at the screen centre.
   * Loaded from Settings.mapX in the constructor and written back in run; offsetY is paired
   * the same way with Settings.mapY.
   * Horizontal map scroll position in pixels; key panning keeps it above 0 and below
   * Defaults.getExtent(zoomLevel), and pointer release keeps it 5 pixels inside those bounds.
   */
  public static int offsetX;
  /**
   * Map centre y, the counterpart of offsetX produced by Defaults.latToY; every frame turns it
   * back into a latitude stored in centerLatitude.
   * Vertical counterpart of offsetX, applied the same way with centerY.
   */
  public static int offsetY;
  /**
   * Zoom level passed to every lonToX, latToY, xToLon and yToLat call here. offsetX and offsetY
   * only make sense together with the zoomLevel they were computed for, so changing it without
   * recomputing them moves the map.
   * Loaded from Settings.mapZoom, and detailLevel starts with the same value. Only zoomLevel is
   * written back on shutdown.
   * Passed to Defaults.getExtent and to the pixel-to-coordinate conversions, so it sets the
   * scale the offsets are measured in.
   */
  public int zoomLevel = 1;
  /**
   * Zoom level shown in statusText; changeZoom keeps it within 1 to 20.
   */
  public int detailLevel = 1;
  public static int tabIndex;
  /**
   * Navigation object that the dials, arrows and target text follow. Type 1 is handled as a route
   * with points, a current target and a next target; types 1 and 4 both feed the cross-track
   * display on page 8.
   * Holds an object of kind 2 or kind 1. On shutdown its id goes to Settings.selectedCache or
   * Settings.selectedRoute, and the object is saved.
   */
  public GeoCache activeObject;
  /**
   * Second GeoCache, drawn under activeObject on the map. Its point count feeds the bottom badge,
   * the memory page and the statistics page, and its name, length, altitudes and average speed
   * fill statistics set 0 and 5.
   * Holds a kind 3 object, which may be a recording. drawTrackView draws it, clearTrack drops
   * it, and on shutdown its id goes to recordingId or selectedTrack.
   */
  public GeoCache track;
  public Vector entries = new Vector();
  public static boolean paused;
  private Command backCommand;
  private Command connectCommand;
  private Command navigationCommand;
  private Command radarCommand;
  private Command menuCommand;
  private Command exitCommand;
  private Command formBackCommand;
  public Command hideCommand;
  /**
   * Every GPS-based drawing first requires this to be non-null and Event.satelliteCount to exceed
   * 1. It also supplies the icon, device, status text, time text and receivedKilobytes shown on
   * several pages.
   * Non-null while a session exists. createSession sets it, setSessionActive(false) clears it,
   * and restartSession also clears it when a timeout task was pending.
   */
  private Event gpsSession;
  private Command cancelCommand;
  /**
   * Non-null while the connection countdown runs; paint shows its remaining value.
   */
  public TimeoutTask reconnectCountdown;
  /**
   * Selects the page drawDisplay paints; values 1 to 9 each have a branch, and any value without
   * one falls into the map/compass branch.
   * When it is 1, pointerPressed tests the on-screen buttons first and may start a map drag.
   * Chooses the key bindings in handleKey: value 1 enables most runAction bindings, 5 gives key
   * 0 a statistics reset, 3 lets key 5 toggle showGrid, and 8 makes keys 1 and 3 adjust zoom or
   * detailScroll.
   */
  public static byte page = 1;
  /**
   * Picks the statistics set shown on page 5 (0 to 9); each value decides the caption and the
   * value of up to four rows.
   */
  public static byte statisticsSet = 0;
  /**
   * String keys handed to Strings.get for the page 5 title, indexed by statisticsIndex; its length
   * also divides the header underline into slots.
   */
  private static final short[] statisticsTitles = {
      128, 187, 155, 248, 220, 355, 250, 288, 124, -1
  };
  private static int statisticsIndex;
  public static byte dialStyle = 0;
  /**
   * Only its length is read here: it splits the page 8 header underline into four slots, and
   * dialStyleIndex picks the one that is drawn.
   */
  private static final byte[] dialStyles = {0, 1, 3, 2};
  private static int dialStyleIndex;
  public static byte trackView = 1;
  /**
   * Its length splits the page 3 header underline; trackViewIndex picks the slot.
   */
  private static final byte[] trackViews = {1, 3, 2, 4};
  private static int trackViewIndex;
  /**
   * Page 6 variant: 1 draws the analogue gauge, while 2 and 3 call drawNumber, 3 with its flag
   * set and without the target text block.
   */
  public static byte speedStyle = 1;
  /**
   * Its length splits the page 6 header underline; speedStyleIndex picks the slot.
   */
  private static final byte[] speedStyles = {1, 2, 3};
  private static int speedStyleIndex;
  /**
   * Chooses what rows three to five of page 4 show: 0 altitude, speed and status; 1 the three
   * sensor axes; 2 the clock, time text and status.
   */
  public static byte coordinatesMode = 0;
  /**
   * Its length splits the page 4 header underline; coordinatesModeIndex picks the slot.
   */
  private static final byte[] coordinatesModes = {0, 1, 2};
  private static int coordinatesModeIndex;
  /**
   * Page 9 header marker: 0 shows '%', any other value '#'.
   */
  public static byte infoMode = 0;
  /**
   * Its length splits the page 9 header underline; infoModeIndex picks the slot.
   */
  private static final byte[] infoModes = {0, 1};
  private static int infoModeIndex;
  /**
   * Top-left corner of the drawing area; the background clear, the page headers and most
   * left-aligned text start from screenLeft/screenTop.
   */
  public static int screenLeft;
  public static int screenTop;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Screen point where the map centre (offsetX, offsetY) is drawn, and the centre of the compass
   * ring, crosshair and page 2 needle.
   */
  public static int centerX;
  public static int centerY;
  /**
   * Latitude of the map centre, recomputed from offsetY each frame. Together with centerLongitude
   * it is the reference point whenever the map is not following the GPS position.
   */
  public static double centerLatitude;
  /**
   * Longitude of the map centre, recomputed from offsetX each frame; it pairs with centerLatitude.
   */
  public static double centerLongitude;
  /**
   * Current speed-dial multiplier. Dial labels read 0, 30 and 60 times it, and a full sweep is 60
   * times it. It persists across frames so the switching thresholds can use hysteresis, and both
   * speed dials share it.
   */
  private byte scaleBand = 1;
  /**
   * Printed as "dX = ..." on the map when Settings.showLabels is on; deltaY is printed as dY
   * beside it.
   */
  public static int deltaX;
  public static int deltaY;
  /**
   * Course in degrees, copied from Event.course whenever a GPS position is accepted.
   */
  public static double headingDeg;
  /**
   * Rotation applied to the dial rings, arrows and position marker. On page 1 it is set to 0 while
   * the compass ring is shown without rotateMap.
   */
  public static double headingRad;
  /**
   * Recomputed at the start of every frame. When true the position arrow points straight up and
   * the map target arrow has the heading subtracted.
   * When true, every projected point is rotated about the screen centre by headingRad and arrow
   * directions are reduced by headingRad.
   */
  public static boolean rotateMap;
  /**
   * True when Settings.showCompass is on and gpsSession exists. On page 1 it draws the compass
   * ring over the map and zeroes headingRad unless rotateMap.
   */
  private boolean compassShown;
  private static Image mediumTextBuffer;
  private static Image smallTextBuffer;
  /**
   * Written by updateDistance for the map grid: distanceScale is the cell or ring spacing in
   * pixels, and distanceValue with distanceUnit forms its label.
   */
  private int distanceValue;
  private int distanceScale;
  private String distanceUnit;
  /**
   * Drawn at the top of the map page, right of a gap as wide as the north-west ring label.
   */
  public String statusText = Defaults.noValueText;
  /**
   * Flipped by toggleKeyLock; true means the commands and the listener have been removed.
   */
  private static boolean keysLocked;
  public int lastPointerY;
  /**
   * Holds offsetX as it was at the drag start, and dragStartOffsetY holds offsetY; pointerDragged adds
   * the pointer delta to these saved values.
   * Offsets that pointerReleased adds the pointer travel, measured from centerX/centerY, to.
   */
  public int dragStartOffsetX;
  public int dragStartOffsetY;
  /**
   * zoomInButtonX/zoomInButtonY, zoomOutButtonX/zoomOutButtonY,
   * fullScreenButtonX/fullScreenButtonY, followButtonX/followButtonY and menuButtonX/menuButtonY
   * are the top-left corners of five square touch buttons of side buttonSize, tested in that order
   * by pointerPressed.
   */
  public int zoomInButtonX;
  public int zoomOutButtonX;
  public int buttonSize;
  public int fullScreenButtonX;
  public int followButtonY;
  /**
   * Scale of the cross-track dots on page 8: each dot step stands for 1/crossTrackScale distance
   * units, and the marker stops at the third dot. Stays a power of two: key 1 doubles it up to 128
   * and key 3 halves it while above 0.01; from 1.0 the halvings stop at 0.0078125 (1/128), since
   * 0.015625 is still above 0.01.
   */
  private float crossTrackScale = 1.0F;
  private Command confirmCommand;
  /**
   * Time of the last drawDisplay call; it is stamped even when painting stopped part-way.
   * Time of the last repaint let through by requestRepaint.
   */
  private long lastRedrawMillis;
  public static byte lastDisplayMode;

  // Paints the chosen page.
  private void drawDisplay(final Graphics g) {
    // rotateMap needs headingUp, a gpsSession and followGps all at once, so any frame with
    // followGps false paints an unrotated layout. Both flags are recomputed before anything else
    // because the GPS block and every page read them.
    Display.rotateMap = Settings.headingUp && this.gpsSession != null && Display.followGps;
    this.compassShown = Settings.showCompass && this.gpsSession != null;

    try {
      // Clears the drawing area to black (RGB 0 in MIDP's 0xRRGGBB int form); every page then
      // paints over this background.
      g.setColor(0);
      g.fillRect(Display.screenLeft, Display.screenTop, Display.screenWidth, Display.screenHeight);
      Font smallFont = Defaults.fontSmall;
      Font font;
      // Font choice: pages 6 and 4 force medium bold and pages 8 and 5 force large. The others
      // follow textSize (0 medium, 2 small, any other large), switching to the bold face when
      // textStyle is 1.
      if (Display.page == 6 || Display.page == 4) {
        font = Defaults.fontMediumBold;
      } else if (Display.page == 8 || Display.page == 5) {
        font = Defaults.fontLarge;
      } else if (Settings.textSize == 0) {
        if (Settings.textStyle == 1) {
          font = Defaults.fontMediumBold;
        } else {
          font = Defaults.fontMedium;
        }
      } else if (Settings.textSize == 2) {
        if (Settings.textStyle == 1) {
          font = Defaults.fontSmallBold;
        } else {
          font = Defaults.fontSmall;
        }
      } else if (Settings.textStyle == 1) {
        font = Defaults.fontLargeBold;
      } else {
        font = Defaults.fontLarge;
      }
      // The null check leaves the Graphics' current font in place, and lineHeight below is then
      // taken from that font.
      if (font != null) {
        g.setFont(font);
      }
      // gpsScreenX/Y is the pixel position of the GPS position. It starts at the screen centre, so
      // frames without a position still have a valid origin for rings and arrows.
      boolean gpsFixAvailable = false;
      int gpsScreenX = Display.centerX;
      int gpsScreenY = Display.centerY;
      if (Display.rotateMap) {
        Display.followGps = true;
      }
      // A GPS position counts only with a gpsSession and more than one satellite. Every later
      // use of gpsFixAvailable and of Event coordinates in this frame depends on this test.
      if (this.gpsSession != null && Event.satelliteCount > 1) {
        Display.headingDeg = Event.course;
        // Degrees to radians through pi/180.
        Display.headingRad = Display.headingDeg * 0.017453292519943295;
        // Only the map page moves the map centre; other pages keep offsetX/offsetY untouched but
        // still pick up the heading.
        if (Display.page == 1) {
          if (Display.followGps) {
            int screenDeltaX = 0;
            int screenDeltaY = 0;
            if (!Display.rotateMap) {
              // the map is shifted ahead of the position as the speed grows
              float leadFactor = (Event.speed < 40.0f) ? ((Event.speed > 10.0f) ? ((Event.speed - 10.0f) / 15.0f) : 0.0f) : 2.0f;
              final float leadRadius = ((Display.screenWidth < Display.screenHeight) ? Display.screenWidth : Display.screenHeight) * leadFactor / 7.0f;
              // Traced for course 90: sin is 1 and cos is 0, so screenDeltaX is -34 and
              // screenDeltaY is 0. offsetX becomes the projected x plus 34, and gpsScreenX is
              // centerX - 34, so the marker sits left of centre with the extra map to its right.
              screenDeltaX = (int) (-leadRadius * Math.sin(Event.course * 0.017453292519943295));
              screenDeltaY = (int) (-leadRadius * Math.cos(Event.course * 0.017453292519943295));
            }
            // With rotateMap both deltas stay 0, so the GPS position sits exactly on
            // centerX/centerY.
            Display.offsetX = Defaults.lonToX(Event.longitude, this.zoomLevel) - screenDeltaX;
            Display.offsetY = Defaults.latToY(Event.latitude, this.zoomLevel) + screenDeltaY;
            // The y delta has opposite signs in the two places: offsetY adds screenDeltaY while
            // gpsScreenY subtracts it. Both therefore refer to the same map point.
            gpsScreenX = Display.centerX + screenDeltaX;
            gpsScreenY = Display.centerY - screenDeltaY;
          } else {
            // With followGps off the map centre is left alone, and the GPS position is placed by
            // its projected offset from offsetX/offsetY, so it may fall outside the screen.
            gpsScreenX = Defaults.lonToX(Event.longitude, this.zoomLevel) - Display.offsetX + Display.centerX;
            gpsScreenY = Defaults.latToY(Event.latitude, this.zoomLevel) - Display.offsetY + Display.centerY;
          }
          // headingRad is zeroed when the compass ring (compassShown) is on without rotateMap. The
          // ring and map then stay north-up, while the position arrow still reads the course from
          // headingDeg.
          if (Display.rotateMap || !this.compassShown) {
            Display.headingRad = Display.headingDeg * 0.017453292519943295;
          } else {
            Display.headingRad = 0.0;
          }
        }
        // Set for every page, not only the map; the dials, target text and badges all test it.
        gpsFixAvailable = true;
      }
      // A locked tracker overrides the GPS centring above. followGps is forced on and, if the
      // tracker has a target point, the map centre moves onto it with no lead applied.
      if (AppMain.current != null && AppMain.current.locked) {
        Display.followGps = true;
        final WayPoint lockedWaypoint = AppMain.current.currentPoint();
        if (lockedWaypoint != null) {
          Display.offsetX = Defaults.lonToX(lockedWaypoint.lon, this.zoomLevel);
          Display.offsetY = Defaults.latToY(lockedWaypoint.lat, this.zoomLevel);
        }
      }
      // lineHeight comes from the font chosen above and is the layout unit for headers, text rows
      // and badges on every page.
      int lineHeight = g.getFont().getHeight();
      String label = Defaults.noValueText;
      // The map centre converted back to geographic coordinates. When the map is not following the
      // GPS position, distances, bearings and the coordinate text use centerLatitude/centerLongitude.
      Display.centerLatitude = Defaults.yToLat(Display.offsetY, this.zoomLevel);
      Display.centerLongitude = Defaults.xToLon(Display.offsetX, this.zoomLevel);
      int headerHeight = lineHeight;
      // Page 8 header: a round-cornered bar one line high with the title centred. It has
      // two small left-pointing triangles at its left end and an underline
      // marking slot dialStyleIndex of dialStyles.length.
      if (Display.page == 8) {
        g.setColor(32768);
        g.fillRoundRect(Display.screenLeft, Display.screenTop, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(17), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        // The underline for slot i of n runs from lineHeight/4 + (width - lineHeight/2)*i/n to the
        // same expression with i+1. With width 240, lineHeight 16, n 4 and i 1, that is x 62 to
        // 120.
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.dialStyleIndex / Display.dialStyles.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.dialStyleIndex + 1) / Display.dialStyles.length, lineHeight);
        g.setColor(16776960);
        // The dial needs activeObject to be a type 1 object with at least two points; otherwise
        // only a centred message is drawn three lines down.
        boolean hasRoute = this.activeObject != null;
        if (hasRoute) {
          hasRoute = (this.activeObject.type == 1);
        }
        if (hasRoute) {
          hasRoute = (this.activeObject.points.size() > 1);
        }
        if (!hasRoute) {
          g.drawString(Strings.get(234) + '-' + Strings.get(188) + '!', Display.centerX, lineHeight + lineHeight + lineHeight, Graphics.HCENTER | Graphics.TOP);
        } else if (Display.dialStyle == 0 || Display.dialStyle == 1 || Display.dialStyle == 3) {
          // In portrait (width + 10 < height), style 0 takes a third of the width and styles 1 and
          // 3 take half the width less a header; otherwise the height limits the size. On 240x320
          // with lineHeight 16, style 0 gets 239/3 = 79 and styles 1/3 get 224/2 = 112.
          int dialSize = 0;
          if (Display.dialStyle == 0) {
            if (Display.screenWidth + 10 < Display.screenHeight) {
              dialSize = (Display.screenWidth - 1) / 3;
            } else {
              dialSize = (Display.screenHeight - 1 - headerHeight) / 3;
            }
          } else if (Display.dialStyle == 1 || Display.dialStyle == 3) {
            if (Display.screenWidth + 10 < Display.screenHeight) {
              dialSize = (Display.screenWidth - headerHeight) / 2;
            } else {
              dialSize = (Display.screenHeight - headerHeight - headerHeight) / 2;
            }
          }
          // All dial geometry scales from dialSize: tick is a tenth of it, scaleTop is the first
          // pixel row under the dial, and the altitude tape is four steps of 1.5 line heights.
          final int halfDial = dialSize / 2;
          final int tick = dialSize / 10;
          final int scaleTop = dialSize + headerHeight + 1;
          final int stepHeight = (int) (lineHeight * 1.5f);
          final int scaleHeight = stepHeight * 4;
          // Tape spacing is 100 per step when unitSystem is 0, and 1000 otherwise.
          final int altitudeStep = (Settings.unitSystem == 0) ? 100 : 1000;
          if (Display.dialStyle == 0) {
            // The pointer at mid-tape marks the current altitude. verticalSpeed above 1.5 adds an
            // arrow in the upper half, and below -1.5 one in the lower half.
            g.fillTriangle(dialSize + dialSize + tick, scaleTop + scaleHeight / 2, dialSize + dialSize, scaleTop + scaleHeight / 2 - tick, dialSize + dialSize, scaleTop + scaleHeight / 2 + tick);
            if (Event.verticalSpeed > 1.5) {
              g.fillTriangle(dialSize + dialSize + tick / 2, scaleTop + scaleHeight / 2 - halfDial, dialSize + dialSize, scaleTop + scaleHeight / 2 - halfDial + tick, dialSize + dialSize + tick, scaleTop + scaleHeight / 2 - halfDial + tick);
              g.fillRect(dialSize + dialSize + tick / 4, scaleTop + scaleHeight / 2 - halfDial + tick, tick / 2, halfDial - tick - tick - tick);
            } else if (Event.verticalSpeed < -1.5) {
              g.fillTriangle(dialSize + dialSize + tick / 2, scaleTop + scaleHeight / 2 + halfDial, dialSize + dialSize, scaleTop + scaleHeight / 2 + halfDial - tick, dialSize + dialSize + tick, scaleTop + scaleHeight / 2 + halfDial - tick);
              g.fillRect(dialSize + dialSize + tick / 4, scaleTop + scaleHeight / 2 + tick + tick, tick / 2, halfDial - tick - tick - tick);
            }
            // unitSystem 0 uses Event.altitude unchanged. Modes 1 and 2 multiply it by 3.281 for
            // the value labelled with feetUnit, and any other mode shows 0.
            final int altitude = (int) ((Settings.unitSystem == 0) ? Event.altitude : ((Settings.unitSystem != 1 && Settings.unitSystem != 2) ? 0.0f : (Event.altitude * 3.281f)));
            // Worked tape with altitude 1234 and step 100: altitude % 100 = 34, scaleEnd = 1200 +
            // 300 = 1500, scaleStart = 1200 - 200 = 1000, scaleShift = 0.34 of a step. Marks 1000
            // to 1400 are drawn, and 1200 lands 0.34 step below the tape middle, so 1234 sits at
            // the pointer.
            final int scaleEnd = altitude - altitude % altitudeStep + altitudeStep * 3;
            // Java's % keeps the sign of the altitude, so -34 gives scaleStart -200 and a negative
            // shift, and the tape still lines up around the pointer.
            final int scaleStart = altitude - altitude % altitudeStep - altitudeStep * 2;
            final int scaleShift = (int) ((float) (altitude % altitudeStep) / altitudeStep * stepHeight);
            // The clip keeps tape labels and lines inside the tape box. It is reset to the whole
            // screen right after the loop, which everything drawn later relies on.
            g.clipRect(dialSize + dialSize + tick, (int) (scaleTop + 1 + tick * 1.2), dialSize, (int) (scaleHeight - tick * 1.2));
            for (int mark = scaleStart; mark < scaleEnd; mark += altitudeStep) {
              final int markY = scaleShift + (int) (scaleTop + scaleHeight - (float) (stepHeight * (mark - scaleStart)) / altitudeStep);
              g.setColor(16777215);
              g.drawString(String.valueOf(mark), dialSize + dialSize + tick + tick, markY, Graphics.LEFT | Graphics.BOTTOM);
              g.setColor(6737151);
              g.drawLine(dialSize + dialSize + tick, markY, dialSize + dialSize + dialSize, markY);
              if (mark == 0) {
                g.drawLine(dialSize + dialSize + tick, 2 + markY, dialSize + dialSize + dialSize, 2 + markY);
                g.drawLine(dialSize + dialSize + tick, 4 + markY, dialSize + dialSize + dialSize, 4 + markY);
              }
            }
            g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            g.setColor(1113872);
            String altitudeText;
            if (Settings.unitSystem == 0) {
              altitudeText = Defaults.padNumber(altitude, 4) + ' ' + Strings.get(123);
            } else {
              altitudeText = Defaults.padNumber(altitude, 4) + ' ' + Strings.feetUnit;
            }
            g.setColor(0);
            // A black box is cleared over the tape middle before the framed altitude text is
            // written, so tape labels scrolled under it do not show through.
            g.fillRect(dialSize + dialSize + tick, scaleTop + scaleHeight / 2 - lineHeight / 2 - 1, dialSize - tick, lineHeight + 2);
            g.setColor(1113872);
            g.drawRect(dialSize + dialSize + tick, scaleTop + scaleHeight / 2 - lineHeight / 2 - 1, dialSize - tick, lineHeight + 2);
            g.drawString(altitudeText, dialSize + dialSize + tick + tick, scaleTop + scaleHeight / 2 + lineHeight / 2, Graphics.LEFT | Graphics.BOTTOM);
            String climbText;
            if (Settings.unitSystem == 0) {
              climbText = String.valueOf(Event.verticalSpeed) + ' ' + Strings.get(244);
            } else {
              // 196.86 is 3.281 times 60, the altitude factor applied per minute, labelled with
              // feetPerMinuteUnit. unitSystem 0 prints the raw value with string 244 as its unit.
              climbText = String.valueOf((int) (Event.verticalSpeed * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
            }
            g.setColor(1113872);
            // The climb text hangs just below the tape box.
            g.drawString(climbText, dialSize + dialSize + tick, scaleTop + scaleHeight, Graphics.LEFT | Graphics.TOP);
          }
          int dialX;
          int dialY;
          int iconY;
          // Style 0 puts the dial centre at x = dialSize, with the tape and gauge to its right.
          // Styles 1 and 3 centre it horizontally and drop the icon one extra line for the text
          // rows above.
          if (Display.dialStyle == 0) {
            dialX = dialSize;
            dialY = dialSize + headerHeight + 2;
            iconY = lineHeight + headerHeight + 3;
          } else {
            dialX = Display.centerX;
            dialY = dialSize + headerHeight + 2;
            iconY = lineHeight + lineHeight + headerHeight + 3;
          }
          // unit = dialSize/14 is the base size for the ring, needle and markers; dialSize 112
          // gives unit 8 and ringRadius 104.
          final int unit = dialSize / 14;
          final int ringRadius = dialSize - unit;
          int needleLength = ringRadius;
          if (this.gpsSession != null) {
            if (Display.dialStyle == 0) {
              // Icon anchored bottom-left at the left edge in style 0, bottom-right at
              // the right screen edge otherwise.
              g.drawImage(this.gpsSession.getIcon(), 0, iconY, Graphics.LEFT | Graphics.BOTTOM);
            } else {
              g.drawImage(this.gpsSession.getIcon(), Display.screenWidth, iconY, Graphics.RIGHT | Graphics.BOTTOM);
            }
          }
          double bearing = 0.0;
          // Default needle: a dim fixed triangle pointing up. It is painted again brighter below
          // when cross-track data is available; style 3 draws neither.
          if (Display.dialStyle != 3) {
            g.setColor(32768);
            g.fillTriangle(dialX - unit - unit, dialY + needleLength, dialX + unit + unit, dialY + needleLength, dialX, dialY - needleLength + unit + unit + unit / 2);
          }
          boolean leftOfTrack = false;
          double crossTrack = 0.0;
          double trackBearing = 0.0;
          // Cross-track data needs a type 1 or 4 activeObject and a position. The -pi/2 in bearing
          // is undone by every sin/cos of bearing + pi/2 below, so needle points lie at bearingTo
          // minus the heading, clockwise from screen up.
          if (this.activeObject != null && (this.activeObject.type == 1 || this.activeObject.type == 4) && gpsFixAvailable) {
            crossTrack = this.activeObject.crossTrackDistance(Event.latitude, Event.longitude);
            leftOfTrack = this.activeObject.isLeftOfTrack(Event.latitude, Event.longitude);
            bearing = -Display.headingRad + this.activeObject.bearingTo(Event.latitude, Event.longitude) - Math.PI / 2;
            trackBearing = this.activeObject.trackBearing();
            // Above 0.01 a 90-degree sector is filled on the side reported by isLeftOfTrack.
            // fillArc takes degrees counter-clockwise from three o'clock, hence the
            // radian-to-degree factor and the extra quarter turn for the other side.
            if (crossTrack > 0.01) {
              final double arcStart = leftOfTrack ? -bearing : (-bearing - Math.PI / 2);
              g.setColor(1064976);
              g.fillArc(dialX - ringRadius + 1, dialY - ringRadius + 1, ringRadius + ringRadius, ringRadius + ringRadius, (int) (arcStart * 57.29577951308232), 90);
            }
            if (Display.dialStyle != 3) {
              g.setColor(49152);
              g.fillTriangle(dialX - unit - unit, dialY + needleLength, dialX + unit + unit, dialY + needleLength, dialX, dialY - needleLength + unit + unit + unit / 2);
            }
            // needleLength is shortened by 2 for the needle strokes and restored afterwards,
            // because the ring triangle below reuses it.
            g.setColor(3158271);
            needleLength -= 2;
            // In styles 0 and 1 the needle spans the whole diameter through the centre. In style 3
            // the front stroke stops 6 units from the centre, and a separate tail and arrowhead
            // are added.
            final int startX = (int) (dialX + needleLength * Math.sin(bearing + Math.PI / 2));
            final int endX = (Display.dialStyle == 3) ? ((int) (dialX + unit * 6 * Math.sin(bearing + Math.PI / 2))) : ((int) (dialX - needleLength * Math.sin(bearing + Math.PI / 2)));
            final int startY = (int) (dialY - needleLength * Math.cos(bearing + Math.PI / 2));
            final int endY = (Display.dialStyle == 3) ? ((int) (dialY - unit * 6 * Math.cos(bearing + Math.PI / 2))) : ((int) (dialY + needleLength * Math.cos(bearing + Math.PI / 2)));
            // Nine copies shifted by -1, 0 and +1 in x and y thicken each stroke to about 3 px;
            // the same pattern recurs for every thick line in this method.
            g.drawLine(startX, startY, endX, endY);
            g.drawLine(startX + 1, startY + 1, endX + 1, endY + 1);
            g.drawLine(startX, startY + 1, endX, endY + 1);
            g.drawLine(startX + 1, startY - 1, endX + 1, endY - 1);
            g.drawLine(startX + 1, startY, endX + 1, endY);
            g.drawLine(startX - 1, startY, endX - 1, endY);
            g.drawLine(startX - 1, startY + 1, endX - 1, endY + 1);
            g.drawLine(startX, startY - 1, endX, endY - 1);
            g.drawLine(startX - 1, startY - 1, endX - 1, endY - 1);
            if (Display.dialStyle == 3) {
              final int tailStartX = (int) (dialX - needleLength * Math.sin(bearing + Math.PI / 2));
              final int tailEndX = (int) (dialX - unit * 6 * Math.sin(bearing + Math.PI / 2));
              final int tailStartY = (int) (dialY + needleLength * Math.cos(bearing + Math.PI / 2));
              final int tailEndY = (int) (dialY + unit * 6 * Math.cos(bearing + Math.PI / 2));
              g.drawLine(tailStartX, tailStartY, tailEndX, tailEndY);
              g.drawLine(tailStartX + 1, tailStartY + 1, tailEndX + 1, tailEndY + 1);
              g.drawLine(tailStartX, tailStartY + 1, tailEndX, tailEndY + 1);
              g.drawLine(tailStartX + 1, tailStartY - 1, tailEndX + 1, tailEndY - 1);
              g.drawLine(tailStartX + 1, tailStartY, tailEndX + 1, tailEndY);
              g.drawLine(tailStartX - 1, tailStartY, tailEndX - 1, tailEndY);
              g.drawLine(tailStartX - 1, tailStartY + 1, tailEndX - 1, tailEndY + 1);
              g.drawLine(tailStartX, tailStartY - 1, tailEndX, tailEndY - 1);
              g.drawLine(tailStartX - 1, tailStartY - 1, tailEndX - 1, tailEndY - 1);
              final int tipX = (int) (dialX + needleLength * Math.sin(bearing + Math.PI / 2));
              final int tipY = (int) (dialY - needleLength * Math.cos(bearing + Math.PI / 2));
              // Arrowhead strokes at needle - pi/3 and needle - 2pi/3 equal the needle direction
              // minus and plus 150 degrees. Each stroke therefore leans back 30 degrees from the
              // shaft, 4 units long.
              final int headEndX = (int) (tipX + 4 * unit * Math.sin(bearing - 1.0471975511965979));
              final int headEndY = (int) (tipY - 4 * unit * Math.cos(bearing - 1.0471975511965979));
              g.drawLine(tipX, tipY, headEndX, headEndY);
              g.drawLine(tipX + 1, tipY + 1, headEndX + 1, headEndY + 1);
              g.drawLine(tipX, tipY + 1, headEndX, headEndY + 1);
              g.drawLine(tipX + 1, tipY - 1, headEndX + 1, headEndY - 1);
              g.drawLine(tipX + 1, tipY, headEndX + 1, headEndY);
              g.drawLine(tipX - 1, tipY, headEndX - 1, headEndY);
              g.drawLine(tipX - 1, tipY + 1, headEndX - 1, headEndY + 1);
              g.drawLine(tipX, tipY - 1, headEndX, headEndY - 1);
              g.drawLine(tipX - 1, tipY - 1, headEndX - 1, headEndY - 1);
              final int otherHeadX = (int) (tipX + 4 * unit * Math.sin(bearing - 2.0943951023931957));
              final int otherHeadY = (int) (tipY - 4 * unit * Math.cos(bearing - 2.0943951023931957));
              g.drawLine(tipX, tipY, otherHeadX, otherHeadY);
              g.drawLine(tipX + 1, tipY + 1, otherHeadX + 1, otherHeadY + 1);
              g.drawLine(tipX, tipY + 1, otherHeadX, otherHeadY + 1);
              g.drawLine(tipX + 1, tipY - 1, otherHeadX + 1, otherHeadY - 1);
              g.drawLine(tipX + 1, tipY, otherHeadX + 1, otherHeadY);
              g.drawLine(tipX - 1, tipY, otherHeadX - 1, otherHeadY);
              g.drawLine(tipX - 1, tipY + 1, otherHeadX - 1, otherHeadY + 1);
              g.drawLine(tipX, tipY - 1, otherHeadX, otherHeadY - 1);
              g.drawLine(tipX - 1, tipY - 1, otherHeadX - 1, otherHeadY - 1);
            }
            needleLength += 2;
            // Styles 1 and 3 print the track bearing and Event.headingDegrees down the left edge,
            // in a smaller font on screens under 130 px wide.
            if (Display.dialStyle == 1 || Display.dialStyle == 3) {
              g.setColor(4210943);
              if (Display.screenWidth < 130) {
                g.setFont(Defaults.fontSmall);
              } else {
                g.setFont(Defaults.fontLargeBold);
              }
              // trackBearing radians become degrees and are folded once into range: -10 becomes
              // 350 and 370 becomes 10, while exactly 360 stays 360.
              int courseValue = (int) (trackBearing * 57.29577951308232);
              if (courseValue > 360) {
                courseValue -= 360;
              }
              if (courseValue < 0) {
                courseValue += 360;
              }
              g.drawString(Defaults.padNumber(courseValue, 3), 0, headerHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
              g.setColor(14737440);
              g.drawString(Defaults.padNumber(Event.headingDegrees, 3), 0, headerHeight + lineHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
              if (Display.dialStyle == 3) {
                g.setColor(14688288);
                // In style 3 trackBearing is reused: it becomes the absolute difference, in
                // degrees, between bearingTo and the track bearing. That number later sets the
                // marker offset in place of crossTrack.
                trackBearing = Math.abs(GeoCache.angleDifference(this.activeObject.bearingTo(Event.latitude, Event.longitude), trackBearing)) * 57.29577951308232;
                g.drawString(String.valueOf(Defaults.roundValue(trackBearing)) + '\u00b0', 0, dialY + dialSize - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
              }
            }
          }
          // The ring, ticks and compass letters use the small font. The catch restores savedFont
          // before an error leaves this block, and the normal path restores it just after.
          final Font savedFont = g.getFont();
          g.setFont(Defaults.fontSmall);
          final int smallHeight = Defaults.fontSmall.getHeight();
          int markSize;
          double markAngle;
          try {
            g.setColor(16777215);
            final int ringLeft = dialX - ringRadius;
            final int ringTop = dialY - ringRadius;
            final int ringSize = ringRadius + ringRadius;
            // Six arcs offset by a pixel or shrunk by one draw a ring about two pixels thick.
            g.drawArc(ringLeft + 1, ringTop + 1, ringSize, ringSize, 0, 360);
            g.drawArc(ringLeft + 2, ringTop + 2, ringSize - 2, ringSize - 2, 0, 360);
            g.drawArc(ringLeft + 1, ringTop + 1, ringSize - 1, ringSize - 1, 0, 360);
            g.drawArc(ringLeft + 2, ringTop + 1, ringSize - 1, ringSize - 1, 0, 360);
            g.drawArc(ringLeft + 1, ringTop + 2, ringSize - 1, ringSize - 1, 0, 360);
            g.drawArc(ringLeft + 2, ringTop + 2, ringSize - 1, ringSize - 1, 0, 360);
            if (Display.dialStyle == 3) {
              g.setColor(16776992);
              g.fillTriangle(dialX - unit - unit, dialY - needleLength - unit, dialX + unit + unit, dialY - needleLength - unit, dialX, dialY - needleLength + 2);
              g.setColor(16777215);
            }
            // Ticks every 15 degrees (pi/12) start at -heading - pi/2, screen up turned by the
            // heading, so j = 0 marks north. Multiples of 6 get 2-unit ticks, the 45-degree
            // positions (3, 9, 15, 21) get 1.5 units, and the rest get 1 unit.
            double headingDelta = -Display.headingRad - Math.PI / 2;
            final int tickRadius = dialSize - unit - 1;
            for (int j = 0; j < 24; ++j) {
              if (j != 3 && j != 9 && j != 15 && j != 21) {
                if (j == 0 || j == 6 || j == 12 || j == 18) {
                  g.drawLine((int) (dialX + tickRadius * Math.cos(headingDelta + j * 0.26179938779914946) + 1.0), (int) (1 + dialY + tickRadius * Math.sin(headingDelta + j * 0.26179938779914946)), (int) (dialX + (tickRadius - unit - unit) * Math.cos(headingDelta + j * 0.26179938779914946) + 1.0), (int) (1 + dialY + (tickRadius - unit - unit) * Math.sin(headingDelta + j * 0.26179938779914946)));
                } else {
                  g.drawLine((int) (dialX + tickRadius * Math.cos(headingDelta + j * 0.26179938779914946) + 1.0), (int) (1 + dialY + tickRadius * Math.sin(headingDelta + j * 0.26179938779914946)), (int) (dialX + (tickRadius - unit) * Math.cos(headingDelta + j * 0.26179938779914946) + 1.0), (int) (1 + dialY + (tickRadius - unit) * Math.sin(headingDelta + j * 0.26179938779914946)));
                }
              } else {
                g.drawLine((int) (dialX + tickRadius * Math.cos(headingDelta + j * 0.26179938779914946) + 1.0), (int) (1 + dialY + tickRadius * Math.sin(headingDelta + j * 0.26179938779914946)), (int) (dialX + (tickRadius - unit * 1.5) * Math.cos(headingDelta + j * 0.26179938779914946) + 1.0), (int) (1 + dialY + (tickRadius - unit * 1.5) * Math.sin(headingDelta + j * 0.26179938779914946)));
              }
            }
            g.setColor(16776960);
            // Letters use another convention: x = dialX - r cos(a) and y = dialY - r sin(a) with a
            // = pi/2 - heading. This also puts north straight up at heading 0, and each further
            // letter adds a quarter or eighth turn clockwise.
            headingDelta = -Display.headingRad + Math.PI / 2;
            final int labelRadius = tickRadius - unit * 2;
            String labelText = Defaults.ringNorth;
            Font labelFont = g.getFont();
            // The radius shrinks by half the text width so wide letters stay inside the ring.
            // smallHeight/2 is subtracted because a TOP anchor hangs text below its point.
            int labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta)), (int) (dialY - labelOffset * Math.sin(headingDelta) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
            labelText = Defaults.ringEast;
            labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + Math.PI / 2)), (int) (dialY - labelOffset * Math.sin(headingDelta + Math.PI / 2) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
            labelText = Defaults.ringSouth;
            labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + Math.PI)), (int) (dialY - labelOffset * Math.sin(headingDelta + Math.PI) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
            labelText = Defaults.ringWest;
            labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta - Math.PI / 2)), (int) (dialY - labelOffset * Math.sin(headingDelta - Math.PI / 2) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
            // Intercardinal letters are only drawn on screens wider than 130 px.
            if (Display.screenWidth > 130) {
              labelText = Defaults.ringNorthEast;
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + Math.PI / 4)), (int) (dialY - labelOffset * Math.sin(headingDelta + Math.PI / 4) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
              labelText = Defaults.ringSouthEast;
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + Math.PI / 2 + Math.PI / 4)), (int) (dialY - labelOffset * Math.sin(headingDelta + Math.PI / 2 + Math.PI / 4) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
              labelText = Defaults.ringSouthWest;
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + Math.PI + Math.PI / 4)), (int) (dialY - labelOffset * Math.sin(headingDelta + Math.PI + Math.PI / 4) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
              labelText = Defaults.ringNorthWest;
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta - Math.PI / 2 + Math.PI / 4)), (int) (dialY - labelOffset * Math.sin(headingDelta - Math.PI / 2 + Math.PI / 4) - smallHeight / 2), Graphics.HCENTER | Graphics.TOP);
            }
            markSize = unit / 2;
            // markAngle orients the centre symbol and the scale dots: style 3 uses -pi/2
            // (upright), and the other styles follow the needle bearing.
            if (Display.dialStyle == 3) {
              markAngle = -Math.PI / 2;
            } else {
              markAngle = bearing;
            }
            if (Display.dialStyle == 3) {
              g.setColor(13684944);
              g.fillTriangle((int) (dialX + unit * 2 * Math.sin(markAngle + Math.PI / 2)), (int) (dialY - unit * 2 * Math.cos(markAngle + Math.PI / 2)), (int) (dialX + unit * 4.5 * Math.sin(markAngle + Math.PI + Math.PI / 2 + 1.0471975511965979)), (int) (dialY - unit * 4.5 * Math.cos(markAngle + Math.PI + Math.PI / 2 + 1.0471975511965979)), (int) (dialX + unit * 4.5 * Math.sin(markAngle + Math.PI + Math.PI / 2 - 1.0471975511965979)), (int) (dialY - unit * 4.5 * Math.cos(markAngle + Math.PI + Math.PI / 2 - 1.0471975511965979)));
              final int tailX = (int) (dialX - unit * 5 * Math.sin(markAngle + Math.PI / 2));
              final int tailY = (int) (dialY + unit * 5 * Math.cos(markAngle + Math.PI / 2));
              g.fillTriangle((int) (tailX + unit * 1.5 * Math.sin(markAngle + Math.PI / 2)), (int) (tailY - unit * 1.5 * Math.cos(markAngle + Math.PI / 2)), (int) (tailX + unit * 2.3 * Math.sin(markAngle + Math.PI + Math.PI / 2 + 1.0471975511965979)), (int) (tailY - unit * 1.3 * Math.cos(markAngle + Math.PI + Math.PI / 2 + 1.0471975511965979)), (int) (tailX + unit * 2.3 * Math.sin(markAngle + Math.PI + Math.PI / 2 - 1.0471975511965979)), (int) (tailY - unit * 1.3 * Math.cos(markAngle + Math.PI + Math.PI / 2 - 1.0471975511965979)));
              final int axisY1 = dialY - unit * 5;
              final int axisY2 = dialY + unit * 5;
              g.drawLine(dialX, axisY1, dialX, axisY2);
              if (Display.screenWidth > 130) {
                g.drawLine(dialX + 1, axisY1 + 1, dialX + 1, axisY2 + 1);
                g.drawLine(dialX, axisY1 + 1, dialX, axisY2 + 1);
                g.drawLine(dialX + 1, axisY1 - 1, dialX + 1, axisY2 - 1);
                g.drawLine(dialX + 1, axisY1, dialX + 1, axisY2);
                g.drawLine(dialX - 1, axisY1, dialX - 1, axisY2);
                g.drawLine(dialX - 1, axisY1 + 1, dialX - 1, axisY2 + 1);
                g.drawLine(dialX, axisY1 - 1, dialX, axisY2 - 1);
                g.drawLine(dialX - 1, axisY1 - 1, dialX - 1, axisY2 - 1);
              }
            } else {
              // Other styles draw a small triangle at the centre pointing along the needle.
              g.setColor(16776992);
              g.fillTriangle((int) (dialX + unit * 1.5 * Math.sin(markAngle + Math.PI / 2)), (int) (dialY - unit * 1.5 * Math.cos(markAngle + Math.PI / 2)), (int) (dialX + unit * 2.5 * Math.sin(markAngle + Math.PI + Math.PI / 2 + 1.0471975511965979)), (int) (dialY - unit * 2.5 * Math.cos(markAngle + Math.PI + Math.PI / 2 + 1.0471975511965979)), (int) (dialX + unit * 2.5 * Math.sin(markAngle + Math.PI + Math.PI / 2 - 1.0471975511965979)), (int) (dialY - unit * 2.5 * Math.cos(markAngle + Math.PI + Math.PI / 2 - 1.0471975511965979)));
            }
            g.setColor(16777215);
            // Three hollow dots on each side of the centre, at 1/6, 2/6 and 3/6 of dialSize across
            // the needle direction, form the cross-track scale. With dialSize 112 they sit 18, 37
            // and 56 px out.
            for (int step = 1; step < 4; ++step) {
              final int dotDistance = (int) (0.1667f * dialSize * step);
              g.drawArc((int) (dialX - markSize / 2 - dotDistance * Math.sin(markAngle)), (int) (dialY - markSize / 2 + dotDistance * Math.cos(markAngle)), markSize, markSize, 0, 360);
              g.drawArc((int) (dialX - markSize / 2 - dotDistance * Math.sin(markAngle + Math.PI)), (int) (dialY - markSize / 2 + dotDistance * Math.cos(markAngle + Math.PI)), markSize, markSize, 0, 360);
            }
          } catch (Throwable t) {
            // Restores the caller's font before the throwable continues outward.
            g.setFont(savedFont);
            throw t;
          }
          // bearing is still 0.0 when no cross-track data was computed; the marker then stays at
          // the centre with its bar lying horizontally.
          g.setFont(savedFont);
          lineHeight = savedFont.getHeight();
          g.setColor(2162448);
          // The cross-track marker and the text block below are drawn only for type 1 objects.
          if (this.activeObject != null && this.activeObject.type == 1) {
            // Style 3 sets crossTrackScale to 1 for this calculation only, and the saved value is put
            // back below, so the stored zoom never changes here.
            final float savedScale = this.crossTrackScale;
            if (Display.dialStyle == 3) {
              this.crossTrackScale = 1.0f;
            }
            // The pixel offset is min(value, 3/zoom) * dialSize/6 * zoom, so one dot step equals
            // 1/zoom units and the marker stops at the third dot. With zoom 1 and dialSize 112,
            // crossTrack 0.5 gives 9 px, and crossTrack 5 is capped at 3 and gives 56 px.
            double maxOffset = 3.0f / this.crossTrackScale;
            double scaleDistance = 1.0 / this.crossTrackScale;
            int offset;
            if (Display.dialStyle == 3) {
              offset = (int) (((trackBearing < maxOffset) ? trackBearing : maxOffset) * 0.1667 * dialSize * this.crossTrackScale);
            } else {
              offset = (int) (((crossTrack < maxOffset) ? crossTrack : maxOffset) * 0.1667 * dialSize * this.crossTrackScale);
            }
            // The offset is negated when the position is not left of the track, then negated once
            // more in style 3. The two style groups therefore move the marker to opposite sides
            // for the same case.
            if (!leftOfTrack) {
              offset = -offset;
            }
            if (Display.dialStyle == 3) {
              offset = -offset;
            }
            this.crossTrackScale = savedScale;
            // The marker moves across the needle along the same line as the scale dots, so an
            // offset of one dot step lands on the first dot.
            final double markerX = dialX - offset * Math.sin(bearing);
            final double markerY = dialY + offset * Math.cos(bearing);
            g.setColor(13684944);
            if (Display.dialStyle != 3) {
              final int ax = (int) (markerX + unit * 1.5 * Math.sin(bearing + Math.PI / 2));
              final int ay = (int) (markerY - unit * 1.5 * Math.cos(bearing + Math.PI / 2));
              final int bx = (int) (markerX + unit * 2.5 * Math.sin(bearing + Math.PI + Math.PI / 2 + 1.0471975511965979));
              final int by = (int) (markerY - unit * 2.5 * Math.cos(bearing + Math.PI + Math.PI / 2 + 1.0471975511965979));
              final int cx = (int) (markerX + unit * 2.5 * Math.sin(bearing + Math.PI + Math.PI / 2 - 1.0471975511965979));
              final int cy = (int) (markerY - unit * 2.5 * Math.cos(bearing + Math.PI + Math.PI / 2 - 1.0471975511965979));
              drawTriangle(g, ax, ay, bx, by, cx, cy);
              // Above 130 px width the outline is drawn again shifted to all eight neighbouring
              // pixels to thicken it.
              if (Display.screenWidth > 130) {
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, -1, -1);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, 0, -1);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, 1, -1);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, 1, 0);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, 1, 1);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, 0, 1);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, -1, 1);
                drawTriangleOffset(g, ax, ay, bx, by, cx, cy, -1, 0);
              }
            }
            // In style 3 the bar through the marker runs 6 units each way. Otherwise it starts 1.5
            // units ahead of the marker, and a separate tail covers the stretch behind the
            // triangle.
            final int lineX1 = (Display.dialStyle == 3) ? ((int) (markerX + unit * 6 * Math.sin(bearing + Math.PI / 2))) : ((int) (markerX + unit * 1.5 * Math.sin(bearing + Math.PI / 2)));
            final int lineX2 = (Display.dialStyle == 3) ? ((int) (markerX - unit * 6 * Math.sin(bearing + Math.PI / 2))) : ((int) (markerX + unit * 6 * Math.sin(bearing + Math.PI / 2)));
            final int lineY1 = (Display.dialStyle == 3) ? ((int) (markerY - unit * 6 * Math.cos(bearing + Math.PI / 2))) : ((int) (markerY - unit * 1.5 * Math.cos(bearing + Math.PI / 2)));
            final int lineY2 = (Display.dialStyle == 3) ? ((int) (markerY + unit * 6 * Math.cos(bearing + Math.PI / 2))) : ((int) (markerY - unit * 6 * Math.cos(bearing + Math.PI / 2)));
            if (Display.dialStyle == 3) {
              g.setColor(2105599);
            }
            g.drawLine(lineX1, lineY1, lineX2, lineY2);
            if (Display.screenWidth > 130 || Display.dialStyle == 3) {
              g.drawLine(lineX1 + 1, lineY1 + 1, lineX2 + 1, lineY2 + 1);
              g.drawLine(lineX1, lineY1 + 1, lineX2, lineY2 + 1);
              g.drawLine(lineX1 + 1, lineY1 - 1, lineX2 + 1, lineY2 - 1);
              g.drawLine(lineX1 + 1, lineY1, lineX2 + 1, lineY2);
              g.drawLine(lineX1 - 1, lineY1, lineX2 - 1, lineY2);
              g.drawLine(lineX1 - 1, lineY1 + 1, lineX2 - 1, lineY2 + 1);
              g.drawLine(lineX1, lineY1 - 1, lineX2, lineY2 - 1);
              g.drawLine(lineX1 - 1, lineY1 - 1, lineX2 - 1, lineY2 - 1);
            }
            if (Display.dialStyle != 3) {
              final int tailX1 = (int) (markerX - unit * 1.5 * Math.sin(bearing + Math.PI / 2));
              final int tailX2 = (int) (markerX - unit * 6 * Math.sin(bearing + Math.PI / 2));
              final int tailY1 = (int) (markerY + unit * 1.5 * Math.cos(bearing + Math.PI / 2));
              final int tailY2 = (int) (markerY + unit * 6 * Math.cos(bearing + Math.PI / 2));
              g.drawLine(tailX1, tailY1, tailX2, tailY2);
              if (Display.screenWidth > 130) {
                g.drawLine(tailX1 + 1, tailY1 + 1, tailX2 + 1, tailY2 + 1);
                g.drawLine(tailX1, tailY1 + 1, tailX2, tailY2 + 1);
                g.drawLine(tailX1 + 1, tailY1 - 1, tailX2 + 1, tailY2 - 1);
                g.drawLine(tailX1 + 1, tailY1, tailX2 + 1, tailY2);
                g.drawLine(tailX1 - 1, tailY1, tailX2 - 1, tailY2);
                g.drawLine(tailX1 - 1, tailY1 + 1, tailX2 - 1, tailY2 + 1);
                g.drawLine(tailX1, tailY1 - 1, tailX2, tailY2 - 1);
                g.drawLine(tailX1 - 1, tailY1 - 1, tailX2 - 1, tailY2 - 1);
              }
            }
            g.setColor(2162464);
            String offsetText;
            // The cross-track distance is wrapped in << when isLeftOfTrack reports left and in >>
            // otherwise.
            if (leftOfTrack) {
              offsetText = "<< " + Defaults.formatDistance(crossTrack) + " <<";
            } else {
              offsetText = ">> " + Defaults.formatDistance(crossTrack) + " >>";
            }
            if (Display.dialStyle == 0) {
              g.drawString(offsetText, dialSize, dialY + dialSize, Graphics.HCENTER | Graphics.TOP);
            } else {
              g.drawString(offsetText, Display.screenWidth, dialY + dialSize + lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // Distance to activeObject, and the target name cut by fitText to a third of the
            // width. Style 0 shows the heading in degrees where the other styles show the speed.
            final double distance = this.activeObject.distanceTo(Event.latitude, Event.longitude);
            final String distanceText = Defaults.formatDistance(distance);
            final String targetName = fitText(this.activeObject.getTarget().getName(), Display.screenWidth / 3, g);
            String speedText;
            if (Display.dialStyle == 0) {
              speedText = String.valueOf(Event.headingDegrees) + '\u00b0';
            } else {
              speedText = Defaults.formatSpeed(Event.speed);
            }
            // Style 0 lays the text under the dial, with name and bearing on the left and distance
            // and heading at the dial's right edge. Other styles put name and distance on the top
            // line and bearing, arrival time and speed at the bottom.
            if (Display.dialStyle == 0) {
              g.drawString(targetName, 1, dialY + dialSize + lineHeight, Graphics.LEFT | Graphics.TOP);
            } else {
              g.drawString(targetName, 1, headerHeight, Graphics.LEFT | Graphics.TOP);
            }
            if (Display.dialStyle == 0) {
              g.drawString(distanceText, dialSize + dialSize - 1, dialY + dialSize + lineHeight, Graphics.RIGHT | Graphics.TOP);
            } else {
              g.drawString(distanceText, Display.screenWidth - 1, headerHeight, Graphics.RIGHT | Graphics.TOP);
            }
            if (Display.dialStyle == 0) {
              g.drawString(this.activeObject.getBearingText(), 1, dialY + dialSize + lineHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
            } else {
              // Styles 1 and 3 normally add a legend dot with the distance one dot step represents
              // (1/crossTrackScale); style 3 omits it.
              if (Display.dialStyle != 3) {
                g.drawArc(markSize, dialY + dialSize - lineHeight - lineHeight / 2 - markSize / 2, markSize, markSize, 0, 360);
                g.drawString(Defaults.formatDistance(scaleDistance), markSize + markSize + markSize, dialY + dialSize - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
              }
              g.drawString(this.activeObject.getBearingText(), 1, dialY + dialSize, Graphics.LEFT | Graphics.BOTTOM);
              // arrivalText is computed from the same distance shown on the top line.
              g.drawString(this.activeObject.arrivalText(distance), 1, dialY + dialSize + lineHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (Display.dialStyle == 0) {
              final int color = g.getColor();
              g.setColor(14737440);
              g.drawString(speedText, dialSize + dialSize - 1, dialY + dialSize + lineHeight + lineHeight, Graphics.RIGHT | Graphics.TOP);
              g.setColor(color);
            } else {
              g.drawString(speedText, Display.screenWidth - 1, dialY + dialSize, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // drawDetails gets the page font and the y just below the text block, which is one
            // line lower in style 0 because of its extra bearing row.
            if (this.activeObject != null) {
              if (Display.dialStyle == 1 || Display.dialStyle == 3) {
                this.activeObject.drawDetails(g, font, dialY + dialSize, 1, false);
              } else {
                this.activeObject.drawDetails(g, font, dialY + dialSize + lineHeight + lineHeight, 1, false);
              }
            }
          }
          // Style 0 also gets a small speed gauge above the tape. It is a half circle centred at x
          // = 2.5 dialSize with seven marks 30 degrees apart, the end marks half-width and the
          // middle one larger.
          if (Display.dialStyle == 0) {
            final int gaugeRadius = dialSize / 2;
            final int gaugeTick = dialSize / 10;
            final int gaugeX = dialSize + dialSize + gaugeRadius;
            final int gaugeY = dialSize + 1;
            g.setColor(16776960);
            g.drawArc(gaugeX - gaugeRadius, gaugeY - gaugeRadius, gaugeRadius + gaugeRadius, gaugeRadius + gaugeRadius, 0, 180);
            for (int l = 0; l < 7; ++l) {
              if (l == 3) {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 + Math.PI / 2) / 1.6), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 + Math.PI / 2) / 1.6), (int) (gaugeX + (gaugeRadius - gaugeTick * 2) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 - Math.PI / 2) / 1.6), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 - Math.PI / 2) / 1.6));
              } else if (l == 0) {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 + Math.PI / 2)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 + Math.PI / 2)), (int) (gaugeX + (gaugeRadius - gaugeTick * 2) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989)));
              } else if (l == 6) {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + (gaugeRadius - gaugeTick * 2) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 - Math.PI / 2)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 - Math.PI / 2)));
              } else {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 + Math.PI / 2) / 2.0), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 + Math.PI / 2) / 2.0), (int) (gaugeX + (gaugeRadius - gaugeTick) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 - Math.PI / 2) / 2.0), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 - Math.PI / 2) / 2.0));
              }
            }
            // Two black lines hide the lower corners of the end marks along the diameter.
            g.setColor(0);
            g.drawLine(gaugeX - gaugeRadius - 1, gaugeY, gaugeX + gaugeRadius + 1, gaugeY);
            g.drawLine(gaugeX - gaugeRadius - 1, gaugeY + 1, gaugeX + gaugeRadius + 1, gaugeY + 1);
            // unitSystem 1 and 2 rescale the speed by a fixed factor before the gauge reads it;
            // mode 0 uses Event.speed unchanged.
            double gaugeSpeed = Event.speed;
            if (Settings.unitSystem == 1) {
              gaugeSpeed *= 0.53995680809021;
            } else if (Settings.unitSystem == 2) {
              gaugeSpeed *= 0.6213881969451904;
            }
            // Below 250 the band is 5 (labels 0, 150, 300); above 300 it becomes 15 (0, 450, 900);
            // between the two it stays unchanged. scaleBand is shared with the page 6 gauge, so a
            // band from there persists here until a threshold is crossed.
            if (gaugeSpeed < 250.0) {
              this.scaleBand = 5;
            } else if (gaugeSpeed > 300.0 && this.scaleBand <= 5) {
              this.scaleBand = 15;
            }
            if (this.scaleBand == 5) {
              g.setColor(16777215);
            } else if (this.scaleBand == 15) {
              g.setColor(16748288);
            }
            // The finally restores the page font even if a label draw fails. The middle label is
            // drawn only on screens wider than 160 px.
            try {
              g.setFont(smallFont);
              g.drawString(String.valueOf(0 * this.scaleBand), (int) (gaugeX - (gaugeRadius - gaugeTick - gaugeTick / 3) * Math.cos(0.0)), (int) (gaugeY - (gaugeRadius - gaugeTick - gaugeTick) * Math.sin(0.0)), Graphics.LEFT | Graphics.BOTTOM);
              if (Display.screenWidth > 160) {
                g.drawString(String.valueOf(30 * this.scaleBand), (int) (gaugeX - (gaugeRadius - gaugeTick - gaugeTick) * Math.cos(1.0 * Math.PI / 2)), (int) (gaugeY - (gaugeRadius - gaugeTick - gaugeTick / 2) * Math.sin(1.0 * Math.PI / 2)), Graphics.HCENTER | Graphics.TOP);
              }
              g.drawString(String.valueOf(60 * this.scaleBand), (int) (gaugeX - (gaugeRadius - gaugeTick - gaugeTick / 3) * Math.cos(2 * Math.PI / 2)), (int) (gaugeY - (gaugeRadius - gaugeTick - gaugeTick) * Math.sin(2 * Math.PI / 2)), Graphics.RIGHT | Graphics.BOTTOM);
            } finally {
              g.setFont(font);
            }
            // The needle turns speed/10/band steps of 30 degrees from the left end. Band 5 at
            // speed 150 gives 3 steps, 90 degrees, straight up at the 150 label. Since x = gaugeX
            // - r cos(a), angle 0 points left and pi points right.
            final double gaugeNeedle = gaugeSpeed / 10.0 / this.scaleBand;
            g.setColor(6737151);
            g.fillTriangle((int) (gaugeX - gaugeTick * 1.2 * Math.cos(gaugeNeedle * 0.5235987755982989 + Math.PI / 2)), (int) (gaugeY - gaugeTick * 1.2 * Math.sin(gaugeNeedle * 0.5235987755982989 + Math.PI / 2)), (int) (gaugeX - (gaugeRadius - gaugeTick * 2) * Math.cos(gaugeNeedle * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(gaugeNeedle * 0.5235987755982989)), (int) (gaugeX - gaugeTick * 1.2 * Math.cos(gaugeNeedle * 0.5235987755982989 - Math.PI / 2)), (int) (gaugeY - gaugeTick * 1.2 * Math.sin(gaugeNeedle * 0.5235987755982989 - Math.PI / 2)));
            // Hub disc of 2.4 ticks plus 2 px covers the needle base.
            g.fillArc((int) (gaugeX - gaugeTick * 1.2 - 1.0), (int) (gaugeY - gaugeTick * 1.2 - 1.0), (int) (gaugeTick * 2.4 + 2.0), (int) (gaugeTick * 2.4 + 2.0), 0, 360);
            final String gaugeText = Defaults.formatSpeed(Event.speed);
            g.setColor(1113872);
            // Formatted speed goes just under the hub, starting one tick right of the gauge's left
            // edge.
            g.drawString(gaugeText, dialSize + dialSize + gaugeTick, (int) (gaugeY + gaugeTick * 1.2 + 1.0), Graphics.LEFT | Graphics.TOP);
          }
        } else if (Display.dialStyle == 2 && this.activeObject != null) {
          this.activeObject.drawDetails(g, font, 0, this.activeObject.displayRow, true);
        }
      } else if (Display.page == 7) {
        // Page 7 prints free heap in kilobytes as large digit glyphs, and the track point
        // count two lines lower. Both are right-aligned 5 px from the edge.
        g.setColor(16776960);
        g.drawString(Strings.get(231), 5, 5 + lineHeight, Graphics.LEFT | Graphics.TOP);
        // digitWidth is a twentieth of the width. Digits are drawn right to left, least
        // significant first, each digitWidth plus 1 px left of the one before.
        final int digitWidth = Display.screenWidth / 20;
        int digitX = Display.screenWidth - 5 - digitWidth;
        long freeMemory = Runtime.getRuntime().freeMemory() / 1024L;
        boolean moreDigits = true;
        // The loop makes one more pass once the value reaches 0, so a 0 glyph always sits left of
        // the number. 123 draws 3, 2, 1, then 0, and a value of 0 draws a single 0.
        while (freeMemory >= 0L && moreDigits) {
          if (freeMemory == 0L) {
            moreDigits = false;
          }
          final int digit = (int) (freeMemory % 10L);
          freeMemory /= 10L;
          drawDigit(g, digit, digitWidth, lineHeight, digitX, lineHeight + 7 + lineHeight);
          digitX -= digitWidth + 1;
        }
        if (this.track != null) {
          g.drawString(Strings.get(110), 5, 5 + lineHeight * 3, Graphics.LEFT | Graphics.TOP);
          final int countDigitWidth = Display.screenWidth / 20;
          int countDigitX = Display.screenWidth - 5 - countDigitWidth;
          // Same glyph loop for the point count, placed two lines below the memory digits.
          long pointCount = this.track.points.size();
          boolean moreCountDigits = true;
          while (pointCount >= 0L && moreCountDigits) {
            if (pointCount == 0L) {
              moreCountDigits = false;
            }
            final int countDigit = (int) (pointCount % 10L);
            pointCount /= 10L;
            drawDigit(g, countDigit, countDigitWidth, lineHeight, countDigitX, lineHeight + 7 + lineHeight * 3);
            countDigitX -= countDigitWidth + 1;
          }
        }
      } else if (Display.page == 9) {
        // Page 9 header uses infoModeIndex over infoModes.length for its underline, with the
        // toggle marker at the right end.
        g.setColor(32768);
        g.fillRoundRect(Display.screenLeft, Display.screenTop, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(275), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.infoModeIndex / Display.infoModes.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.infoModeIndex + 1) / Display.infoModes.length, lineHeight);
        g.setColor(16777215);
        String toggleText;
        if (Display.infoMode == 0) {
          toggleText = "%";
        } else {
          toggleText = "#";
        }
        g.drawString(toggleText, Display.screenWidth - lineHeight / 2, Display.screenTop, Graphics.RIGHT | Graphics.TOP);
        if (this.gpsSession != null) {
          // gpsSession.drawInfo fills the page below the one-line header.
          this.gpsSession.drawInfo(g, headerHeight);
        }
      } else if (Display.page == 6) {
        // Page 6 header uses speedStyleIndex over speedStyles.length for its underline slot.
        g.setColor(32768);
        g.fillRoundRect(Display.screenLeft, Display.screenTop, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(155), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.speedStyleIndex / Display.speedStyles.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.speedStyleIndex + 1) / Display.speedStyles.length, lineHeight);
        g.setColor(16776960);
        int dialDiameter;
        // The gauge diameter is the width in portrait, or the height below the header otherwise,
        // divided by 1.1. At 240 px wide and screenLeft 0 that gives 218, radius 109 and tick 18.
        if (Display.screenWidth - Display.screenLeft + 15 < Display.screenHeight - Display.screenTop) {
          dialDiameter = (int) ((Display.screenWidth - Display.screenLeft) / 1.1);
        } else {
          dialDiameter = (int) ((Display.screenHeight - Display.screenTop - headerHeight) / 1.1);
        }
        int dialRadius = dialDiameter / 2;
        final int dialTick = dialDiameter / 12;
        // speedStyle 1 draws a filled half disc centred 1.5 ticks below the screen centre. Its edge
        // is thickened by nine arcs at one-pixel offsets, and it carries seven marks every 30
        // degrees.
        if (Display.speedStyle == 1) {
          gpsScreenX = Display.centerX;
          gpsScreenY = (int) (Display.centerY + dialTick * 1.5);
          g.setColor(4210752);
          g.fillArc(gpsScreenX - dialRadius, gpsScreenY - dialRadius, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.setColor(16776960);
          g.drawArc(gpsScreenX - dialRadius, gpsScreenY - dialRadius, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius - 1, gpsScreenY - dialRadius, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius + 1, gpsScreenY - dialRadius, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius - 1, gpsScreenY - dialRadius - 1, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius + 1, gpsScreenY - dialRadius - 1, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius, gpsScreenY - dialRadius - 1, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius - 1, gpsScreenY - dialRadius + 1, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius + 1, gpsScreenY - dialRadius + 1, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          g.drawArc(gpsScreenX - dialRadius, gpsScreenY - dialRadius + 1, dialRadius + dialRadius, dialRadius + dialRadius, 0, 180);
          for (int t = 0; t < 7; ++t) {
            if (t == 3) {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 + Math.PI / 2) / 1.6), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 + Math.PI / 2) / 1.6), (int) (gpsScreenX + (dialRadius - dialTick * 2) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick * 2) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 - Math.PI / 2) / 1.6), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 - Math.PI / 2) / 1.6));
            } else if (t == 0) {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 + Math.PI / 2)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 + Math.PI / 2)), (int) (gpsScreenX + (dialRadius - dialTick * 2) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick * 2) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989)));
            } else if (t == 6) {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + (dialRadius - dialTick * 2) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick * 2) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 - Math.PI / 2)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 - Math.PI / 2)));
            } else {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 + Math.PI / 2) / 2.0), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 + Math.PI / 2) / 2.0), (int) (gpsScreenX + (dialRadius - dialTick) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 - Math.PI / 2) / 2.0), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 - Math.PI / 2) / 2.0));
            }
          }
          // Two black lines hide the lower corners of the end marks along the diameter.
          g.setColor(0);
          g.drawLine(gpsScreenX - dialRadius - 1, gpsScreenY, gpsScreenX + dialRadius + 1, gpsScreenY);
          g.drawLine(gpsScreenX - dialRadius - 1, gpsScreenY + 1, gpsScreenX + dialRadius + 1, gpsScreenY + 1);
          double dialSpeed = Event.speed;
          if (Settings.unitSystem == 1) {
            dialSpeed *= 0.53995680809021;
          } else if (Settings.unitSystem == 2) {
            dialSpeed *= 0.6213881969451904;
          }
          // Five bands, with full scale at 60 times the band: 1 (60), 2 (120), 3 (180), 6 (360),
          // 20 (1200). Going up needs a higher speed than coming down. Band 2 at speed 130 moves
          // to 3, at 110 stays 3, at 95 drops to 2; below 50 it always returns to 1.
          if (dialSpeed < 50.0) {
            this.scaleBand = 1;
          } else if (dialSpeed > 60.0 && this.scaleBand <= 1) {
            this.scaleBand = 2;
          } else if (dialSpeed < 100.0 && this.scaleBand >= 3) {
            this.scaleBand = 2;
          } else if (dialSpeed > 120.0 && this.scaleBand <= 2) {
            this.scaleBand = 3;
          } else if (dialSpeed < 170.0 && this.scaleBand >= 6) {
            this.scaleBand = 3;
          } else if (dialSpeed > 180.0 && this.scaleBand <= 3) {
            this.scaleBand = 6;
          } else if (dialSpeed < 350.0 && this.scaleBand >= 20) {
            this.scaleBand = 6;
          } else if (dialSpeed > 360.0 && this.scaleBand <= 6) {
            this.scaleBand = 20;
          }
          // The label colour marks the band; bands 6 and 20 share the last colour.
          if (this.scaleBand == 1) {
            g.setColor(16777215);
          } else if (this.scaleBand == 2) {
            g.setColor(16748288);
          } else if (this.scaleBand == 3) {
            g.setColor(16711680);
          } else if (this.scaleBand >= 3) {
            g.setColor(16711935);
          }
          // Labels 0, 30 and 60 times the band sit inside the left end, top and right end of the
          // dial.
          g.drawString(String.valueOf(0 * this.scaleBand), (int) (gpsScreenX - (dialRadius - dialTick - dialTick) * Math.cos(0.0)), (int) (gpsScreenY - (dialRadius - dialTick - dialTick) * Math.sin(0.0)), Graphics.LEFT | Graphics.BOTTOM);
          g.drawString(String.valueOf(30 * this.scaleBand), (int) (gpsScreenX - (dialRadius - dialTick - dialTick) * Math.cos(1.0 * Math.PI / 2)), (int) (gpsScreenY - (dialRadius - dialTick - dialTick) * Math.sin(1.0 * Math.PI / 2)), Graphics.HCENTER | Graphics.TOP);
          g.drawString(String.valueOf(60 * this.scaleBand), (int) (gpsScreenX - (dialRadius - dialTick - dialTick / 2) * Math.cos(2 * Math.PI / 2)), (int) (gpsScreenY - (dialRadius - dialTick - dialTick) * Math.sin(2 * Math.PI / 2)), Graphics.RIGHT | Graphics.BOTTOM);
          // Same needle rule as the small gauge: speed/10/band steps of 30 degrees, counted from
          // the left end.
          final double dialNeedle = dialSpeed / 10.0 / this.scaleBand;
          g.setColor(6737151);
          g.fillTriangle((int) (gpsScreenX - dialTick * 1.2 * Math.cos(dialNeedle * 0.5235987755982989 + Math.PI / 2)), (int) (gpsScreenY - dialTick * 1.2 * Math.sin(dialNeedle * 0.5235987755982989 + Math.PI / 2)), (int) (gpsScreenX - (dialRadius - dialTick) * Math.cos(dialNeedle * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick) * Math.sin(dialNeedle * 0.5235987755982989)), (int) (gpsScreenX - dialTick * 1.2 * Math.cos(dialNeedle * 0.5235987755982989 - Math.PI / 2)), (int) (gpsScreenY - dialTick * 1.2 * Math.sin(dialNeedle * 0.5235987755982989 - Math.PI / 2)));
          g.fillArc((int) (gpsScreenX - dialTick * 1.2 - 1.0), (int) (gpsScreenY - dialTick * 1.2 - 1.0), (int) (dialTick * 2.4 + 2.0), (int) (dialTick * 2.4 + 2.0), 0, 360);
        } else if (Display.speedStyle == 2) {
          // speedStyle 2 and 3 show the speed as a number through drawNumber. The local dialRadius
          // here holds the RGB colour passed to it, not a size.
          double limitSpeed = Event.speed;
          dialRadius = 16777088;
          // With layer 15 enabled, the colour changes once Event.speed reaches
          // Settings.speedLimit, and to a second colour within 5 below it. The comparison uses
          // the unconverted speed, before the unitSystem factor.
          if (Settings.isEnabled((byte) 15)) {
            if (limitSpeed >= Settings.speedLimit) {
              dialRadius = 16724000;
            } else if (limitSpeed > Settings.speedLimit - 5) {
              dialRadius = 16773120;
            }
          }
          if (Settings.unitSystem == 1) {
            limitSpeed *= 0.53995680809021;
          } else if (Settings.unitSystem == 2) {
            limitSpeed *= 0.6213881969451904;
          }
          // The speed is truncated to int; the boolean flag is false here and true for speedStyle
          // 3.
          drawNumber(g, (int) limitSpeed, lineHeight, false, dialRadius);
        } else if (Display.speedStyle == 3) {
          double limitSpeed = Event.speed;
          dialRadius = 16777088;
          if (Settings.isEnabled((byte) 15)) {
            if (limitSpeed >= Settings.speedLimit) {
              dialRadius = 16724000;
            } else if (limitSpeed > Settings.speedLimit - 5) {
              dialRadius = 16773120;
            }
          }
          if (Settings.unitSystem == 1) {
            limitSpeed *= 0.53995680809021;
          } else if (Settings.unitSystem == 2) {
            limitSpeed *= 0.6213881969451904;
          }
          drawNumber(g, (int) limitSpeed, lineHeight, true, dialRadius);
        }
        // Target text needs a speedStyle other than 3, an activeObject and a position; the arrow
        // below depends on the same test.
        if (Display.speedStyle != 3 && this.activeObject != null && gpsFixAvailable) {
          if (this.activeObject.getTarget() != null) {
            final double distance = this.activeObject.distanceTo(Event.latitude, Event.longitude);
            final String distanceText = Defaults.formatDistance(distance);
            final String targetName = fitText(this.activeObject.getTarget().getName(), Display.screenWidth / 2, g);
            // A route whose current target differs from the next one, on screens wider than 110
            // px, also gets the next target's name, total remaining distance and duration text in
            // small font at the bottom right.
            if (this.activeObject.type == 1 && this.activeObject.getTarget() != this.activeObject.getNextTarget() && Display.screenWidth > 110) {
              final String nextDistanceText = Defaults.formatDistance(this.activeObject.totalDistance(distance));
              final String nextName = fitText(this.activeObject.getNextTarget().getName(), Display.screenWidth / 2, g);
              final String durationText = this.activeObject.durationText(this.activeObject.totalDistance(distance), true);
              g.setColor(2162592);
              final Font savedFont = g.getFont();
              g.setFont(Defaults.fontSmall);
              g.drawString(durationText, Display.screenWidth, Display.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
              g.drawString(nextName, Display.screenWidth, Display.screenHeight - lineHeight - lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
              g.drawString(nextDistanceText, Display.screenWidth, Display.screenHeight - lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
              g.setFont(savedFont);
            }
            g.setColor(2162464);
            // Name, distance and bearing text stack in the bottom-left corner, each
            // bottom-anchored.
            g.drawString(targetName, Display.screenLeft, Display.screenHeight - lineHeight - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(distanceText, Display.screenLeft, Display.screenHeight - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(this.activeObject.getBearingText(), Display.screenLeft, Display.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
          }
          if (Display.speedStyle == 1) {
            // arrowAngle is bearingTo minus the heading minus pi/2 in screen terms, where 0 points
            // right and -pi/2 up. If the sine test finds the arrow pointing below the horizontal,
            // it is snapped to the right end (pi/2) or left end (3pi/2) of the dial.
            double targetAngle = this.activeObject.bearingTo(Event.latitude, Event.longitude) - Display.headingRad;
            if (Math.sin(targetAngle - Math.PI / 2) > 0.0) {
              // keep the arrow on the upper half of the dial
              targetAngle = ((Math.cos(targetAngle - Math.PI / 2) > 0.0) ? Math.PI / 2 : 3 * Math.PI / 2);
            }
            final double arrowAngle = targetAngle - Math.PI / 2;
            final double leftAngle = arrowAngle + Math.PI / 2;
            final double rightAngle = arrowAngle - Math.PI / 2;
            g.setColor(65280);
            // The tip sits two ticks outside the dial edge and the 12 px base 3 px outside it, so
            // the arrow points outward toward the target direction.
            g.fillTriangle((int) (1 + gpsScreenX + (dialRadius + dialTick + dialTick) * Math.cos(arrowAngle)), (int) (1 + gpsScreenY + (dialRadius + dialTick + dialTick) * Math.sin(arrowAngle)), (int) (1 + gpsScreenX + (dialRadius + 3) * Math.cos(arrowAngle) + 6.0 * Math.cos(leftAngle)), (int) (1 + gpsScreenY + (dialRadius + 3) * Math.sin(arrowAngle) + 6.0 * Math.sin(leftAngle)), (int) (1 + gpsScreenX + (dialRadius + 3) * Math.cos(arrowAngle) + 6.0 * Math.cos(rightAngle)), (int) (1 + gpsScreenY + (dialRadius + 3) * Math.sin(arrowAngle) + 6.0 * Math.sin(rightAngle)));
          }
          final String bearingText = this.activeObject.getBearingText();
          g.setColor(2162464);
          g.drawString(bearingText, Display.screenLeft, Display.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
      } else if (Display.page == 5) {
        // Page 5: the header title comes from statisticsTitles[statisticsIndex], followed by up to
        // four rows. Each row is a small caption above a value printed centred on a grey band.
        g.setColor(32768);
        g.fillRoundRect(Display.screenLeft, Display.screenTop, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(Display.statisticsTitles[Display.statisticsIndex]), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.statisticsIndex / Display.statisticsTitles.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.statisticsIndex + 1) / Display.statisticsTitles.length, lineHeight);
        // rowHeight is one caption line plus one value line. lineY marks the bottom of each
        // caption, and the value band starts there.
        final int rowHeight = font.getHeight() + smallFont.getHeight();
        int lineY = rowHeight;
        g.setColor(16777215);
        String topText = null;
        // First-row captions: each statisticsSet has its own string key, and 4 and 5 share one.
        if (Display.statisticsSet == 0) {
          topText = Strings.get(222);
        } else if (Display.statisticsSet == 3) {
          topText = Strings.get(248);
        } else if (Display.statisticsSet == 6) {
          topText = Strings.get(250);
        } else if (Display.statisticsSet == 4 || Display.statisticsSet == 5) {
          topText = Strings.get(220);
        } else if (Display.statisticsSet == 2) {
          topText = Strings.get(155);
        } else if (Display.statisticsSet == 1) {
          topText = Strings.get(247);
        } else if (Display.statisticsSet == 8) {
          topText = Strings.get(125);
        } else if (Display.statisticsSet == 7) {
          topText = Strings.get(289);
        } else if (Display.statisticsSet == 9) {
          topText = Strings.get(179);
        }
        if (topText != null) {
          g.setFont(smallFont);
          g.drawString(topText, 1, lineY, Graphics.LEFT | Graphics.BOTTOM);
          topText = null;
        }
        // First-row values: sets 7, 9, 0 and 8 read data that needs no statistics. Every other set
        // shows noValueText until Event.statsValid is true.
        if (Display.statisticsSet == 7) {
          topText = String.valueOf(Runtime.getRuntime().totalMemory() / 1024L) + " kb";
        } else if (Display.statisticsSet == 9) {
          topText = String.valueOf(AppMain.bytesTransferred) + "  bytes";
        } else if (Display.statisticsSet == 0) {
          if (this.track != null) {
            topText = this.track.name;
          }
        } else if (Display.statisticsSet == 8) {
          // Bit 0 of recordMode enables the interval readout (updateIntervalMs in whole seconds);
          // otherwise string 177 is shown. Bit 1 gates the second-row scale value the same way.
          if ((Settings.recordMode & 0x1) == 0x1) {
            topText = String.valueOf(Settings.updateIntervalMs / 1000L) + ' ' + Strings.get(121);
          } else {
            topText = Strings.get(177);
          }
        } else if (!Event.statsValid) {
          topText = Defaults.noValueText;
        } else if (Display.statisticsSet == 3) {
          topText = Defaults.formatValue(Event.distanceTotal) + ' ' + Strings.get(249);
        } else if (Display.statisticsSet == 6) {
          if (Settings.unitSystem == 0) {
            topText = Defaults.formatValue(Event.verticalSpeed) + ' ' + Strings.get(244);
          } else {
            topText = String.valueOf((int) (Event.verticalSpeed * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
          }
        } else if (Display.statisticsSet == 4 || Display.statisticsSet == 5) {
          // Sets 4 and 5 both show the current altitude in the first row.
          topText = Defaults.formatAltitude(Event.altitude);
        } else if (Display.statisticsSet == 2) {
          topText = Defaults.formatSpeed(Event.speed);
        } else if (Display.statisticsSet == 1) {
          topText = Defaults.formatDistance(Settings.odometer * 0.001);
        }
        if (topText != null) {
          g.setColor(5263440);
          // Value band: a strip one line high at lineY, text centred on its bottom edge
          // and a line under it. The same block follows each row.
          g.fillRect(Display.screenLeft, Display.screenTop + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(topText, Display.centerX, lineY + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
          g.drawLine(Display.screenLeft, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
        String secondText = null;
        if (Display.statisticsSet == 0) {
          if (this.track != null) {
            secondText = Strings.get(153);
          }
        } else if (Display.statisticsSet == 3) {
          secondText = Strings.get(251);
        } else if (Display.statisticsSet == 6) {
          secondText = Strings.get(254);
        } else if (Display.statisticsSet == 4) {
          secondText = Strings.get(95);
        } else if (Display.statisticsSet == 5) {
          secondText = Strings.get(355);
        } else if (Display.statisticsSet == 2) {
          secondText = Strings.get(93);
        } else if (Display.statisticsSet == 1) {
          secondText = Strings.get(245);
        } else if (Display.statisticsSet == 8) {
          secondText = Strings.get(126);
        } else if (Display.statisticsSet == 7) {
          secondText = Strings.get(290);
        } else if (Display.statisticsSet == 9) {
          secondText = Strings.get(345);
        }
        // Each row moves down by rowHeight whether or not it had content, so rows keep fixed
        // positions across statisticsSet settings.
        lineY += rowHeight;
        if (secondText != null) {
          g.setFont(smallFont);
          g.setColor(16777215);
          g.drawString(secondText, 1, lineY, Graphics.LEFT | Graphics.BOTTOM);
          secondText = null;
        }
        if (Display.statisticsSet == 9) {
          secondText = String.valueOf(SyncClient.lastCycleMillis) + " ms";
        } else if (Display.statisticsSet == 5) {
          if (this.track != null) {
            secondText = Defaults.formatAltitude(this.track.lowestAltitude);
          }
        } else if (Display.statisticsSet == 7) {
          // Used heap is totalMemory minus freeMemory, in kilobytes.
          secondText = String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L) + " kb";
        } else if (Display.statisticsSet == 8) {
          if ((Settings.recordMode & 0x2) == 0x2) {
            // Settings.recordDistance is multiplied by 1000 and truncated, with string 123 as its
            // unit.
            secondText = String.valueOf((int) (Settings.recordDistance * 1000.0)) + ' ' + Strings.get(123);
          } else {
            secondText = Strings.get(177);
          }
        } else if (Display.statisticsSet == 0) {
          if (this.track != null) {
            secondText = Defaults.formatDistance(this.track.length());
          }
        } else if (!Event.statsValid) {
          secondText = Defaults.noValueText;
        } else if (Display.statisticsSet == 3) {
          secondText = Defaults.formatValue(Event.distanceToday) + ' ' + Strings.get(249);
        } else if (Display.statisticsSet == 6) {
          if (Settings.unitSystem == 0) {
            secondText = Defaults.formatValue(Event.climbRateMax) + ' ' + Strings.get(244);
          } else {
            secondText = String.valueOf((int) (Event.climbRateMax * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
          }
        } else if (Display.statisticsSet == 4) {
          secondText = Defaults.formatAltitude(Event.altitudeMin);
        } else if (Display.statisticsSet == 2) {
          secondText = Defaults.formatSpeed(Event.speedMax);
        } else if (Display.statisticsSet == 1) {
          secondText = Defaults.formatDistance(Settings.odometerTotal * 0.001);
        }
        if (secondText != null) {
          g.setColor(5263440);
          g.fillRect(Display.screenLeft, Display.screenTop + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(secondText, Display.centerX, lineY + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
          g.drawLine(Display.screenLeft, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
        String thirdText = null;
        if (Display.statisticsSet == 0) {
          if (this.track != null) {
            thirdText = Strings.get(154);
          }
        } else if (Display.statisticsSet == 3) {
          thirdText = Strings.get(252);
        } else if (Display.statisticsSet == 6) {
          thirdText = Strings.get(253);
        } else if (Display.statisticsSet == 4) {
          thirdText = Strings.get(94);
        } else if (Display.statisticsSet == 5) {
          thirdText = Strings.get(356);
        } else if (Display.statisticsSet == 2) {
          thirdText = Strings.get(92);
        } else if (Display.statisticsSet == 1) {
          thirdText = Strings.get(246);
        } else if (Display.statisticsSet == 8) {
          thirdText = Strings.get(208);
        } else if (Display.statisticsSet == 7) {
          thirdText = Strings.get(231);
        } else if (Display.statisticsSet == 9) {
          thirdText = Strings.get(246);
        }
        // Third row: captions again keyed by statisticsSet, with values gated by statsValid except
        // for sets 9, 7, 8, 5 and 0.
        lineY += rowHeight;
        if (thirdText != null) {
          g.setFont(smallFont);
          g.setColor(16777215);
          g.drawString(thirdText, 1, lineY, Graphics.LEFT | Graphics.BOTTOM);
          thirdText = null;
        }
        if (Display.statisticsSet == 9) {
          thirdText = Defaults.formatDuration(SyncClient.totalMillis);
        } else if (Display.statisticsSet == 7) {
          thirdText = String.valueOf(Runtime.getRuntime().freeMemory() / 1024L) + " kb";
        } else if (Display.statisticsSet == 8) {
          if (Settings.showSpeed) {
            thirdText = Strings.get(176);
          } else {
            thirdText = Strings.get(177);
          }
        } else if (Display.statisticsSet == 5) {
          if (this.track != null) {
            thirdText = Defaults.formatAltitude(this.track.highestAltitude);
          }
        } else if (Display.statisticsSet == 0) {
          if (this.track != null) {
            thirdText = Defaults.formatSpeed(this.track.averageSpeed());
          }
        } else if (!Event.statsValid) {
          thirdText = Defaults.noValueText;
        } else if (Display.statisticsSet == 3) {
          thirdText = Defaults.formatValue(Event.distanceLeg) + ' ' + Strings.get(249);
        } else if (Display.statisticsSet == 6) {
          if (Settings.unitSystem == 0) {
            thirdText = Defaults.formatValue(Event.sinkRateMax) + ' ' + Strings.get(244);
          } else {
            thirdText = String.valueOf((int) (Event.sinkRateMax * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
          }
        } else if (Display.statisticsSet == 4) {
          thirdText = Defaults.formatAltitude(Event.altitudeMax);
        } else if (Display.statisticsSet == 2) {
          thirdText = Defaults.formatSpeed(Event.speedAverage);
        } else if (Display.statisticsSet == 1) {
          thirdText = Defaults.formatDuration(Settings.odometerTime);
        }
        if (thirdText != null) {
          g.setColor(5263440);
          g.fillRect(Display.screenLeft, Display.screenTop + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(thirdText, Display.centerX, lineY + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
          g.drawLine(Display.screenLeft, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
        String bottomText = null;
        if (Display.statisticsSet == 9) {
          bottomText = Strings.get(154);
        } else if (Display.statisticsSet == 0) {
          if (this.track != null) {
            bottomText = Strings.get(152);
          }
        } else if (Display.statisticsSet == 2) {
          bottomText = Strings.get(154);
        } else if (Display.statisticsSet == 7) {
          bottomText = Strings.get(293);
        } else if (Display.statisticsSet == 8) {
          if (this.track != null) {
            bottomText = Strings.get(302);
          }
        }
        // Fourth row: only sets 9, 0, 2, 7 and 8 have content.
        lineY += rowHeight;
        if (bottomText != null) {
          g.setFont(smallFont);
          g.setColor(16777215);
          g.drawString(bottomText, 1, lineY, Graphics.LEFT | Graphics.BOTTOM);
          bottomText = null;
        }
        // bytesTransferred * 3.6 / elapsedMillis converts bytes per millisecond to millions of
        // bytes per hour (3,600,000 ms over 1,000,000 bytes). It is shown only once elapsedMillis
        // exceeds 5000; 500,000 bytes over 100,000 ms gives 18.0.
        if (Display.statisticsSet == 9) {
          if (SyncClient.totalMillis > 5000L) {
            bottomText = Defaults.formatValue(AppMain.bytesTransferred * 3.6 / SyncClient.totalMillis) + " Mb/hour";
          }
        } else if (Display.statisticsSet == 7) {
          bottomText = String.valueOf(Thread.activeCount());
        } else if (Display.statisticsSet == 0) {
          if (this.track != null) {
            bottomText = String.valueOf(this.track.points.size());
          }
        } else if (Display.statisticsSet == 8) {
          // receivedKilobytes is shown only when both track and gpsSession exist.
          if (this.track != null && this.gpsSession != null) {
            bottomText = Defaults.formatValue(this.gpsSession.receivedKilobytes);
          }
        } else if (!Event.statsValid) {
          bottomText = Defaults.noValueText;
        } else if (Display.statisticsSet == 2) {
          bottomText = Defaults.formatSpeed(Event.speedMovingAverage);
        }
        if (bottomText != null) {
          g.setColor(5263440);
          g.fillRect(Display.screenLeft, Display.screenTop + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(bottomText, Display.centerX, lineY + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
          g.drawLine(Display.screenLeft, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
      } else if (Display.page == 4) {
        // Page 4 stacks five centred rows from rowOffset: latitude and longitude, then three rows
        // chosen by coordinatesMode. coordinatesModeIndex picks the header underline slot.
        g.setColor(32768);
        g.fillRoundRect(Display.screenLeft, Display.screenTop, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(151), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        g.setColor(16777215);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.coordinatesModeIndex / Display.coordinatesModes.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.coordinatesModeIndex + 1) / Display.coordinatesModes.length, lineHeight);
        // rowOffset centres five lines below screenTop and adds half a line. With 320 px, screenTop 0
        // and lineHeight 16 it is (320-80)/2 + 8 = 128.
        final int rowOffset = (Display.screenHeight - Display.screenTop - lineHeight * 5) / 2 + lineHeight / 2;
        String upperText = Defaults.formatLatitude(Event.latitude, Event.longitude, Event.altitude);
        String lowerText = Defaults.formatLongitude(Event.latitude, Event.longitude, Event.altitude);
        g.setColor(5263440);
        g.fillRect(Display.screenLeft, Display.screenTop + rowOffset, Display.screenWidth, lineHeight);
        g.setColor(16777215);
        g.drawString(upperText, Display.centerX, Display.screenTop + rowOffset, Graphics.HCENTER | Graphics.TOP);
        g.drawString(lowerText, Display.centerX, Display.screenTop + lineHeight + rowOffset, Graphics.HCENTER | Graphics.TOP);
        if (Display.coordinatesMode == 0) {
          upperText = Defaults.formatAltitude(Event.altitude);
        } else if (Display.coordinatesMode == 1) {
          // Each sensor axis gets 1.0E-4 added before formatAxis, with its Defaults axis prefix.
          upperText = Defaults.xAxis + Defaults.formatAxis(Event.sensorX + 1.0E-4f);
        } else if (Display.coordinatesMode == 2) {
          upperText = Defaults.formatTime(System.currentTimeMillis());
        }
        g.setColor(80);
        g.fillRect(Display.screenLeft, Display.screenTop + lineHeight + lineHeight + rowOffset, Display.screenWidth, lineHeight);
        g.setColor(16777215);
        g.drawString(upperText, Display.centerX, Display.screenTop + lineHeight + lineHeight + rowOffset, Graphics.HCENTER | Graphics.TOP);
        if (Display.coordinatesMode == 0) {
          upperText = Defaults.formatSpeed(Event.speed);
          if (this.gpsSession != null) {
            // Without a gpsSession the status row falls back to Event.statusLabel.
            lowerText = this.gpsSession.getStatusText();
          } else {
            lowerText = Event.statusLabel;
          }
        } else if (Display.coordinatesMode == 1) {
          upperText = Defaults.yAxis + Defaults.formatAxis(Event.sensorY + 1.0E-4f);
          lowerText = Defaults.zAxis + Defaults.formatAxis(Event.sensorZ + 1.0E-4f);
        } else if (Display.coordinatesMode == 2) {
          if (this.gpsSession != null) {
            upperText = this.gpsSession.getTimeText();
          } else {
            upperText = Defaults.noValueText;
          }
          if (this.gpsSession != null) {
            lowerText = this.gpsSession.getStatusText();
          } else {
            lowerText = Event.statusLabel;
          }
        }
        g.drawString(upperText, Display.centerX, Display.screenTop + lineHeight + lineHeight + lineHeight + rowOffset, Graphics.HCENTER | Graphics.TOP);
        g.setColor(5242880);
        g.fillRect(Display.screenLeft, Display.screenTop + lineHeight + lineHeight + lineHeight + lineHeight + rowOffset, Display.screenWidth, lineHeight);
        g.setColor(16777215);
        g.drawString(lowerText, Display.centerX, Display.screenTop + lineHeight + lineHeight + lineHeight + lineHeight + rowOffset, Graphics.HCENTER | Graphics.TOP);
      } else if (Display.page == 3) {
        // Page 3: the title depends on trackView (1 and 3 share one), and drawTrackView draws
        // everything below the header.
        g.setColor(32768);
        g.fillRoundRect(Display.screenLeft, Display.screenTop, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        if (Display.trackView == 1 || Display.trackView == 3) {
          g.drawString(Strings.get(96), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        } else {
          g.drawString(Strings.get(255), Display.centerX, Display.screenTop, Graphics.HCENTER | Graphics.TOP);
        }
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.trackViewIndex / Display.trackViews.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.trackViewIndex + 1) / Display.trackViews.length, lineHeight);
        drawTrackView(g, headerHeight);
      } else {
        // This branch serves page 1 (map) and page 2 (compass rose). Both share the ring,
        // position, target and readout code that follows.
        if (Display.page == 1) {
          // Settings.getOption(1) picks the map background: 0 nothing, 1 a square grid, any
          // other value rings. updateDistance sizes one spacing from a third of the drawable width
          // at the centre latitude.
          if (Settings.getOption((byte) 1) != 0) {
            updateDistance(Display.centerLatitude, this.zoomLevel, (Display.screenWidth - Display.screenLeft) / 3);
            // Grid lines sit halfCell either side of the centre, so the centre falls in the middle
            // of a cell. Eight lines per direction are drawn, first as a shadow 1 px down-right,
            // then in the lighter colour on top.
            final int halfCell = this.distanceScale / 2;
            g.setColor(3158064);
            if (Settings.getOption((byte) 1) == 1) {
              for (int row = 0; row < 8; ++row) {
                g.drawLine(Display.centerX - halfCell - row * this.distanceScale + 1, Display.screenTop + 1, Display.centerX - halfCell - row * this.distanceScale + 1, Display.screenHeight + 1);
                g.drawLine(Display.centerX + halfCell + row * this.distanceScale + 1, Display.screenTop + 1, Display.centerX + halfCell + row * this.distanceScale + 1, Display.screenHeight + 1);
                g.drawLine(Display.screenLeft + 1, Display.centerY - halfCell - row * this.distanceScale + 1, Display.screenWidth + 1, Display.centerY - halfCell - row * this.distanceScale + 1);
                g.drawLine(Display.screenLeft + 1, Display.centerY + halfCell + row * this.distanceScale + 1, Display.screenWidth + 1, Display.centerY + halfCell + row * this.distanceScale + 1);
              }
            } else {
              // Rings are centred on the GPS position (the screen centre when there is none): 12
              // of them, distanceScale apart, the first with zero size.
              for (int ring = 0; ring < 12; ++ring) {
                g.drawArc(gpsScreenX - ring * this.distanceScale - 1, gpsScreenY - ring * this.distanceScale - 1, this.distanceScale * ring * 2 + 2, this.distanceScale * ring * 2 + 2, 0, 360);
              }
            }
            g.setColor(13684944);
            if (Settings.getOption((byte) 1) == 1) {
              for (int row = 0; row < 8; ++row) {
                g.drawLine(Display.centerX - halfCell - row * this.distanceScale, Display.screenTop, Display.centerX - halfCell - row * this.distanceScale, Display.screenHeight);
                g.drawLine(Display.centerX + halfCell + row * this.distanceScale, Display.screenTop, Display.centerX + halfCell + row * this.distanceScale, Display.screenHeight);
                g.drawLine(Display.screenLeft, Display.centerY - halfCell - row * this.distanceScale, Display.screenWidth, Display.centerY - halfCell - row * this.distanceScale);
                g.drawLine(Display.screenLeft, Display.centerY + halfCell + row * this.distanceScale, Display.screenWidth, Display.centerY + halfCell + row * this.distanceScale);
              }
            } else {
              for (int ring = 0; ring < 12; ++ring) {
                g.drawArc(gpsScreenX - ring * this.distanceScale, gpsScreenY - ring * this.distanceScale, this.distanceScale * ring * 2, this.distanceScale * ring * 2, 0, 360);
              }
            }
            final String scaleText = String.valueOf(this.distanceValue) + this.distanceUnit;
            // The scale label goes under the grid line just below the centre, or at the first
            // ring's radius (2 * halfCell, distanceScale) in ring mode.
            final int scaleY = (Settings.getOption((byte) 1) == 1) ? Display.centerY + halfCell : Display.centerY + halfCell + halfCell;
            this.drawText(g, scaleText, Display.centerX, scaleY, Graphics.HCENTER | Graphics.TOP);
          }
          // Layer order: track first, activeObject over it, then the radar and crosshair on
          // top. Both GeoCache objects draw around the screen centre and receive rotateMap.
          if (this.track != null) {
            this.track.draw(g, Display.centerX, Display.centerY, Display.rotateMap);
          }
          if (this.activeObject != null) {
            this.activeObject.draw(g, Display.centerX, Display.centerY, Display.rotateMap);
          }
          g.setFont(font);
          if (AppMain.current != null) {
            this.paintRadar(g);
          }
          // Crosshair unless layer 4 is enabled: a diagonal X while followGps is on, a plus in
          // another colour when the centre is free. Each arm has a light inner part from width/24
          // to width/12 and a dark extension beyond it.
          if (!Settings.isEnabled((byte) 4)) {
            if (Display.followGps) {
              g.setColor(13684944);
              final int innerLength = Display.screenWidth / 24;
              final int outerLength = Display.screenWidth / 12;
              g.drawLine(Display.centerX - innerLength, Display.centerY - innerLength, Display.centerX - outerLength, Display.centerY - outerLength);
              g.drawLine(Display.centerX + innerLength, Display.centerY + innerLength, Display.centerX + outerLength, Display.centerY + outerLength);
              g.drawLine(Display.centerX - innerLength, Display.centerY + innerLength, Display.centerX - outerLength, Display.centerY + outerLength);
              g.drawLine(Display.centerX + innerLength, Display.centerY - innerLength, Display.centerX + outerLength, Display.centerY - outerLength);
              g.setColor(2105376);
              g.drawLine(Display.centerX - outerLength, Display.centerY - outerLength, Display.centerX - innerLength - outerLength, Display.centerY - innerLength - outerLength);
              g.drawLine(Display.centerX + outerLength, Display.centerY + outerLength, Display.centerX + innerLength + outerLength, Display.centerY + innerLength + outerLength);
              g.drawLine(Display.centerX - outerLength, Display.centerY + outerLength, Display.centerX - innerLength - outerLength, Display.centerY + innerLength + outerLength);
              g.drawLine(Display.centerX + outerLength, Display.centerY - outerLength, Display.centerX + outerLength + innerLength, Display.centerY - innerLength - outerLength);
            } else {
              g.setColor(16777040);
              final int innerLength = Display.screenWidth / 24;
              final int outerLength = Display.screenWidth / 12;
              g.drawLine(Display.centerX, Display.centerY - innerLength, Display.centerX, Display.centerY - outerLength);
              g.drawLine(Display.centerX, Display.centerY + innerLength, Display.centerX, Display.centerY + outerLength);
              g.drawLine(Display.centerX - innerLength, Display.centerY, Display.centerX - outerLength, Display.centerY);
              g.drawLine(Display.centerX + innerLength, Display.centerY, Display.centerX + outerLength, Display.centerY);
              g.setColor(2105376);
              g.drawLine(Display.centerX, Display.centerY - outerLength, Display.centerX, Display.centerY - innerLength - outerLength);
              g.drawLine(Display.centerX, Display.centerY + outerLength, Display.centerX, Display.centerY + innerLength + outerLength);
              g.drawLine(Display.centerX - outerLength, Display.centerY, Display.centerX - innerLength - outerLength, Display.centerY);
              g.drawLine(Display.centerX + outerLength, Display.centerY, Display.centerX + innerLength + outerLength, Display.centerY);
            }
          }
          // Coordinates of the GPS position while following it, otherwise of the map centre with
          // altitude 0, drawn right-aligned on the bottom two lines.
          if (Settings.showCoordinates) {
            String latText;
            String lonText;
            if (gpsFixAvailable && Display.followGps) {
              latText = Defaults.formatLatitude(Event.latitude, Event.longitude, Event.altitude);
              lonText = Defaults.formatLongitude(Event.latitude, Event.longitude, Event.altitude);
            } else {
              latText = Defaults.formatLatitude(Display.centerLatitude, Display.centerLongitude, 0.0);
              lonText = Defaults.formatLongitude(Display.centerLatitude, Display.centerLongitude, 0.0);
            }
            this.drawText(g, latText, Display.screenWidth, Display.screenHeight - lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
            this.drawText(g, lonText, Display.screenWidth, Display.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
          }
          final Font savedFont = g.getFont();
          g.setFont(smallFont);
          // statusText starts after a gap the width of the north-west ring label, in the small
          // font; the previous font is put back afterwards.
          this.drawText(g, this.statusText, Display.screenLeft + g.getFont().stringWidth(Defaults.ringNorthWest), Display.screenTop, Graphics.LEFT | Graphics.TOP);
          g.setFont(savedFont);
          label = null;
          // deltaX and deltaY are shown right-aligned at mid-height: dX just above the centre
          // line and dY just below it.
          if (Settings.showLabels) {
            label = "dX = " + String.valueOf(Display.deltaX);
            final String dyText = "dY = " + String.valueOf(Display.deltaY);
            drawShadowedText(g, label, Display.screenWidth - 1, Display.centerY, 16711680, Graphics.RIGHT | Graphics.BOTTOM, 16777215);
            drawShadowedText(g, dyText, Display.screenWidth - 1, Display.centerY, 16711680, Graphics.RIGHT | Graphics.TOP, 16777215);
          }
        }
        // The compass ring is drawn for page 2, and over the map when compassShown. The diameter is
        // width/1.29 in portrait or (height - 20)/1.29 otherwise; 240 px wide gives 186, radius 93
        // and tick 15.
        if (Display.page == 2 || this.compassShown) {
          int ringDiameter;
          if (Display.screenWidth - Display.screenLeft + 15 < Display.screenHeight - Display.screenTop) {
            ringDiameter = (int) ((Display.screenWidth - Display.screenLeft) / 1.29);
          } else {
            ringDiameter = (int) ((Display.screenHeight - Display.screenTop - 20) / 1.29);
          }
          int ringRadius = ringDiameter / 2;
          int tickLength = ringDiameter / 12;
          // Only page 2 gets the shaded disc of three concentric fills and a fixed triangle
          // pointing up.
          if (Display.page == 2) {
            g.setColor(5263440);
            g.fillArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter + 1, ringDiameter + 1, 0, 360);
            g.setColor(4210752);
            g.fillArc(Display.centerX - ringRadius + tickLength, Display.centerY - ringRadius + tickLength, ringDiameter + 1 - tickLength - tickLength, ringDiameter + 1 - tickLength - tickLength, 0, 360);
            g.setColor(3158064);
            g.fillArc(Display.centerX - ringRadius + tickLength + tickLength / 2, Display.centerY - ringRadius + tickLength + tickLength / 2, ringDiameter + 1 - tickLength - tickLength - tickLength, ringDiameter + 1 - tickLength - tickLength - tickLength, 0, 360);
            g.setColor(40960);
            g.fillTriangle(Display.centerX - tickLength, Display.centerY + ringRadius + 2, Display.centerX + tickLength, Display.centerY + ringRadius + 2, Display.centerX, Display.centerY - ringRadius + tickLength + tickLength);
          }
          // The target arrow sits on the ring edge at bearingTo minus the heading, clockwise from
          // screen up. Its tip points back toward the centre. tickLength is raised by 1 only for
          // this triangle.
          if (this.activeObject != null && gpsFixAvailable) {
            double targetAngle;
            // Page 1 not following the GPS position measures the bearing from the map centre;
            // every other case measures it from the position.
            if (Display.page == 1 & !Display.followGps) {
              targetAngle = -Display.headingRad + this.activeObject.bearingTo(Display.centerLatitude, Display.centerLongitude) - Math.PI / 2;
            } else {
              targetAngle = -Display.headingRad + this.activeObject.bearingTo(Event.latitude, Event.longitude) - Math.PI / 2;
            }
            final double backAngle = targetAngle + Math.PI;
            final double leftAngle = backAngle + Math.PI / 2;
            final double rightAngle = backAngle - Math.PI / 2;
            final int arrowX = (int) (Display.centerX + ringRadius * Math.cos(targetAngle) + 1.0);
            final int arrowY = (int) (Display.centerY + ringRadius * Math.sin(targetAngle) + 2.0);
            g.setColor(2162448);
            ++tickLength;
            g.fillTriangle((int) (arrowX + 2 * tickLength * Math.cos(backAngle) + 1.0), (int) (arrowY + 2 * tickLength * Math.sin(backAngle) + 1.0), (int) (arrowX + tickLength * Math.cos(leftAngle) + 1.0), (int) (arrowY + tickLength * Math.sin(leftAngle) + 1.0), (int) (arrowX + tickLength * Math.cos(rightAngle) + 1.0), (int) (arrowY + tickLength * Math.sin(rightAngle) + 1.0));
            --tickLength;
            // When Event reports a compass, a second arrow uses compassHeading in place of the GPS
            // heading; it is never drawn on the map page.
            if (Event.compassAvailable && Display.page != 1) {
              final double compassAngle = -Event.compassHeading + this.activeObject.bearingTo(Event.latitude, Event.longitude) - Math.PI / 2;
              final double compassBack = compassAngle + Math.PI;
              final double compassLeft = compassBack + Math.PI / 2;
              final double compassRight = compassBack - Math.PI / 2;
              final int compassX = (int) (Display.centerX + ringRadius * Math.cos(compassAngle) + 1.0);
              final int compassY = (int) (Display.centerY + ringRadius * Math.sin(compassAngle) + 2.0);
              g.setColor(12632096);
              g.fillTriangle((int) (compassX + 2 * tickLength * Math.cos(compassBack) + 1.0), (int) (compassY + 2 * tickLength * Math.sin(compassBack) + 1.0), (int) (compassX + tickLength * Math.cos(compassLeft) + 1.0), (int) (compassY + tickLength * Math.sin(compassLeft) + 1.0), (int) (compassX + tickLength * Math.cos(compassRight) + 1.0), (int) (compassY + tickLength * Math.sin(compassRight) + 1.0));
            }
          }
          // ringAngle puts tick 0 at north for the current heading; both tick loops below start
          // from it.
          double ringAngle = -Display.headingRad - Math.PI / 2;
          // On the map, a copy in Settings.shadowColor shifted 1 px down-right is drawn first, so
          // the textColor copy drawn next lands on top of it.
          if (this.compassShown && Display.page == 1) {
            g.setColor(Settings.shadowColor);
            g.drawArc(Display.centerX - ringRadius + 1, Display.centerY - ringRadius + 1, ringDiameter + 1, ringDiameter + 1, 0, 360);
            g.drawArc(Display.centerX - ringRadius + 1 + 1, Display.centerY - ringRadius + 1 + 1, ringDiameter - 1, ringDiameter - 1, 0, 360);
            g.drawArc(Display.centerX - ringRadius + 1, Display.centerY - ringRadius + 1, ringDiameter, ringDiameter, 0, 360);
            g.drawArc(Display.centerX - ringRadius + 1 + 1, Display.centerY - ringRadius + 1 + 1, ringDiameter, ringDiameter, 0, 360);
            g.drawArc(Display.centerX - ringRadius + 1, Display.centerY - ringRadius + 1 + 1, ringDiameter, ringDiameter, 0, 360);
            g.drawArc(Display.centerX - ringRadius + 1 + 1, Display.centerY - ringRadius + 1, ringDiameter, ringDiameter, 0, 360);
            // Rings wider than 150 px get five more arcs for a heavier outline.
            if (ringDiameter > 150) {
              g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter + 2, ringDiameter + 2, 0, 360);
              g.drawArc(Display.centerX - ringRadius - 1, Display.centerY - ringRadius - 1, ringDiameter + 2, ringDiameter + 2, 0, 360);
              g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter + 2, ringDiameter + 2, 0, 360);
              g.drawArc(Display.centerX - ringRadius - 1, Display.centerY - ringRadius, ringDiameter + 2, ringDiameter + 2, 0, 360);
              g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius - 1, ringDiameter + 2, ringDiameter + 2, 0, 360);
            }
            // Ticks every 15 degrees: 45-degree positions get 1.5 tick lengths and other
            // non-cardinal positions one. Cardinal positions 0, 6, 12 and 18 get no tick line; the
            // pointer triangles drawn later mark them.
            for (int t = 0; t < 24; ++t) {
              if (t != 3 && t != 9 && t != 15 && t != 21) {
                if (t != 0 && t != 6 && t != 12 && t != 18) {
                  g.drawLine((int) (Display.centerX + ringRadius * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0 + 1.0), (int) (1 + Display.centerY + ringRadius * Math.sin(ringAngle + t * 0.26179938779914946) + 1.0), (int) (Display.centerX + (ringRadius - tickLength) * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0 + 1.0), (int) (1 + Display.centerY + (ringRadius - tickLength) * Math.sin(ringAngle + t * 0.26179938779914946) + 1.0));
                }
              } else {
                g.drawLine((int) (Display.centerX + ringRadius * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0 + 1.0), (int) (1 + Display.centerY + ringRadius * Math.sin(ringAngle + t * 0.26179938779914946) + 1.0), (int) (Display.centerX + (ringRadius - tickLength * 1.5) * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0 + 1.0), (int) (1 + Display.centerY + (ringRadius - tickLength * 1.5) * Math.sin(ringAngle + t * 0.26179938779914946) + 1.0));
              }
            }
          }
          // Main ring colour: white on page 2, Settings.textColor on the map.
          if (Display.page == 2) {
            g.setColor(16777215);
          } else {
            g.setColor(Settings.textColor);
          }
          g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter + 1, ringDiameter + 1, 0, 360);
          g.drawArc(Display.centerX - ringRadius + 1, Display.centerY - ringRadius + 1, ringDiameter - 1, ringDiameter - 1, 0, 360);
          g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter, ringDiameter, 0, 360);
          g.drawArc(Display.centerX - ringRadius + 1, Display.centerY - ringRadius + 1, ringDiameter, ringDiameter, 0, 360);
          g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius + 1, ringDiameter, ringDiameter, 0, 360);
          g.drawArc(Display.centerX - ringRadius + 1, Display.centerY - ringRadius, ringDiameter, ringDiameter, 0, 360);
          if (ringDiameter > 150) {
            g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter + 2, ringDiameter + 2, 0, 360);
            g.drawArc(Display.centerX - ringRadius - 1, Display.centerY - ringRadius - 1, ringDiameter + 2, ringDiameter + 2, 0, 360);
            g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius, ringDiameter + 2, ringDiameter + 2, 0, 360);
            g.drawArc(Display.centerX - ringRadius - 1, Display.centerY - ringRadius, ringDiameter + 2, ringDiameter + 2, 0, 360);
            g.drawArc(Display.centerX - ringRadius, Display.centerY - ringRadius - 1, ringDiameter + 2, ringDiameter + 2, 0, 360);
          }
          for (int t = 0; t < 24; ++t) {
            if (t != 3 && t != 9 && t != 15 && t != 21) {
              if (t != 0 && t != 6 && t != 12 && t != 18) {
                g.drawLine((int) (Display.centerX + ringRadius * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0), (int) (1 + Display.centerY + ringRadius * Math.sin(ringAngle + t * 0.26179938779914946)), (int) (Display.centerX + (ringRadius - tickLength) * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0), (int) (1 + Display.centerY + (ringRadius - tickLength) * Math.sin(ringAngle + t * 0.26179938779914946)));
              }
            } else {
              g.drawLine((int) (Display.centerX + ringRadius * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0), (int) (1 + Display.centerY + ringRadius * Math.sin(ringAngle + t * 0.26179938779914946)), (int) (Display.centerX + (ringRadius - tickLength * 1.5) * Math.cos(ringAngle + t * 0.26179938779914946) + 1.0), (int) (1 + Display.centerY + (ringRadius - tickLength * 1.5) * Math.sin(ringAngle + t * 0.26179938779914946)));
            }
          }
          if (this.compassShown && Display.page == 1) {
            g.setColor(Settings.shadowColor);
            ++ringRadius;
            // Four passes start at north and turn 90 degrees each. Each draws a pointer triangle
            // inside the ring, the cardinal letter one tick outside, then the intercardinal letter
            // 45 degrees further. side 4 gives N and NE, 3 E and SE, 2 S and SW, 1 W and NW.
            for (int side = 4; side > 0; --side) {
              final double plusAngle = ringAngle + Math.PI / 2;
              final double minusAngle = ringAngle - Math.PI / 2;
              g.fillTriangle((int) (Display.centerX + (ringRadius - tickLength) * Math.cos(ringAngle) + 1.5), (int) (Display.centerY + (ringRadius - tickLength) * Math.sin(ringAngle) + 1.5), (int) (Display.centerX + ringRadius * Math.cos(ringAngle) + 5.0 * Math.cos(plusAngle) + 1.5), (int) (Display.centerY + ringRadius * Math.sin(ringAngle) + 5.0 * Math.sin(plusAngle) + 1.5), (int) (Display.centerX + ringRadius * Math.cos(ringAngle) + 5.0 * Math.cos(minusAngle) + 1.5), (int) (Display.centerY + ringRadius * Math.sin(ringAngle) + 5.0 * Math.sin(minusAngle) + 1.5));
              if (side == 4) {
                label = Defaults.ringNorth;
              }
              if (side == 3) {
                label = Defaults.ringEast;
              }
              if (side == 2) {
                label = Defaults.ringSouth;
              }
              if (side == 1) {
                label = Defaults.ringWest;
              }
              g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(ringAngle) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(ringAngle) - lineHeight / 2 + 1.5), Graphics.HCENTER | Graphics.TOP);
              final double diagonal = ringAngle + Math.PI / 4;
              if (side == 4) {
                label = Defaults.ringNorthEast;
              }
              if (side == 3) {
                label = Defaults.ringSouthEast;
              }
              if (side == 2) {
                label = Defaults.ringSouthWest;
              }
              if (side == 1) {
                label = Defaults.ringNorthWest;
              }
              g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(diagonal) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(diagonal) - lineHeight / 2 + 1.5), Graphics.HCENTER | Graphics.TOP);
              ringAngle = diagonal + Math.PI / 4;
            }
          }
          // The main labels start from the same north angle again, because the shadow pass above
          // advanced ringAngle.
          double labelAngle = -Display.headingRad - Math.PI / 2;
          if (Display.page == 2) {
            g.setColor(16777215);
          } else {
            g.setColor(Settings.textColor);
          }
          // ringRadius grows by 1 for the labels. With the shadow pass's own increment, the two
          // decrements after the loop leave it one below its start on page 2, and unchanged on the
          // map with compassShown.
          ++ringRadius;
          for (int side = 4; side > 0; --side) {
            final double plusAngle = labelAngle + Math.PI / 2;
            final double minusAngle = labelAngle - Math.PI / 2;
            g.fillTriangle((int) (Display.centerX + (ringRadius - tickLength) * Math.cos(labelAngle) + 1.5), (int) (Display.centerY + (ringRadius - tickLength) * Math.sin(labelAngle) + 1.5), (int) (Display.centerX + ringRadius * Math.cos(labelAngle) + 5.0 * Math.cos(plusAngle) + 1.5), (int) (Display.centerY + ringRadius * Math.sin(labelAngle) + 5.0 * Math.sin(plusAngle) + 1.5), (int) (Display.centerX + ringRadius * Math.cos(labelAngle) + 5.0 * Math.cos(minusAngle) + 1.5), (int) (Display.centerY + ringRadius * Math.sin(labelAngle) + 5.0 * Math.sin(minusAngle) + 1.5));
            if (side == 4) {
              label = Defaults.ringNorth;
            }
            if (side == 3) {
              label = Defaults.ringEast;
            }
            if (side == 2) {
              label = Defaults.ringSouth;
            }
            if (side == 1) {
              label = Defaults.ringWest;
            }
            g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(labelAngle) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(labelAngle) - lineHeight / 2 + 1.5), Graphics.HCENTER | Graphics.TOP);
            final double diagonal = labelAngle + Math.PI / 4;
            if (side == 4) {
              label = Defaults.ringNorthEast;
            }
            if (side == 3) {
              label = Defaults.ringSouthEast;
            }
            if (side == 2) {
              label = Defaults.ringSouthWest;
            }
            if (side == 1) {
              label = Defaults.ringNorthWest;
            }
            g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(diagonal) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(diagonal) - lineHeight / 2 + 1.5), Graphics.HCENTER | Graphics.TOP);
            labelAngle = diagonal + Math.PI / 4;
          }
          --ringRadius;
          --ringRadius;
          if (Display.page == 2) {
            // Page 2 needle: north and south halves reach the ring radius less one tick, 3 px and
            // a third of a tick, over a base extending tickLength each side.
            final int needleLength = ringRadius - tickLength - 3 - tickLength / 3;
            final double northAngle = -Display.headingRad - Math.PI / 2;
            final double southAngle = northAngle + Math.PI;
            final double leftSide = northAngle + Math.PI / 2;
            final double rightSide = northAngle - Math.PI / 2;
            // Both halves use muted colours unless speed is above 3; unitSystem 2 swaps the
            // colours of the north and south halves.
            if (Event.speed > 3.0f) {
              if (Settings.unitSystem == 2) {
                g.setColor(16711680);
              } else {
                g.setColor(255);
              }
            } else {
              g.setColor(4605510);
            }
            g.fillTriangle((int) (Display.centerX + needleLength * Math.cos(northAngle) + 0.5), (int) (Display.centerY + needleLength * Math.sin(northAngle) + 0.5), (int) (Display.centerX + tickLength * Math.cos(leftSide) + 0.5), (int) (Display.centerY + tickLength * Math.sin(leftSide) + 0.5), (int) (Display.centerX + tickLength * Math.cos(rightSide) + 0.5), (int) (Display.centerY + tickLength * Math.sin(rightSide) + 0.5));
            if (Event.speed > 3.0f) {
              if (Settings.unitSystem == 2) {
                g.setColor(255);
              } else {
                g.setColor(16711680);
              }
            } else {
              g.setColor(8487297);
            }
            g.fillTriangle((int) (Display.centerX + needleLength * Math.cos(southAngle) + 0.5), (int) (Display.centerY + needleLength * Math.sin(southAngle) + 0.5), (int) (Display.centerX + tickLength * Math.cos(leftSide) + 0.5), (int) (Display.centerY + tickLength * Math.sin(leftSide) + 0.5), (int) (Display.centerX + tickLength * Math.cos(rightSide) + 0.5), (int) (Display.centerY + tickLength * Math.sin(rightSide) + 0.5));
            // With a compass, a second needle two thirds as long and half as wide follows
            // Event.compassHeading.
            if (Event.compassAvailable) {
              final double compassNorth = -Event.compassHeading - Math.PI / 2;
              final double compassSouth = compassNorth + Math.PI;
              final double compassLeft = compassNorth + Math.PI / 2;
              final double compassRight = compassNorth - Math.PI / 2;
              final int halfWidth = tickLength / 2;
              final int compassLength = needleLength * 2 / 3;
              g.setColor(3162367);
              g.fillTriangle((int) (Display.centerX + compassLength * Math.cos(compassNorth) + 0.5), (int) (Display.centerY + compassLength * Math.sin(compassNorth) + 0.5), (int) (Display.centerX + halfWidth * Math.cos(compassLeft) + 0.5), (int) (Display.centerY + halfWidth * Math.sin(compassLeft) + 0.5), (int) (Display.centerX + halfWidth * Math.cos(compassRight) + 0.5), (int) (Display.centerY + halfWidth * Math.sin(compassRight) + 0.5));
              g.setColor(16728112);
              g.fillTriangle((int) (Display.centerX + compassLength * Math.cos(compassSouth) + 0.5), (int) (Display.centerY + compassLength * Math.sin(compassSouth) + 0.5), (int) (Display.centerX + halfWidth * Math.cos(compassLeft) + 0.5), (int) (Display.centerY + halfWidth * Math.sin(compassLeft) + 0.5), (int) (Display.centerX + halfWidth * Math.cos(compassRight) + 0.5), (int) (Display.centerY + halfWidth * Math.sin(compassRight) + 0.5));
            }
          }
        }
        // The position marker and speed readouts need a GPS position; the marker itself is drawn
        // only on the map page.
        if (gpsFixAvailable) {
          if (Display.page == 1) {
            // The arrow points straight up when rotateMap, otherwise along the course. The first
            // branch uses headingDeg directly because headingRad is 0 in that case; the last uses
            // headingRad, which then equals headingDeg in radians.
            double markerAngle;
            if (this.compassShown && !Display.rotateMap) {
              markerAngle = 0.017453292519943295 * Display.headingDeg - Math.PI / 2;
            } else if (Display.rotateMap) {
              markerAngle = -Math.PI / 2;
            } else {
              markerAngle = Display.headingRad - Math.PI / 2;
            }
            final double leftAngle = markerAngle + 2.0943951023931957;
            final double rightAngle = markerAngle - 2.0943951023931957;
            // Marker size comes from markerSize(speed - 2). tipLength is twice its result
            // and baseLength is 6 + (tipLength - 6)/6, so a result of 9 gives a tip 18 px out and
            // a base 8 px out.
            final int markerRadius = markerSize((int) Event.speed - 2);
            final int tipLength = markerRadius + markerRadius;
            final int baseLength = 6 + (tipLength - 6) / 6;
            // Layer 6 switches the marker fills to outlines.
            final boolean outlineOnly = Settings.isEnabled((byte) 6);
            // Above speed 2 the marker is a triangle: black shadow 1 px down-right, coloured body,
            // black outline. At or below it, the marker is a disc baseLength + 4 across. The body
            // colour differs between following (followGps) and free mode.
            if (Event.speed > 2.0f) {
              g.setColor(0);
              if (outlineOnly) {
                drawTriangle(g,
                    (int) (1 + gpsScreenX + tipLength * Math.cos(markerAngle)),
                    (int) (1 + gpsScreenY + tipLength * Math.sin(markerAngle)),
                    (int) (1 + gpsScreenX + baseLength * Math.cos(leftAngle)),
                    (int) (1 + gpsScreenY + baseLength * Math.sin(leftAngle)),
                    (int) (1 + gpsScreenX + baseLength * Math.cos(rightAngle)),
                    (int) (1 + gpsScreenY + baseLength * Math.sin(rightAngle)));
              } else {
                g.fillTriangle((int) (1 + gpsScreenX + tipLength * Math.cos(markerAngle)), (int) (1 + gpsScreenY + tipLength * Math.sin(markerAngle)), (int) (1 + gpsScreenX + baseLength * Math.cos(leftAngle)), (int) (1 + gpsScreenY + baseLength * Math.sin(leftAngle)), (int) (1 + gpsScreenX + baseLength * Math.cos(rightAngle)), (int) (1 + gpsScreenY + baseLength * Math.sin(rightAngle)));
              }
              if (Display.followGps) {
                g.setColor(2162448);
              } else {
                g.setColor(16776976);
              }
              if (outlineOnly) {
                drawTriangle(g,
                    (int) (gpsScreenX + tipLength * Math.cos(markerAngle)),
                    (int) (gpsScreenY + tipLength * Math.sin(markerAngle)),
                    (int) (gpsScreenX + baseLength * Math.cos(leftAngle)),
                    (int) (gpsScreenY + baseLength * Math.sin(leftAngle)),
                    (int) (gpsScreenX + baseLength * Math.cos(rightAngle)),
                    (int) (gpsScreenY + baseLength * Math.sin(rightAngle)));
              } else {
                g.fillTriangle((int) (gpsScreenX + tipLength * Math.cos(markerAngle)), (int) (gpsScreenY + tipLength * Math.sin(markerAngle)), (int) (gpsScreenX + baseLength * Math.cos(leftAngle)), (int) (gpsScreenY + baseLength * Math.sin(leftAngle)), (int) (gpsScreenX + baseLength * Math.cos(rightAngle)), (int) (gpsScreenY + baseLength * Math.sin(rightAngle)));
              }
              g.setColor(0);
              drawTriangle(g,
                  (int) (gpsScreenX + tipLength * Math.cos(markerAngle)),
                  (int) (gpsScreenY + tipLength * Math.sin(markerAngle)),
                  (int) (gpsScreenX + baseLength * Math.cos(leftAngle)),
                  (int) (gpsScreenY + baseLength * Math.sin(leftAngle)),
                  (int) (gpsScreenX + baseLength * Math.cos(rightAngle)),
                  (int) (gpsScreenY + baseLength * Math.sin(rightAngle)));
            } else {
              g.setColor(0);
              if (outlineOnly) {
                g.drawArc(gpsScreenX - baseLength / 2 + 1 - 2, gpsScreenY - baseLength / 2 + 1 - 2, baseLength + 4, baseLength + 4, 0, 360);
              } else {
                g.fillArc(gpsScreenX - baseLength / 2 + 1 - 2, gpsScreenY - baseLength / 2 + 1 - 2, baseLength + 4, baseLength + 4, 0, 360);
              }
              if (Display.followGps) {
                g.setColor(2162448);
              } else {
                g.setColor(16776976);
              }
              if (outlineOnly) {
                g.drawArc(gpsScreenX - baseLength / 2 - 2, gpsScreenY - baseLength / 2 - 2, baseLength + 4, baseLength + 4, 0, 360);
              } else {
                g.fillArc(gpsScreenX - baseLength / 2 - 2, gpsScreenY - baseLength / 2 - 2, baseLength + 4, baseLength + 4, 0, 360);
              }
            }
            // A red dot baseLength across marks the exact position in both shapes.
            g.setColor(16711680);
            g.fillArc(gpsScreenX - baseLength / 2, gpsScreenY - baseLength / 2, baseLength, baseLength, 0, 360);
          }
          if (Display.page == 1 || Display.page == 2) {
            final String speedText = Defaults.formatSpeed(Event.speed);
            String infoText;
            // isBlinkOn chooses whether the second readout shows the heading in degrees or the
            // altitude.
            if (isBlinkOn()) {
              infoText = String.valueOf(Event.headingDegrees) + '\u00b0';
            } else {
              infoText = Defaults.formatAltitude(Event.altitude);
            }
            // The map draws its readouts with drawText in the bottom-left corner; page 2 draws
            // plain white text in the two bottom corners.
            if (Display.page == 1) {
              this.drawText(g, speedText, 1, Display.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
              this.drawText(g, infoText, 2, Display.screenHeight - lineHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
              g.setColor(16777215);
              g.drawString(speedText, 1, Display.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
              g.drawString(infoText, Display.screenWidth - 1, Display.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
            }
          }
        }
        // Target name, distance and arrow need an activeObject with a target, page 1 or 2, and no
        // locked tracker.
        if (this.activeObject != null && this.activeObject.getTarget() != null && (AppMain.current == null || !AppMain.current.locked) && (Display.page == 1 || Display.page == 2)) {
          double distance;
          // Distance is measured from the GPS position when one exists and either page 2 is shown
          // or the map follows it; otherwise from the map centre.
          if (gpsFixAvailable && (Display.page == 2 || Display.followGps)) {
            distance = this.activeObject.distanceTo(Event.latitude, Event.longitude);
          } else {
            distance = this.activeObject.distanceTo(Display.centerLatitude, Display.centerLongitude);
          }
          String distanceText;
          // On the map, a route with further legs adds totalDistance(distance) in brackets after
          // the distance to the current target.
          if (this.activeObject.type == 1 && Display.page == 1 && this.activeObject.getTarget() != this.activeObject.getNextTarget()) {
            distanceText = Defaults.formatDistance(distance) + " (" + Defaults.formatDistance(this.activeObject.totalDistance(distance)) + ")";
          } else {
            distanceText = Defaults.formatDistance(distance);
          }
          // fitText cuts the name to the full width here.
          final String targetName = fitText(this.activeObject.getTarget().getName(), Display.screenWidth, g);
          if (Display.page == 1) {
            this.drawText(g, targetName, Display.screenLeft, Display.screenTop + lineHeight, Graphics.LEFT | Graphics.TOP);
            this.drawText(g, distanceText, Display.screenLeft, Display.screenTop + lineHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
          } else {
            g.setColor(16777215);
            g.drawString(targetName, Display.screenWidth, Display.screenTop, Graphics.RIGHT | Graphics.TOP);
            g.drawString(distanceText, Display.screenLeft + g.getFont().stringWidth(Defaults.ringNorthWest), Display.screenTop, Graphics.LEFT | Graphics.TOP);
          }
          if (Display.page == 1) {
            double arrowAngle;
            int originX;
            int originY;
            // The arrow starts at the GPS position while following, else at the map centre. With
            // rotateMap the heading is subtracted, matching the position arrow that points
            // straight up in that mode.
            if (gpsFixAvailable && Display.followGps) {
              arrowAngle = this.activeObject.bearingTo(Event.latitude, Event.longitude) - Math.PI / 2;
              originX = gpsScreenX;
              originY = gpsScreenY;
            } else {
              arrowAngle = this.activeObject.bearingTo(Display.centerLatitude, Display.centerLongitude) - Math.PI / 2;
              originX = Display.centerX;
              originY = Display.centerY;
            }
            if (Display.rotateMap) {
              arrowAngle -= Display.headingRad;
            }
            final double leftAngle = arrowAngle + 2.0943951023931957;
            final double rightAngle = arrowAngle - 2.0943951023931957;
            // arrowLength is three times markerSize and circleSize is 8 + (arrowLength -
            // 6)/6, so a result of 9 gives 27 px and 11 px.
            final int markerRadius = markerSize((int) Event.speed - 2);
            final int arrowLength = markerRadius + markerRadius + markerRadius;
            final int circleSize = 8 + (arrowLength - 6) / 6;
            // The order is: black outline 1 px down-right, a dotted circle, the coloured outline at
            // four one-pixel neighbours, a dotted circle in 0xFF00FF, then the black outline again;
            // the stroke ends as SOLID.
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(0);
            int tipX = (int) (1 + originX + arrowLength * Math.cos(arrowAngle));
            int tipY = (int) (1 + originY + arrowLength * Math.sin(arrowAngle));
            int leftX = (int) (1 + originX + circleSize * Math.cos(leftAngle));
            int leftY = (int) (1 + originY + circleSize * Math.sin(leftAngle));
            int rightX = (int) (1 + originX + circleSize * Math.cos(rightAngle));
            int rightY = (int) (1 + originY + circleSize * Math.sin(rightAngle));
            drawTriangle(g, tipX, tipY, leftX, leftY, rightX, rightY);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawArc(originX - circleSize / 2, originY - circleSize / 2, circleSize, circleSize, 0, 360);
            g.setStrokeStyle(Graphics.SOLID);
            if (Display.followGps) {
              g.setColor(2154256);
            } else {
              g.setColor(16776976);
            }
            --tipX;
            --leftX;
            --rightX;
            --tipY;
            --leftY;
            --rightY;
            drawTriangle(g, tipX, tipY, leftX, leftY, rightX, rightY);
            drawTriangle(g, tipX + 1, tipY, leftX + 1, leftY, rightX + 1, rightY);
            drawTriangle(g, tipX, tipY + 1, leftX, leftY + 1, rightX, rightY + 1);
            drawTriangle(g, tipX - 1, tipY, leftX - 1, leftY, rightX - 1, rightY);
            drawTriangle(g, tipX, tipY - 1, leftX, leftY - 1, rightX, rightY - 1);
            g.setColor(16711935);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawArc(originX - circleSize / 2, originY - circleSize / 2, circleSize, circleSize, 0, 360);
            g.setStrokeStyle(Graphics.SOLID);
            ++tipX;
            ++leftX;
            ++rightX;
            ++tipY;
            ++leftY;
            ++rightY;
            g.setColor(0);
            drawTriangle(g, tipX, tipY, leftX, leftY, rightX, rightY);
          }
          // Route info line: the full route text on maps wider than 140 px when more legs remain,
          // otherwise the bearing text.
          if (gpsFixAvailable) {
            String routeText;
            if (this.activeObject.type == 1 && Display.page == 1 && Display.screenWidth > 140 && this.activeObject.getTarget() != this.activeObject.getNextTarget()) {
              routeText = this.activeObject.getRouteText();
            } else {
              routeText = this.activeObject.getBearingText();
            }
            if (Display.page == 1) {
              this.drawText(g, routeText, Display.screenLeft, Display.screenTop + lineHeight + lineHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
            } else {
              g.setColor(16777215);
              g.drawString(routeText, Display.screenLeft, Display.screenTop + lineHeight, Graphics.LEFT | Graphics.TOP);
            }
          }
        }
        // With no activeObject, a free map centre shows its distance from the GPS position below
        // the status line.
        if (this.activeObject == null && gpsFixAvailable && !Display.followGps && Display.page == 1) {
          this.drawText(g, Defaults.formatDistance(GeoCache.distance(Display.centerLatitude, Display.centerLongitude, Event.latitude, Event.longitude)), Display.screenLeft, Display.screenTop + lineHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
        }
      }
      // badgeX accumulates the width used along the bottom-left row, so each later badge (point
      // count, tracker icon, sound icon) starts after the previous one.
      int badgeX = 0;
      if (this.gpsSession != null) {
        // Layer 22 adds gpsSession's status text three lines up on the map.
        if (Display.page == 1 && Settings.isEnabled((byte) 22)) {
          this.drawText(g, this.gpsSession.getStatusText(), 2, Display.screenHeight - lineHeight - lineHeight - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (Display.page == 1 || Display.page == 2 || Display.page == 9) {
          final String satelliteText = String.valueOf(Event.satelliteCount);
          if (Display.page == 1 || Display.page == 9) {
            if (Display.page == 9) {
              g.drawImage(this.gpsSession.getIcon(), Display.screenLeft, Display.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            } else {
              g.drawImage(this.gpsSession.getIcon(), Display.screenLeft, Display.screenHeight - lineHeight - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
              badgeX = this.gpsSession.getIcon().getWidth() + 1;
            }
            // The satellite count follows the icon only when gpsSession.device is null; on the
            // map its width is added to badgeX.
            if (this.gpsSession.device == null) {
              g.setColor(0);
              if (Display.page == 9) {
                g.setColor(16777215);
                g.drawString(satelliteText, Display.screenLeft + this.gpsSession.getIcon().getWidth(), Display.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
              } else {
                this.drawText(g, satelliteText, Display.screenLeft + this.gpsSession.getIcon().getWidth(), Display.screenHeight - lineHeight - lineHeight, Graphics.LEFT | Graphics.BOTTOM);
                badgeX += g.getFont().stringWidth(satelliteText) + 1;
              }
            }
          } else if (Display.page != 1) {
            g.drawImage(this.gpsSession.getIcon(), Display.screenWidth - g.getFont().stringWidth(satelliteText), Display.screenHeight - lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
            if (this.gpsSession.device == null) {
              g.setColor(16777215);
              g.drawString(satelliteText, Display.screenWidth, Display.screenHeight - lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
          }
        }
      }
      // Unless lowMemory is set, a box at least one line wide shows the track point count. Its
      // fill colour shows whether Event.logging is on, and badgeX then moves past it plus 3 px.
      if (!Settings.lowMemory && this.track != null && (Display.page == 1 || Display.page == 2 || Display.page == 9)) {
        final String countText = String.valueOf(this.track.points.size());
        int badgeWidth = g.getFont().stringWidth(countText) + 4;
        if (badgeWidth < lineHeight) {
          badgeWidth = lineHeight;
        }
        g.setColor(Event.logging ? 2162464 : 16776992);
        g.fillRect(Display.screenLeft + badgeX, Display.screenHeight - lineHeight * 3, badgeWidth, lineHeight);
        g.setColor(0);
        g.drawRect(Display.screenLeft + badgeX, Display.screenHeight - lineHeight * 3, badgeWidth, lineHeight);
        g.drawString(countText, Display.screenLeft + badgeX + badgeWidth / 2, Display.screenHeight - lineHeight - lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
        badgeX += badgeWidth + 3;
        g.setColor(Settings.textColor);
      }
      // The tracker's status icon is centred half a line into the next badge slot.
      if (AppMain.current != null && AppMain.current.statusIcon != null && (Display.page == 1 || Display.page == 2 || Display.page == 9)) {
        g.drawImage(AppMain.current.statusIcon, Display.screenLeft + badgeX + lineHeight / 2, Display.screenHeight - lineHeight - lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
        badgeX += lineHeight;
      }
      // With sound off, pages 1, 4 and 9 show a speaker made from two lines and a triangle,
      // crossed by a double slash. margin is 1 px below 165 px width and 2 px otherwise.
      if (!Settings.beepOnAlert && (Display.page == 1 || Display.page == 4 || Display.page == 9)) {
        final int margin = (Display.screenWidth < 165) ? 1 : 2;
        final int iconX = Display.screenLeft + badgeX;
        final int quarter = lineHeight / 4;
        g.setColor(16776992);
        g.drawLine(iconX + quarter, Display.screenHeight - lineHeight * 3 + margin, iconX + quarter, Display.screenHeight - lineHeight * 3 + lineHeight - margin);
        g.drawLine(iconX + quarter + 1, Display.screenHeight - lineHeight * 3 + margin, iconX + quarter + 1, Display.screenHeight - lineHeight * 3 + lineHeight - margin);
        g.fillTriangle(iconX + quarter, Display.screenHeight - lineHeight * 3 + quarter + quarter, iconX + lineHeight * 3 / 4, Display.screenHeight - lineHeight * 3 + margin, iconX + lineHeight * 3 / 4, Display.screenHeight - lineHeight * 2 - margin);
        g.setColor(16719904);
        g.drawLine(iconX + margin, Display.screenHeight - lineHeight * 3 + margin + quarter, iconX + lineHeight - margin, Display.screenHeight - lineHeight * 3 + lineHeight - margin - quarter);
        g.drawLine(iconX + margin, Display.screenHeight - lineHeight * 3 + margin + quarter + 1, iconX + lineHeight - margin, Display.screenHeight - lineHeight * 3 + lineHeight - margin - quarter + 1);
        g.setColor(Settings.textColor);
      }
    } catch (Throwable t2) {
    }
    // Written after the catch, so it records every call, including frames where a Throwable cut
    // painting short and was not passed on.
    this.lastRedrawMillis = System.currentTimeMillis();
  }

  /*
   * A full-screen Canvas that also serves as ScreenHost and command listener, with a static javax
   * display handle and a static self-reference so the static helpers can swap what is shown. Menu
   * commands reach handleCommand as numeric type codes. Most toggle a static flag and rewrite the
   * item's label to match, or pass pan and zoom on to activeObject. runAction maps an index through
   * Settings.keyActions to a similar set of actions. The display and instance fields must be set
   * before any show or alert helper runs, since each uses them directly.
   */

    public static int dataInto;
    public static int dataBase;
    public int screenCol = 1;
    public int screenRow = 1;
    public static int panY;
    public int panX;
    public int zoomX;
    public int zoomY;
    /**
     * Created when the class loads and shared by every instance.
     * Shared by setSessionActive and scheduleDelayedTask. It is static, so scheduled tasks outlive
     * any single canvas.
     */
    public static Timer timer = new Timer();

    /**
     * Applies one menu command by its type code and always returns true.
     */
    public final boolean handleCommand(CommandItem commandItem, byte commandType) {
        switch (commandType) {
            case 1:
                cycleGrid();
                // The label is read back after cycleGrid, so it shows string 25 whenever that
                // grid option is nonzero and string 26 otherwise.
                commandItem.label = (Settings.getOption((byte) 1) != 0) ? Strings.get(25) : Strings.get(26);
                break;
            case 2:
                Settings.autoCenter = !Settings.autoCenter;
                commandItem.label = Settings.autoCenter ? Strings.get(27) : Strings.get(28);
                break;
            case 4:
                this.activeObject.selectNext();
                break;
            case 5:
                this.activeObject.selectPrevious();
                break;
            case 6:
                this.activeObject.selectFirst();
                break;
            case 7:
                this.activeObject.selectLast();
                break;
            case 8:
                this.activeObject.reverse();
                break;
            case 19:
                this.activeObject.removeTarget();
                break;
            case 18:
                // Re-centres on the current screen's centre, calling getCenter once for each
                // coordinate.
                setOffset(this.activeObject.getCenter().lat, this.activeObject.getCenter().lon);
                break;
            case 10:	// Turn recording on/off
                Event.recording = !Event.recording;
                commandItem.label = Event.recording ? Strings.get(298) : Strings.get(299);
                break;
            case 11:	// Turn logging on/off
                Event.logging = !Event.logging;
                commandItem.label = Event.logging ? Strings.get(301) : Strings.get(300);
                break;
            case 12:
                Settings.headingUp = !Settings.headingUp;
                commandItem.label = Settings.headingUp ? Strings.get(197) : Strings.get(196);
                break;
            case 13:
                Settings.showCompass = !Settings.showCompass;
                commandItem.label = Settings.showCompass ? Strings.get(203) : Strings.get(204);
                break;
            case 14:
                // Failures while shutting the controller down are ignored
                try {
                    stopRadar();
                } catch (Throwable e) {
                }
                showMenu();
                break;
            case 17:
                // Only an object at level 0 or below is saved to the store before the menu is
                // shown again.
                if (this.activeObject.level < 1) {
                    this.store.save(this.activeObject);
                }
                showMenu();
                break;
            default:
                break;
        }

        // Set after every command, including unknown codes that changed nothing.
        Settings.settingsChanged = true;
        return true;
    }

    public static void showCurrent() {
        setCurrent(instance);
    }

    public static void setCurrent(Displayable d) {
        display.setCurrent(d);
    }

    public static void showAlert(Alert a, Displayable next) {
        display.setCurrent(a, next);
    }

    public static void showMessage(String title, String msg, AlertType type, Displayable next) {
        Alert a = new Alert(title, msg, null, type);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a, next);
    }

    public static void showTimedAlert(String title, String msg, AlertType type, Displayable next) {
        Alert a = new Alert(title, msg, null, type);
        // Dismisses itself after 3200 ms, unlike showMessage, whose alert stays until the user
        // closes it.
        a.setTimeout(3200);
        display.setCurrent(a, next);
    }

    /**
     * Dispatches on the action code stored at actionIndex in Settings.keyActions, not on the index
     * itself, so reordering that array remaps the actions. Codes with no case do nothing.
     */
    private void runAction(byte actionIndex) {
        byte action = Settings.keyActions[actionIndex];
        switch (action) {
            case 14:
                if (this.gpsSession != null) this.gpsSession.process();
                break;
            case 5:
                AppController.instance.showMainMenu();
                break;
            case 8:
                if (this.activeObject != null) this.activeObject.resetView();
                break;
            case 4:
                showEditForm();
                break;
            case 11:
                AppController.instance.startNavigation();
                break;
            case 13:
                // The pending flag is set even when a controller already exists; startRadar runs
                // only when there is none.
                AppMain.pendingStart = true;
                if (AppMain.current == null) {
                    startRadar();
                }
                break;
            case 7:
                if (this.activeObject != null) this.activeObject.selectNext();
                break;
            case 2:
                // Zoom codes come in pairs: 2 and 3 change the zoom by one step, and 15 and 16 by
                // three.
                changeZoom(+1);
                break;
            case 3:
                changeZoom(-1);
                break;
            case 15:
                changeZoom(+3);
                break;
            case 16:
                changeZoom(-3);
                break;
            case 1:
                cycleBacklight();
                break;
            case 17:
                cycleGrid();
                break;
            case 6: // Import screen
                setCurrent(new ImportScreen());
                break;
            case 9:
                Settings.vibrateOnAlert = !Settings.vibrateOnAlert;
                break;
            case 10: // Recording
                Event.recording = !Event.recording;
                break;
            case 12: // Report
                ReportTool.generateReport();
                break;
        }
    }

    public static void runStartup() {
        try {
            Startup.run();
        } catch (Throwable e) {
            // A failed start is shown; the caller continues either way.
            display.setCurrent(new Alert(null, e.toString(), null, AlertType.ERROR));
        }
    }

    private static void blinkLockMark() {
        try {
            // Runs a BlinkTask on the shared timer at once and then every 1500 ms; a scheduling
            // failure is ignored.
            timer.schedule(new BlinkTask(), 0, 1500);
        } catch (Throwable e) {
        }
    }

    // Cuts the text to roughly fit the given pixel width
    private static String fitText(String text, int maxWidth, Graphics g) {
        // The ellipsis string is returned unchanged, before any width is measured.
        if (text.equals(Defaults.ellipsis)) return Defaults.ellipsis;
        int textWidth = g.getFont().stringWidth(text);
        if (textWidth == 0) return text;
        // Despite its name, this is the number of characters that would fit. It scales the length
        // by maxWidth over the measured width: 40 characters measuring 200 px, fitted into 100 px,
        // gives 20.
        int avgCharWidth = (maxWidth * text.length() / textWidth);
        // Cutting happens only when the text is at least as wide as maxWidth. About 16/17 of the
        // fitting count is then kept: 16*20/17 gives 18 characters under integer division.
        if (avgCharWidth <= text.length()) {
            text = text.substring(0, 16 * avgCharWidth / 17);
        }
        return text;
    }

  /*
   * Draws a map-style radar view of waypoints on a Canvas and turns touch input into zooming,
   * panning and step navigation. In normal mode paintRadar projects each waypoint with
   * Defaults.lonToX/latToY and shifts it by the shared scroll offsets offsetX and offsetY plus
   * centerX/centerY. When rotateMap is set, it also rotates the point about the centre through
   * rotateX/rotateY by headingRad. Each waypoint can get a trail, a heading arrow or a dot, and a
   * two-line callout, and the waypoint nearest the centre has its comment drawn at the legend
   * position. All text goes through drawText, which either tiles a font-sized background image
   * behind the string or draws a one-pixel shadow, and it takes the text colour from
   * Settings.textColor. pointerPressed records the drag start that pointerDragged later adds
   * deltas to, and toggleKeyLock swaps the whole command set in or out.
   */
	private Command infoCommand;
	private Command loadCommand;
	/**
	 * When true the map centre follows the GPS position with a speed-dependent lead and a diagonal
	 * crosshair is drawn. When false offsetX/offsetY stay put, a plus-shaped crosshair marks the
	 * centre, and distances and bearings are measured from that centre.
	 */
	public static boolean followGps = true;
	private static final byte[] statisticsSets = {0,1,2,3,4,5,6,7,8,9};
	public TimeoutTask zoomTask;
	/**
	 * Pointer position at the last drag start; pointerDragged measures its deltas from here.
	 */
	public int lastPointerX;
	public int zoomInButtonY;
	public int zoomOutButtonY;
	public int fullScreenButtonY;
	public int followButtonX;
	public int menuButtonX;
	public int menuButtonY;
	/**
	 * Set on every press; while true, pointerDragged ignores movement. Only the drag-start branch
	 * of pointerPressed clears it.
	 */
	public boolean pressed;
	/**
	 * When true, pointerReleased leaves the offsets alone after a short tap.
	 */
	private boolean dragged;
	/**
	 * Compared with the release time; more than 1500 ms counts as a long tap.
	 */
	private long lastPressTime;
	public static boolean debugEnabled;
	/**
	 * While non-null it gets the first chance at every key; the star key opens and closes it.
	 */
	private PopupMenu menu;

	/**
	 * Outside mode 1 this draws only a centred two-line caption. Otherwise it draws every waypoint
	 * and picks the one drawn nearest the centre, then prints that waypoint's wrapped comment
	 * under the legend.
	 */
	private void paintRadar(Graphics g)
	{
		Font font = g.getFont();
		int fontHeight = font.getHeight();
		String content = "NetRadar:";
		// Each line is drawn in black one pixel down and right, then in white, to give a shadow.
		// The bottom line is anchored at centerY+fontHeight, so the two lines sit on either side
		// of that y.
		if (AppMain.current.mode != 1) {
			g.setColor(0);
			g.drawString(content, centerX + 1, centerY + 1 + fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(AppMain.current.title, centerX + 1, centerY + 1 + fontHeight, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString(content, centerX, centerY + fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(AppMain.current.title, centerX, centerY + fontHeight, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		WayPoint nearest = null;
		// Only a waypoint drawn strictly less than 10 px from the centre can be chosen. A later
		// one replaces it only if it is strictly closer, so ties keep the earlier entry.
		int nearestDistance = 10;
		Vector entries = AppMain.current.waypointList;
		boolean anyUser = false;
		for (int i = 0; i < entries.size(); ++i)
		{
			anyUser = true;
			WayPoint entry = (WayPoint) entries.elementAt(i);
			Font txtFont = Defaults.fontLarge;
			g.setFont(txtFont);
			// An exception while drawing one waypoint is swallowed so the rest are still drawn;
			// the font is restored after the try either way.
			try
			{
				int x0, x1, y0, y1;
				if (Settings.isEnabled((byte) 18))
				{
					// walk the position history backwards from the newest point
					byte j = (byte) (entry.historyCount - 1);
					// The trail is a circular buffer. k starts at the slot just before
					// historyHead, wrapping from 0 to the last index, and l is the slot before k.
					// For example, with length 10 and historyHead 0, k is 9 and l is 8.
					byte k = entry.historyHead == 0 ? (byte) (entry.historyLon.length - 1) : (byte) (entry.historyHead - 1);
					byte l = k == 0 ? (byte) (entry.historyLon.length - 1) : (byte) (k - 1);

					// historyCount points give historyCount-1 segments, each joining the older
					// slot l to the newer slot k before both step back one slot. The indices are
					// bytes, so they wrap only correctly for buffers of at most 127 slots.
					for (byte i1 = j; i1 > 0; i1--)
					{
						x0 = Defaults.lonToX(entry.historyLon[l], zoomLevel) - offsetX + centerX;
						y0 = Defaults.latToY(entry.historyLat[l], zoomLevel) - offsetY + centerY;
						if (rotateMap)
						{
							int tmpX = x0, tmpY = y0;
							x0 = rotateX(tmpX, tmpY);
							y0 = rotateY(tmpX, tmpY);
						}
						x1 = Defaults.lonToX(entry.historyLon[k], zoomLevel) - offsetX + centerX;
						y1 = Defaults.latToY(entry.historyLat[k], zoomLevel) - offsetY + centerY;
						if (rotateMap)
						{
							int tmpX = x1, tmpY = y1;
							x1 = rotateX(tmpX, tmpY);
							y1 = rotateY(tmpX, tmpY);
						}
						// The dark line, offset by one pixel, is drawn first so the magenta line
						// lies on top of it as a shadow.
						g.setColor(0x002000);
						g.drawLine(1 + x0, 1 + y0, 1 + x1, 1 + y1);
						g.setColor(0xFF20CC);
						g.drawLine(x0, y0, x1, y1);
						k = l;

						l = l == 0 ? (byte) (entry.historyLon.length - 1) : (byte) (l - 1);
					}
				}
				int x = Defaults.lonToX(entry.lon, zoomLevel) - offsetX + centerX;
				int y = Defaults.latToY(entry.lat, zoomLevel) - offsetY + centerY;
				if (rotateMap)
				{
					int tmpX = x, tmpY = y;
					x = rotateX(tmpX, tmpY);
					y = rotateY(tmpX, tmpY);
				}

				if (containsPoint(x, y))
				{
					// Pixel distance from the screen centre, truncated to int, compared against
					// nearestDistance to find the nearest waypoint.
					int distance = (int) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
					if (distance < nearestDistance) {
						nearestDistance = distance;
						nearest = entry;
					}

					// Heading in degrees times pi/180 gives radians, and the pi/2 is subtracted
					// because screen y grows downward. So heading 0 points up and heading 90 gives
					// angle 0, which points right.
					double angle = 0.017453292519943295 * entry.heading - Math.PI / 2.0D;
					if (rotateMap)
						angle -= headingRad;
					// The two base corners lie 120 degrees on either side of the tip direction,
					// which makes the triangle symmetric about the heading.
					double angle2 = angle + 2.0943951023931957D;
					double angle3 = angle - 2.0943951023931957D;
					// The arrow grows with speed. For example, at speed 10 the depth is 8, giving
					// sp 11; on a 240 px wide screen that is 22, so length is 44 and radius is
					// 6+38/6 = 12.
					int spacing = markerSize((int) entry.speed - 2);
					int length = spacing + spacing; // distance from the centre to the arrow tip
					int radius = 6 + (length - 6) / 6; // distance from the centre to the base corners

					// Faster entries get a shadowed arrow with a half-size inner triangle and a
					// ring at the point. Slower ones get a shadowed yellow disc with a red centre
					// of diameter radius.
					if (entry.speed > 4.2)
					{
						g.setColor(0x000000);
						g.fillTriangle((int) (1 + x + length * Math.cos(angle)), (int) (1 + y + length * Math.sin(angle)), (int) (1 + x + radius * Math.cos(angle2)), (int) (1 + y + radius * Math.sin(angle2)), (int) (1 + x + radius * Math.cos(angle3)), (int) (1 + y + radius * Math.sin(angle3)));

						g.setColor(0xFEAA47); //填充箭头背景
						g.fillTriangle((int) (x + length * Math.cos(angle)), (int) (y + length * Math.sin(angle)), (int) (x + radius * Math.cos(angle2)), (int) (y + radius * Math.sin(angle2)), (int) (x + radius * Math.cos(angle3)), (int) (y + radius * Math.sin(angle3)));

						g.setColor(0x1350FF);
						g.fillTriangle((int) (x + length * Math.cos(angle) / 2), (int) (y + length * Math.sin(angle) / 2), (int) (x + radius * Math.cos(angle2) / 2), (int) (y + radius * Math.sin(angle2) / 2), (int) (x + radius * Math.cos(angle3) / 2), (int) (y + radius * Math.sin(angle3) / 2));

						g.setColor(0x2020FF); //箭头边缘
						drawTriangle(g, (int) (x + length * Math.cos(angle)), (int) (y + length * Math.sin(angle)), (int) (x + radius * Math.cos(angle2)), (int) (y + radius * Math.sin(angle2)), (int) (x + radius * Math.cos(angle3)), (int) (y + radius * Math.sin(angle3)));
						g.setColor(0x000000);
						g.drawArc(x - 2, y - 2, 4, 4, 0, 360); //圆点
					}
					else
					{
						g.setColor(0x000000);
						g.fillArc(x - radius / 2 + 1 - 2, y - radius / 2 + 1 - 2, radius + 4, radius + 4, 0, 360);

						g.setColor(0xFFE010);
						g.fillArc(x - radius / 2 - 2, y - radius / 2 - 2, radius + 4, radius + 4, 0, 360);

						g.setColor(0xff0000);
						g.fillArc(x - radius / 2, y - radius / 2, radius, radius, 0, 360);
					}
					g.setColor(0x000000);

					// The callout is as wide as the wider of the label and the speed text, plus 1
					// px on each side.
					int textHalfWidth = txtFont.stringWidth(entry.label) / 2 + 1;
					int speedWidth = txtFont.stringWidth(((int) entry.speed) + " " + Strings.get(22)) / 2 + 1;
					textHalfWidth = textHalfWidth < speedWidth ? (speedWidth) : (textHalfWidth);

					String upperText, lowerText;

					// upperText is always the upper of the two callout lines. The label goes on top
					// when the entry's sequence is newer than Event.satelliteCount, and the speed
					// goes on top otherwise.
					if (entry.sequence > Event.satelliteCount) {
						upperText = entry.label;
						lowerText = ((int) entry.speed) + " " + Strings.get(22);
					}
					else {
						lowerText = entry.label;
						upperText = ((int) entry.speed) + " " + Strings.get(22);
					}

					// The callout sits above the point when angle is below pi and below it
					// otherwise. For example, an unlocked heading of 300 gives angle 210 degrees,
					// so the box goes below.
					if (angle < Math.PI)
					{
						g.setStrokeStyle(Graphics.DOTTED);
						// A dotted box two text lines tall ends 6 px above the point, and two
						// lines from its bottom corners to the point form a pointer.
						g.drawRect(x - textHalfWidth, y - 6 - fontHeight - fontHeight, textHalfWidth + textHalfWidth, fontHeight + fontHeight);
						g.drawLine(x - textHalfWidth, y - 6, x, y);
						g.drawLine(x - textHalfWidth + textHalfWidth + textHalfWidth, y - 6, x, y);
						g.setStrokeStyle(Graphics.SOLID);

						drawTextColored(g, lowerText, x, y - 6, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff);
						// colour by the age of the last report
						int ageColor = 0xff0000;
						// A report less than 180000 ms (3 minutes) old is green, one less than
						// 1800000 ms (30 minutes) old is yellow, and anything older stays red.
						if (entry.timestamp + 180000L > System.currentTimeMillis())
							ageColor = 0x00ff00;
						else
							if (entry.timestamp + 1800000L > System.currentTimeMillis())
								ageColor = 0xffff00;
						drawTextColored(g, upperText, x, y - 6 - fontHeight, Graphics.HCENTER | Graphics.BOTTOM, ageColor);
					} else
					{
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawRect(x - textHalfWidth, y + 6, textHalfWidth + textHalfWidth, fontHeight + fontHeight);
						g.drawLine(x - textHalfWidth, y + 6, x, y);
						g.drawLine(x - textHalfWidth + textHalfWidth + textHalfWidth, y + 6, x, y);
						g.setStrokeStyle(Graphics.SOLID);

						drawTextColored(g, upperText, x, y + 6, Graphics.HCENTER | Graphics.TOP, 0xffffff);
						int ageColor = 0xff0000;
						if (entry.timestamp + 180000L > System.currentTimeMillis())
							ageColor = 0x00ff00;
						else
							if (entry.timestamp + 1800000L > System.currentTimeMillis())
								ageColor = 0xffff00;
						drawTextColored(g, lowerText, x, y + 6 + fontHeight, Graphics.HCENTER | Graphics.TOP, ageColor);
					}
				}
			} catch (Exception ex) {
			}
			g.setFont(font);
		}
		if (anyUser == false) {
			drawText(g, content, centerX + 1, centerY + 1 + fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
			drawText(g, Strings.get(178), centerX + 1, centerY + 1 + fontHeight, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		// The selected waypoint's comment is wrapped to the clip width only once and kept in
		// nearest.descriptionLines, so later frames reuse the stored lines.
		if (nearest != null) {
			if (nearest.descriptionLines == null && nearest.description != null) {
				nearest.descriptionLines = new Vector();
				TextWrapper.wrap(nearest.description, nearest.descriptionLines, g.getClipWidth(), Defaults.fontLarge);
			}
			if (nearest.descriptionLines != null) {
				Font savedFont = g.getFont();
				g.setFont(Defaults.fontLarge);
				g.setColor(Settings.textColor);
				for (int i = 0; i < nearest.descriptionLines.size(); ++i) {
					// Lines start one text height below screenTop and step down one text-font height
					// each.
					drawText(g, (String) nearest.descriptionLines.elementAt(i), screenLeft, screenTop + (i + 1) * Defaults.fontLarge.getHeight(), Graphics.LEFT | Graphics.TOP);
				}
				g.setFont(savedFont);
			}
		}
	}
	
	/**
	 * drawText takes its text colour from Settings.textColor, so the global is swapped for
	 * one call and then put back.
	 */
	private static void drawTextColored( Graphics g, String text, int x, int y, int anchor, int color )
	{
		int temp = Settings.textColor;
		Settings.textColor = color;
		drawText( g, text, x, y, anchor );
		Settings.textColor = temp;
	}
	
	/**
	 * Dropping the three strip images makes the next drawBufferedText call create them again.
	 */
	public static void clearTextBuffers() {
		Display.largeTextBuffer = null;
		Display.mediumTextBuffer = null;
		Display.smallTextBuffer = null;
	}
	private static Image largeTextBuffer;

	/**
	 * Tiles the strip image that matches the current font behind the text width and returns true
	 * whenever the anchor has the LEFT or RIGHT bit. Each strip is twice the sample text width
	 * wide and one font height tall, and unmatched fonts use the small strip.
	 */
	private static boolean drawBufferedText( Graphics g, String text, int x, int y, int align ) {
		boolean b = false;
		if ( Display.smallTextBuffer == null ) {
			Display.smallTextBuffer = Defaults.createBuffer( Defaults.fontSmallBold.stringWidth( Defaults.sampleText ) * 2, Defaults.fontSmallBold.getHeight() );
			Display.mediumTextBuffer = Defaults.createBuffer( Defaults.fontMediumBold.stringWidth( Defaults.sampleText ) * 2, Defaults.fontMediumBold.getHeight() );
			Display.largeTextBuffer = Defaults.createBuffer( Defaults.fontLargeBold.stringWidth( Defaults.sampleText ) * 2, Defaults.fontLargeBold.getHeight() );
		}
		Image img = Display.smallTextBuffer;
		Font font = g.getFont();
		if ( font == Defaults.fontSmall || font == Defaults.fontSmallBold ) {
			img = Display.smallTextBuffer;
		} else {
			if ( font == Defaults.fontMedium || font == Defaults.fontMediumBold ) {
				img = Display.mediumTextBuffer;
			} else {
				if ( font == Defaults.fontLarge || font == Defaults.fontLargeBold ) {
					img = Display.largeTextBuffer;
				}
			}
		}
		int width = font.stringWidth( text );
		int stripWidth = img.getWidth();
		// Tile count. For example, with a width of 100 and a strip of 40, the count is 3: tiles 0
		// and 1 are full, and tile 2 is cut to 100 % 80 = 20 px, which ends exactly at the text's
		// right edge.
		int tiles = width / stripWidth + 1;
		// a centred anchor is turned into a left anchor shifted by half the text width
		if ( ( align & Graphics.HCENTER ) == Graphics.HCENTER ) {
			// The HCENTER bit is turned into LEFT with x moved left by half the text width.
			// Without TOP, a centred anchor is treated as BOTTOM.
			if ( ( align & Graphics.TOP ) == Graphics.TOP ) {
				align = ( Graphics.LEFT | Graphics.TOP );
			} else {
				align = ( Graphics.LEFT | Graphics.BOTTOM );
			}
			x -= width / 2;
		}
		if ( ( align & Graphics.LEFT ) == Graphics.LEFT ) {
			if ( ( align & Graphics.TOP ) == Graphics.TOP ) {
				for ( int i = 0; i < tiles; ++i ) {
					if ( ( i + 1 ) * stripWidth <= width ) {
						g.drawRegion( img, 0, 0, stripWidth, img.getHeight(), 0, x + i * stripWidth, y, Graphics.LEFT | Graphics.TOP );
					} else {
						g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? stripWidth : ( i * stripWidth ) ), img.getHeight(), 0, x + i * stripWidth, y, Graphics.LEFT | Graphics.TOP );
					}
				}
			} else {
				if ( ( align & Graphics.BOTTOM ) == Graphics.BOTTOM ) {
					for ( int i = 0; i < tiles; ++i ) {
						if ( ( i + 1 ) * stripWidth <= width ) {
							g.drawRegion( img, 0, 0, stripWidth, img.getHeight(), 0, x + i * stripWidth, y, Graphics.LEFT | Graphics.BOTTOM );
						} else {
							g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? stripWidth : ( i * stripWidth ) ), img.getHeight(), 0, x + i * stripWidth, y, Graphics.LEFT | Graphics.BOTTOM );
						}
					}
				}
			}
			b = true;
		}
		else if ( ( align & Graphics.RIGHT ) == Graphics.RIGHT ) {
			if ( ( align & Graphics.TOP ) == Graphics.TOP ) {
				for ( int i = 0; i < tiles; ++i ) {
					if ( ( i + 1 ) * stripWidth <= width ) {
						g.drawRegion( img, 0, 0, stripWidth, img.getHeight(), 0, x - i * stripWidth, y, Graphics.RIGHT | Graphics.TOP );
					} else {
						g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? stripWidth : ( i * stripWidth ) ), img.getHeight(), 0, x - i * stripWidth, y, Graphics.RIGHT | Graphics.TOP );
					}
				}
			} else if ( ( align & Graphics.BOTTOM ) == Graphics.BOTTOM ) {
				for ( int i = 0; i < tiles; ++i ) {
					if ( ( i + 1 ) * stripWidth <= width ) {
						g.drawRegion( img, 0, 0, stripWidth, img.getHeight(), 0, x - i * stripWidth, y, Graphics.RIGHT | Graphics.BOTTOM );
					} else {
						g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? stripWidth : ( i * stripWidth ) ), img.getHeight(), 0, x - i * stripWidth, y, Graphics.RIGHT | Graphics.BOTTOM );
					}
				}
			}
			b = true;
		}
		return b;
	}

	/**
	 * With layer 9 enabled and a background tiled, the text is drawn once on it. Otherwise the
	 * cached strips are dropped and the text gets a one-pixel shadowColor shadow under a
	 * textColor face.
	 */
	private static void drawText( Graphics g, String text, int x, int y, int align )
	{
		boolean draw = false;
		if ( Settings.isEnabled( (byte) 9 ) ) {
			draw = drawBufferedText( g, text, x, y, align );
			if ( draw ) {
				g.setColor( Settings.textColor );
				g.drawString( text, x, y, align );
			}
		}
		if ( draw ) {
			return;
		}

		Display.largeTextBuffer = null;
		Display.mediumTextBuffer = null;
		Display.smallTextBuffer = null;
		g.setColor( Settings.shadowColor );
		g.drawString( text, x + 1, y + 1, align );
		g.setColor( Settings.textColor );
		g.drawString( text, x, y, align );
	}
	
	/**
	 * Draws shadowColor one pixel down and right, then the text in color at the given point.
	 */
	private static void drawShadowedText( Graphics g, String text, int x, int y, int color, int align, int shadowColor )
	{
		g.setColor( shadowColor );
		g.drawString( text, x + 1, y + 1, align );
		g.setColor( color );
		g.drawString( text, x, y, align );
	}
	
	private static void drawTriangle( Graphics g, int x, int y, int x2, int y2, int x3, int y3 )
	{
		drawTriangleOffset( g, x, y, x2, y2, x3, y3, 0, 0 );
	}
	
	/**
	 * Outlines the triangle with its three edges, all shifted by the same offset.
	 */
	private static void drawTriangleOffset( Graphics g, int x, int y, int x2, int y2, int x3, int y3, int offsetX, int offsetY )
	{
		g.drawLine( x + offsetX, y + offsetY, x2 + offsetX, y2 + offsetY );
		g.drawLine( x + offsetX, y + offsetY, x3 + offsetX, y3 + offsetY );
		g.drawLine( x3 + offsetX, y3 + offsetY, x2 + offsetX, y2 + offsetY );
	}

	/**
	 * Converts to centre-relative coordinates with y pointing up and takes the radius and the
	 * angle from Defaults.angle(y, x). It adds headingRad, converts back to screen x and truncates
	 * to int; rotateY does the same for y.
	 */
	public static int rotateX(int x0, int y0)
	{
		int x = x0 - centerX, y = centerY - y0;
		return (int) (centerX + Math.sqrt(x * x + y * y) * Math.cos(Defaults.angle(y, x) + headingRad));
	}

	public static int rotateY(int x0, int y0)
	{
		int x = x0 - centerX, y = centerY - y0;
		return (int) (centerY - Math.sqrt(x * x + y * y) * Math.sin(Defaults.angle(y, x) + headingRad));
	}

	/**
	 * Maps a value to a base size through fixed thresholds, with values below 1 treated as 2, so
	 * they give 5. The result is scaled by screenWidth/120, multiplying before dividing; for
	 * example, 5 on a 176 px screen gives 7.
	 */
	private static int markerSize( int depth )
	{
		int size = 0;
		int value = depth < 1 ? 2 : depth;

		if ( value < 2 )
		{
			size = 3;
		} else if ( value < 3 )
		{
			size = 5;
		} else if ( value < 4 )
		{
			size = 6;
		} else if ( value < 5 )
		{
			size = 7;
		} else if ( value < 8 )
		{
			size = 9;
		} else if ( value < 12 )
		{
			size = 11;
		} else if ( value < 20 )
		{
			size = 12;
		} else if ( value < 50 )
		{
			size = 13;
		} else
		{
			size = 14;
		}
		return size * screenWidth / 120;
	}
	
	private void updateDistance( double latitude, int depth, int rowWidth )
	{
		double len, absLatitude = Math.abs(latitude);
		// The span in scale units covered by rowWidth pixels at this depth, reduced by the cosine
		// of the latitude.
		len = rowWidth / Defaults.zoomFactor( depth ) * 0.017453292519943295 * 40000.000000d / (2 * Math.PI) * Math.cos(absLatitude * 0.017453292519943295);
		int index = -1;
		// Scans scaleTable from the end for the highest index whose entry exceeds len and takes
		// the entry after it.
		for (int i = scaleTable.length - 1; i >= 0; --i) {
			if (len < scaleTable[i]) {
				index = i + 1;
				break;
			}
		}
		distanceValue = (int) scaleTable[index];
		// A whole value of at least 1 keeps unit string 23. A fraction is multiplied by 1000 and
		// uses unit string 123, so 0.5 shows as 500.
		if ( distanceValue > 0 )
		{
			distanceUnit = Strings.get( 23 );
		} else
		{
			distanceValue = (int) (scaleTable[index] * 1000.0000d);
			distanceUnit = Strings.get( 123 );
		}
		// Pixel length of the bar: the chosen value divided by 6366.197723675814 (40000 over 2*pi,
		// as in the len formula) times the latitude cosine, times Defaults.pixelsPerUnit.
		distanceScale = (int) ( scaleTable[index] / (GeoCache.EARTH_RADIUS * Math.cos(absLatitude * 0.017453292519943295)) * Defaults.pixelsPerUnit( depth ) );
	}
	
	/**
	 * Steps that would leave the range 1 to 20 are ignored. Each accepted step cancels any pending
	 * refresh and schedules a new one 1500 ms later, so only the task from the latest step stays
	 * queued.
	 */
	private void changeZoom( int offset )
	{
		int i = detailLevel;
		if ( ( i + offset ) < 1 )
		{
			return;
		}
		if ( ( i + offset ) > 20 )
		{
			return;
		}
		i += offset;
		detailLevel = i;
		if ( zoomTask != null )
		{
			zoomTask.cancel();
		}
		zoomTask = new TimeoutTask( i, centerLatitude, centerLongitude );
		timer.schedule( zoomTask, 1500 );
		updateStatusText();
	}
	
	/**
	 * The first argument is projected with latToY into offsetY, and the second with lonToX into
	 * offsetX.
	 */
	public final void setOffset(double x, double y) {
		offsetX = Defaults.lonToX(y, zoomLevel);
		offsetY = Defaults.latToY(x, zoomLevel);
	}
	
	/**
	 * Sets both the projection depth and the displayed zoom level to depth before projecting, so
	 * the offsets match the new depth.
	 */
	public final void setOffsetAndScale(double x, double y, int depth) {
		this.zoomLevel = depth;
		detailLevel = depth;
		offsetX = Defaults.lonToX(y, zoomLevel);
		offsetY = Defaults.latToY(x, zoomLevel);
		updateStatusText();
	}

	/**
	 * Each call replaces activeObject with a new GeoCache, so it holds only the most recent
	 * marker.
	 */
	public final Waypoint addMarker(double lon, double lat, String label) {
		activeObject = new GeoCache((byte) 2);
		Waypoint result = new Waypoint(lon, lat, 0, label);
		activeObject.addWaypoint(result);
		return result;
	}
	
	/**
	 * Produces string 90 followed by " M:" and the zoom level.
	 */
	private void updateStatusText() {
		StringBuffer d;
		(d = new StringBuffer()).append(Strings.get(90));
		d.append(' ').append('M');
		d.append(':').append(detailLevel);
		statusText = d.toString();
	}
	
	/**
	 * debugEnabled stays true once layer 10 has been seen. Each call flips keysLocked: true hides every
	 * command and detaches the listener, and false restores them.
	 */
	private void toggleKeyLock()
	{
		debugEnabled = debugEnabled || Settings.isEnabled( (byte) 10 );
		keysLocked = !keysLocked;

		if ( keysLocked )
		{
			setCommandListener( null );
			removeCommand( backCommand );
			removeCommand( connectCommand );
			removeCommand( navigationCommand );
			removeCommand( infoCommand );
			removeCommand( menuCommand );
			removeCommand( exitCommand );
			removeCommand( hideCommand );
			removeCommand( radarCommand );
			blinkLockMark();
			// With layer 10 enabled, locking the keys turns the backlight off and unlocking turns
			// it on dimmed; both paths save the state.
			if ( Settings.isEnabled( (byte) 10 ) )
			{
				Settings.lightsOn = false;
				Settings.lightsDimmed = true;
				Display.saveState();
				return;
			}
		}
		else
		{
			setCommandListener( this );
			addCommand( backCommand );
			// connectCommand is added only when one of the PortSupport checks reports true.
			if ( PortSupport.hasCommPorts() ||
					PortSupport.hasLocationApi() ||
					PortSupport.hasBluetoothApi() )
			{
				addCommand( connectCommand );
			}
			addCommand( radarCommand );
			addCommand( navigationCommand );
			addCommand( infoCommand );
			addCommand( menuCommand );
			addCommand( exitCommand );
			if ( Settings.isEnabled( (byte) 0 ) )
			{
				addCommand( hideCommand );
			}
			blinkLockMark();
			if ( Settings.isEnabled( (byte) 10 ) )
			{
				Settings.lightsOn = true;
				Settings.lightsDimmed = true;
				Display.saveState();
			}
		}
	}

	/**
	 * Movement is ignored while pressed is set or when the pointer has not moved. Each axis adds
	 * the pointer delta to the offset saved at press and applies it only while the result stays
	 * strictly between 5 and getExtent(zoomLevel) - 5. For example, a start offset of 100 with the
	 * pointer moved from 50 to 30 gives 120.
	 */
	public final void pointerDragged( int x, int y )
	{
		if ( pressed )
			return;
		if ( lastPointerX == x && lastPointerY == y )
		{
			return;
		}
		dragged = true;
		int offX = lastPointerX - x;
		int offY = lastPointerY - y;
		if ( offX > 0 )
		{
			if ( dragStartOffsetX + offX < Defaults.getExtent(zoomLevel) - 5 )
				offsetX = dragStartOffsetX + offX;
		}
		else
			if ( dragStartOffsetX + offX > 5 )
				offsetX = dragStartOffsetX + offX;

		if ( offY > 0 )
		{
			if ( dragStartOffsetY + offY < Defaults.getExtent(zoomLevel) - 5 )
				offsetY = dragStartOffsetY + offY;
		} else
		{
			if ( dragStartOffsetY + offY > 5 )
				offsetY = dragStartOffsetY + offY;
		}
		repaint();
	}
	
	/**
	 * pressed and dragged are both set first. A hit on a button, or a pointer handled by the touch
	 * menu, returns with pressed still true, so the drags that follow are ignored.
	 */
	public final void pointerPressed( int x, int y )
	{
		dragged = true;
		pressed = true;
		if ( page == 1 )
		{
			// Button bounds use strict comparisons, so taps exactly on an edge miss the button.
			if ( x > zoomInButtonX && x < (zoomInButtonX + buttonSize) && y > zoomInButtonY && y < zoomInButtonY + buttonSize )
			{
				changeZoom( 1 );
				repaint();
				return;
			}
			if ( x > zoomOutButtonX && x < zoomOutButtonX + buttonSize && y > zoomOutButtonY && y < zoomOutButtonY + buttonSize )
			{
				changeZoom( -1 );
				repaint();
				return;
			}
			if ( x > fullScreenButtonX && x < fullScreenButtonX + buttonSize && y > fullScreenButtonY && y < fullScreenButtonY + buttonSize )
			{
				Settings.fullScreenOn = !Settings.fullScreenOn;
				setFullScreenMode( Settings.fullScreenOn );
				repaint();
				return;
			}
			if ( x > followButtonX && x < followButtonX + buttonSize && y > followButtonY && y < followButtonY + buttonSize )
			{
				if ( page == 1 )
				{
					followGps = !followGps;
				}
				repaint();
				return;
			}
			if ( x > menuButtonX && x < menuButtonX + buttonSize && y > menuButtonY && y < menuButtonY + buttonSize )
			{
				showMenu();
				repaint();
				return;
			}
		}
		if ( menu != null && menu.handlePointer( x, y ) )
		{
			return;
		}
		// remember the start of a map drag
		if ( !followGps && page == 1 )
		{
			dragged = false;
			pressed = false;
			lastPointerX = x;
			lastPointerY = y;
			dragStartOffsetX = offsetX;
			dragStartOffsetY = offsetY;
			lastPressTime = System.currentTimeMillis();
			return;
		}
		// the screen is split into a 3x3 grid; the edge cells act as direction keys
		int nW = screenWidth / 3;
		int nW2 = nW + nW;
		int nH = screenHeight / 3;
		int nH2 = nH + nH;
		if ( nH > y && x > nW && x < nW2 )
		{
			nextPage();
			repaint();
			return;
		}
		if ( nH2 < y && x > nW && x < nW2 )
		{
			previousPage();
			repaint();
			return;
		}
		if ( nW > x && y > nH && y < nH2 )
		{
			stepCurrentValue( false );
			repaint();
			return;
		}
		if ( nW2 < x && y > nH && y < nH2 )
		{
			stepCurrentValue( true );
			repaint();
			return;
		}

		// The corners and the centre cell do nothing except record the press time and clear
		// dragged.
		lastPressTime = System.currentTimeMillis();
		dragged = false;
	}

  /*
   * Main canvas of the application: it restores viewer state from Settings at construction, routes
   * every command, manages one connection session at a time, paints the view or shutdown progress,
   * and saves everything back on exit. The constructor loads strings and the DataStore, builds the
   * commands and reloads the shown objects. commandAction then starts or stops the session (an
   * Event) and the AppMain instance. startShutdown runs run() on a separate thread, which advances
   * shutdownPhase so that paint shows progress, writes state to Settings and destroys the midlet.
   * Many fields are static and shared with other classes, so those values outlive any single paint.
   */
  /**
   * One live instance is kept in the static field instance. It implements Runnable so that shutdown
   * can run off the event thread while paint keeps drawing the exit messages.
   */

    // Core references

    public final void setActiveObject(GeoCache screen) {
        activeObject = screen;
    }

    /**
     * Only kind 3 goes to the back layer; every other kind replaces the active screen. For
     * example, showObject(5, (byte) 2) stores DataStore.load(5, 2) in activeObject and leaves
     * track untouched.
     */
    public final void showObject(int id, byte kind) {
        if(kind == 3) {
            track = DataStore.load(id, kind);
        } else {
            activeObject = DataStore.load(id, kind);
        }
    }

    /**
     * Startup order matters: the DataStore and the string pack must exist before the commands are
     * built, because every label comes from Strings.get. The splash progress values report how far
     * startup got.
     */
    public Display() {
        // Display/Screen initialization
        instance = this;
        AppController.setSplashProgress(22);
        // At first this holds whether the canvas gets pointer events, and paint uses it to decide
        // whether to draw the icon column. run later overwrites it with the settings-save result.
        paused = hasPointerEvents();
        try {
            try {
                store = new DataStore();
                AppController.setSplashProgress(30);
                // The pack index comes from Settings.language. It must load here, because the
                // finally block below reads labels from it.
                Strings.load(Strings.packs[Settings.language]);
                AppController.setSplashProgress(31);
                // Any Throwable from setFullScreenMode is swallowed, so startup goes on in normal
                // mode.
                try {
                    setFullScreenMode(Settings.fullScreenOn);
                } catch (Throwable _ex) {
                }
                AppController.setSplashProgress(32);
            }
            finally {
                connectCommand = new Command(Strings.get( 9), Command.ITEM, 3);
                navigationCommand = new Command(Strings.get( 17), Command.ITEM, 4);
                backCommand = new Command(Strings.get(0), Command.ITEM, 7);
                infoCommand = new Command(Strings.get( 14), Command.ITEM, 10);
                menuCommand = new Command(Strings.get( 88), Command.ITEM, 8);
                hideCommand = new Command(Strings.get( 282), Command.ITEM, 19);
                // The label of this command switches between strings 176 and 177 as AppMain starts
                // and stops. The MIDP Command class has no label setter, so startRadar and
                // stopRadar replace the whole command.
                radarCommand = new Command((new StringBuffer()).append("NetRadar ").append(Strings.get( 176)).toString(), Command.ITEM, 12);
                exitCommand = new Command(Strings.get( 4), Command.ITEM, 20);
                formBackCommand = new Command(Strings.get( 2), Command.BACK, 10);
                AppController.setSplashProgress(33);
                addCommand(backCommand);
                addCommand(menuCommand);
                addCommand(infoCommand);
                // hideCommand is added only when layer 0 is enabled. connectCommand is added only when
                // comm ports, the Bluetooth API or the Location API is available.
                if(Settings.isEnabled((byte) 0)) {
                    addCommand(hideCommand);
                }
                if(PortSupport.hasCommPorts() || PortSupport.hasBluetoothApi() || PortSupport.hasLocationApi()) {
                    addCommand(connectCommand);
                }
                addCommand(navigationCommand);
                addCommand(radarCommand);
                addCommand(exitCommand);
                setCommandListener(this);
                AppController.setSplashProgress(34);
            }
            AppController.setSplashProgress(35);
            Event.flagPrimary = Settings.isEnabled((byte) 12);
            Event.flagSecondary = Settings.isEnabled((byte) 13);
            Settings.fullScreen = false;
            // These three are read from Settings only when logging is on; otherwise they stay 0.
            // run writes them back unconditionally.
            if(Settings.logEnabled) {
                deltaX = Settings.deltaX;
                deltaY = Settings.deltaY;
                lastValue = Settings.listIndex;
            }
            AppController.setSplashProgress(37);
            zoomLevel = Settings.mapZoom;
            detailLevel = zoomLevel;
            offsetX = Settings.mapX;
            offsetY = Settings.mapY;
            updateStatusText();
            try {
                // A value of -1 means nothing is selected, and a selected cache takes precedence
                // over a selected route. A failed load is ignored and leaves activeObject null.
                if(Settings.selectedCache > -1) {
                    activeObject = DataStore.load(Settings.selectedCache, (byte) 2);
                } else
                if(Settings.selectedRoute > -1) {
                    activeObject = DataStore.load(Settings.selectedRoute, (byte) 1);
                }
            } catch (Throwable _ex) {
            }
            try {
                if(Settings.selectedTrack > -1) {
                    track = DataStore.load(Settings.selectedTrack, (byte) 3);
                    // A restored track starts with its waypoint cleared.
                    track.setWaypoint(null);
                }
            } catch (Throwable _ex) {
            }
            AppController.setSplashProgress(38);
            try {
                // A recording layer is set up only when recordTrack is on and no track was
                // restored. It resumes the recording stored at recordingId unless keepTracks is
                // set; otherwise it creates a fresh kind 3 recording and saves it at once.
                if(Settings.recordTrack && track == null) {
                    if(Settings.recordingId > -1 && !Settings.keepTracks) {
                        track = DataStore.load(Settings.recordingId, (byte) 3);
                    } else {
                        track = new GeoCache((byte) 3);
                        track.recording = true;
                        store.save(track);
                    }
                }
            } catch (Throwable _ex) {
            }
            AppController.setSplashProgress(39);
        } catch (Throwable _ex) {
        }
        // Restore the page and its variants from the saved indices
        pageIndex = Settings.pageIndex;
        statisticsIndex = Settings.statisticsIndex;
        dialStyleIndex = Settings.dialStyleIndex;
        trackViewIndex = Settings.trackViewIndex;
        speedStyleIndex = Settings.speedStyleIndex;
        nextPage();
        previousPage();
        stepStatisticsSet(true);
        stepStatisticsSet(false);
        stepDialStyle(true);
        stepDialStyle(false);
        stepTrackView(true);
        stepTrackView(false);
        stepSpeedStyle(true);
        stepSpeedStyle(false);
    }

    /**
     * True exactly while a session object exists.
     */
    public final boolean hasSession() {
        if( gpsSession != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Staged shutdown. Each phase sets shutdownPhase, repaints and sleeps briefly, so
     * drawExitMessage can show one more line. The finally block always destroys the midlet, even
     * when saving throws.
     */
    public final void run() {
        try {
            // Detaching the listener stops further commands from arriving while shutdown is in
            // progress.
            setCommandListener(null);
            // Phase 1: Stop NetRadar
            shutdownPhase = (byte) 1;
            try {
                // Records whether AppMain was running at exit, before stopRadar clears it.
                Settings.radarRunning = AppMain.current != null;
                stopRadar();
            } catch (Throwable _ex) {
            }
            repaint();
            try {
                Thread.sleep(200L);
            } catch (Throwable _ex) {
            }
            shutdownPhase = (byte) 2;
            try {
                if(gpsSession != null) {
                    try {
                        try {
                            // The finally block ends the session even when close throws.
                            finishSession();
                        } finally {
                            setSessionActive(false);
                        }
                    } catch (Throwable _ex) {
                    }
                    repaint();
                    // Polls every 30 ms, for at most 3000 ms, until Event.closing becomes false.
                    long deadline = System.currentTimeMillis() + 3000L;
                    try {
                        while(Event.closing && deadline > System.currentTimeMillis()) {
                            Thread.sleep(30L);
                        }
                    } catch (Throwable throwable1) {
                    }
                }
            } catch (Throwable throwable) {
            }
            // Phase 3: GPS Closed
            shutdownPhase = (byte) 3;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }

            // Phase 4: Cached Data flushed
            shutdownPhase = (byte) 4;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }

            // Phase 5: Save settings and clear resources
            shutdownPhase = (byte) 5;
            // This write-back mirrors the restoration in the constructor field by field, and it
            // stores indices rather than the derived values.
            Settings.mapZoom = zoomLevel;
            Settings.mapX = offsetX;
            Settings.mapY = offsetY;
            Settings.deltaX = deltaX;
            Settings.deltaY = deltaY;
            Settings.listIndex = lastValue;
            Settings.pageIndex = pageIndex;
            Settings.statisticsIndex = statisticsIndex;
            Settings.dialStyleIndex = dialStyleIndex;
            Settings.trackViewIndex = trackViewIndex;
            Settings.speedStyleIndex = speedStyleIndex;
            Settings.setEnabled((byte) 12, Event.flagPrimary);
            Settings.setEnabled((byte) 13, Event.flagSecondary);
            // All three selections are reset to -1 first and then set only for the objects still
            // shown, so ids from an earlier run cannot remain.
            Settings.selectedCache = -1;
            Settings.selectedRoute = -1;
            Settings.selectedTrack = -1;
            try {
                if( activeObject != null) {
                    if( activeObject.type == 2) {
                        Settings.selectedCache =  activeObject.id;
                    } else
                    if( activeObject.type == 1) {
                        Settings.selectedRoute =  activeObject.id;
                    }
                    try {
                        store.save(activeObject);
                    } catch (Throwable _ex) {
                    }
                    activeObject = null;
                }
                if(track != null) {
                    boolean saved;
                    // With keepTracks set, a recording is saved as a plain track with id -1. A
                    // recording is saved only if it has points; a non-recording layer is always
                    // saved. The recording flag is then restored, so a kind 3 recording stores its
                    // id in recordingId and a plain track stores it in selectedTrack.
                    if((saved = track.recording) && Settings.keepTracks) {
                        track.recording = false;
                        track.id = -1;
                    }
                    try {
                        if(!saved || track.points.size() > 0) {
                            store.save(track);
                        }
                    } catch (Throwable _ex) {
                    }
                    track.recording = saved;
                    if(track.type == 3) {
                        if(track.recording) {
                            Settings.recordingId = track.id;
                        } else {
                            Settings.selectedTrack = track.id;
                        }
                    }
                }
            } catch (Throwable _ex) {
            }
            // Drops the back layer and moves off page 3 if it is there.
            clearTrack();
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }
            // paused now holds the save result. drawExitMessage shows it as Success or Fail, and
            // an error alert appears when the save fails.
            paused = store.saveSettings();
            if(!paused) {
                showMessage("ERROR", "REINSTALL!", AlertType.ERROR, this);
            }
            shutdownPhase = (byte) 6;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }

            // Phase 7 draws the final lines. serviceRepaints forces them onto the screen before
            // the 700 ms pause.
            shutdownPhase = (byte) 7;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(700L);
            } catch (Throwable _ex) {
            }
        }
        finally {
            // Teardown runs whatever happened above. It clears the display and the static
            // instances, then destroys and releases the midlet.
            setCurrent(null);
            instance = null;
            AppController.instance.midlet.destroyApp(true);
            AppController.instance.midlet.notifyDestroyed();
            AppController.instance.midlet = null;
            AppController.instance = null;
        }
    }

    /**
     * exiting makes paint switch to the exit messages. The shutdown work runs on a new thread, so
     * this call returns to the event thread at once.
     */
    public final void startShutdown() {
        exiting = true;
        repaint();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Commands are routed by their source: the exit confirmation form, this canvas, or editForm.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if( displayable ==  confirmForm) {
            // Yes returns to the current screen and starts shutdown. Cancel returns as well but
            // drops the form and its commands, so the next exit request builds new ones.
            if( command ==  yesCommand) {
                showCurrent();
                startShutdown();
                return;
            }
            if( command ==  cancelCommand) {
                showCurrent();
                confirmForm = null;
                yesCommand = cancelCommand = null;
                return;
            }
        } else
        if( displayable ==  this) {
            if( command ==  exitCommand) {
                // The form and its commands are built anew on each exit request and point their
                // listener back here.
                confirmForm = new Form(Strings.get(89));
                confirmForm.append(new StringItem((new StringBuffer()).append(Strings.get(89)).append(" ?").toString(), ""));
                yesCommand = new Command(Strings.get( 206), Command.OK, 1);
                cancelCommand = new Command(Strings.get( 207), Command.CANCEL, 2);
                confirmForm.addCommand(yesCommand);
                confirmForm.addCommand(cancelCommand);
                confirmForm.setCommandListener(this);
                setCurrent(confirmForm);
            } else
            if( command ==  hideCommand) {
                setCurrent(null);
                AppController.instance.midlet.notifyPaused();
            } else
            if( command ==  backCommand) {
                AppController.instance.showMainMenu();
            } else
            if(command == infoCommand) {
                AppController.instance.showMainMenu();
            } else
            if( command ==  navigationCommand) {
                AppController.instance.showSourceList();
            } else
            if(command == menuCommand) {
                AppController.instance.showMainMenu();
            } else
            if( command ==  connectCommand) {
                // The same command toggles the session. With none open it connects; otherwise it
                // clears the stored Bluetooth address, marks the settings changed and ends the
                // session.
                if(gpsSession == null) {
                    startConnection();
                } else {
                    Settings.bluetoothAddress = Defaults.emptyValue;
                    Settings.settingsChanged = true;
                     setSessionActive(false);
                }
            } else
            if( command ==  radarCommand) {
                // The same command starts AppMain when none is running and stops it otherwise.
                if(AppMain.current == null) {
                    startRadar();
                } else {
                    stopRadar();
                }
            }
        } else
        if(displayable == editForm) {
            if(command == confirmCommand) {
                applyEdits();
            } else
            if(command == formBackCommand) {
                deleteEdited();
            }
        }
    }

    /**
     * An empty radarServer opens the network settings instead of starting. Otherwise any running
     * instance is stopped first, so at most one AppMain exists, and the command is replaced with
     * the string 177 label.
     */
    public final void startRadar() {
        if(Settings.radarServer.equals(Defaults.emptyValue)) {
            AppController.instance.getMainMenu();
            AppController.instance.loadNetSettings();
        } else {
            stopRadar();
            removeCommand(radarCommand);
            radarCommand = new Command((new StringBuffer()).append("NetRadar ").append(Strings.get( 177)).toString(), Command.ITEM, 12);
            addCommand(radarCommand);
            AppMain.current = new AppMain();
            repaint();
        }
    }

    /**
     * The label is reset to string 176 even when nothing was running, so calling this twice does
     * no harm.
     */
    public final void stopRadar() {
        if(AppMain.current != null) {
            AppMain.current.stop();
        }
        AppMain.current = null;
        removeCommand(radarCommand);
        radarCommand = new Command((new StringBuffer()).append("NetRadar ").append(Strings.get( 176)).toString(), Command.ITEM, 12);
        addCommand(radarCommand);
        repaint();
    }

    /**
     * Page 3 is the only page tied to the back layer (it drives stepTrackView), so it falls
     * back to 1 when the layer goes.
     */
    public final void clearTrack() {
        track = null;
        if(page == 3) {
            page = 1;
        }
    }

    public final void finishSession() {
        if(gpsSession != null) {
            gpsSession.close();
        }
    }

    /**
     * Activating a non-serial session starts a 30000 ms TimeoutTask that runs every 1000 ms after
     * 500 ms, and paint shows its remaining time. Any other call cancels that task and resets
     * connectCommand to the connect label. Both paths close the screen and stop the session, but only
     * false drops gpsSession. Every Throwable is swallowed.
     */
    public final void setSessionActive(boolean active) {
        try {
            if(active && !Settings.isSerialConnection()) {
                reconnectCountdown = new TimeoutTask(30000L);
                timer.schedule(reconnectCountdown, 500L, 1000L);
            } else {
                if(reconnectCountdown != null) {
                    reconnectCountdown.cancel();
                    reconnectCountdown = null;
                }
                removeCommand( connectCommand);
                connectCommand = new Command(Strings.get( 9), Command.ITEM, 3);
                addCommand( connectCommand);
            }
            try {
                ScreenManager.closeMenu();
            } catch (Throwable _ex) {
            }
            try {
                if(gpsSession != null) {
                    gpsSession.stop();
                }
            } catch (Throwable _ex) {
            }
            if(!active) {
                gpsSession = null;
            }
            Event.status = 0;
            return;
        } catch (Throwable _ex) {
            return;
        }
    }

    /**
     * Any pending countdown is cancelled first. A serial connection uses the init string
     * "builtin", and a Bluetooth connection uses the comm port URI. With no connection, no session
     * is created; chooseReceiver is called instead.
     */
    private void startConnection() {
        if(reconnectCountdown != null) {
            reconnectCountdown.cancel();
            reconnectCountdown = null;
        }
        if(Settings.isSerialConnection()) {
            try {
                Settings.receiverUrl = "builtin";
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isBluetoothConnection()) {
            try {
                Settings.receiverUrl = Settings.getCommPortUri();
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isNoConnection()) {
            try {
                AppController.instance.chooseReceiver(false, true);
            } catch (Throwable _ex) {
            }
        }
    }

    /**
     * A one-shot TimeoutTask fires 2200 ms later on the shared timer.
     */
    public static void scheduleDelayedTask() {
        timer.schedule(new TimeoutTask(), 2200L);
    }

    /**
     * gpsSession is cleared only when a countdown was pending. Unlike startConnection, a serial
     * restart keeps the existing receiverUrl. With no connection, it reconnects only if a
     * non-empty init string remains.
     */
    public final void restartSession() {
        if(reconnectCountdown != null) {
            reconnectCountdown.cancel();
            reconnectCountdown = null;
            gpsSession = null;
        }
        if(Settings.isSerialConnection()) {
            try {
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isBluetoothConnection()) {
            try {
                Settings.receiverUrl = Settings.getCommPortUri();
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isNoConnection()) {
            try {
                if(Settings.receiverUrl != null && !Settings.receiverUrl.equals(Defaults.emptyValue)) {
                    createSession();
                }
                repaint();
            } catch (Throwable _ex) {
            }
        }
    }

    /**
     * Builds the session from receiverUrl. The Event's flag is true for Bluetooth or no
     * connection. Only a serial session is dispatched, and it records "internal" as the address.
     * connectCommand is relabelled with string 10, so the next press ends the session instead of
     * connecting.
     */
    public final void createSession() {
        followGps = true;
        try {
            ScreenManager.closeMenu();
        } catch (Throwable _ex) {
        }
        gpsSession = new Event(Settings.receiverUrl, Settings.isNoConnection() | Settings.isBluetoothConnection());
        try {
            if(Settings.isSerialConnection()) {
                ScreenManager.dispatchEvent(gpsSession);
                Settings.bluetoothAddress = "internal";
            }
        } catch (Throwable _ex) {
        }
        removeCommand( connectCommand);
        connectCommand = new Command(Strings.get( 10), Command.ITEM, 5);
        addCommand(connectCommand);
        if(autoConnect) {
            showCurrent();
        }
        repaint();
    }

    /**
     * Wraps at the end of the array: index 7 goes to 8, and index 8 goes to 0 because 8 > 7.
     */
    private static void nextPage() {
        pageIndex = pageIndex > pages.length - 2 ? 0 : pageIndex + 1;
        page = pages[pageIndex];
    }

    private static void previousPage() {
        // Wraps at the start of the array: index 0 goes to 8.
        pageIndex = pageIndex > 0 ? pageIndex - 1 : pages.length - 1;
        page = pages[pageIndex];
    }

    /**
     * Sends the step to whichever variant the current page selects. Pages 1, 2 and 7 have no
     * variant, so the call changes nothing.
     */
    private void stepCurrentValue(boolean forward) {
        if(page == 3) {
            stepTrackView(forward);
        } else
        if(page == 4) {
            stepCoordinatesMode(forward);
        } else
        if(page == 9) {
            stepInfoMode(forward);
        } else
        if(page == 5) {
            stepStatisticsSet(forward);
        } else
        if(page == 6) {
            stepSpeedStyle(forward);
        } else
        if(page == 8) {
            stepDialStyle(forward);
        }
    }

    /**
     * statisticsSets holds 0 to 9 in order, so statisticsSet always equals statisticsIndex.
     */
    private static void stepStatisticsSet(boolean forward) {
        if(forward) {
            statisticsIndex = statisticsIndex > statisticsSets.length - 2 ? 0 : statisticsIndex + 1;
        } else {
            statisticsIndex = statisticsIndex > 0 ? statisticsIndex - 1 : statisticsSets.length - 1;
        }
        statisticsSet = statisticsSets[statisticsIndex];
    }

    /**
     * Moves through dialStyles and sets dialStyle. Because the order is 0, 1, 3, 2, a forward
     * step from dialStyle 1 gives 3.
     */
    private static void stepDialStyle(boolean forward) {
        if(forward) {
            dialStyleIndex = dialStyleIndex > dialStyles.length - 2 ? 0 : dialStyleIndex + 1;
        } else {
            dialStyleIndex = dialStyleIndex > 0 ? dialStyleIndex - 1 : dialStyles.length - 1;
        }
        dialStyle = dialStyles[dialStyleIndex];
    }

    /**
     * Moves through trackViews and sets trackView; forward from 3 gives 2, and forward from 4 wraps to
     * 1.
     */
    private static void stepTrackView(boolean forward) {
        if(forward) {
            trackViewIndex = trackViewIndex > trackViews.length - 2 ? 0 : trackViewIndex + 1;
        } else {
            trackViewIndex = trackViewIndex > 0 ? trackViewIndex - 1 : trackViews.length - 1;
        }
        trackView = trackViews[trackViewIndex];
    }

    private static void stepSpeedStyle(boolean forward) {
        if(forward) {
            speedStyleIndex = speedStyleIndex > speedStyles.length - 2 ? 0 : speedStyleIndex + 1;
        } else {
            speedStyleIndex = speedStyleIndex > 0 ? speedStyleIndex - 1 : speedStyles.length - 1;
        }
        speedStyle = speedStyles[speedStyleIndex];
    }

    private static void stepCoordinatesMode(boolean forward) {
        if(forward) {
            coordinatesModeIndex = coordinatesModeIndex > coordinatesModes.length - 2 ? 0 : coordinatesModeIndex + 1;

        } else {
            coordinatesModeIndex = coordinatesModeIndex > 0 ? coordinatesModeIndex - 1 : coordinatesModes.length - 1;
        }

        coordinatesMode = coordinatesModes[coordinatesModeIndex];
    }

    private static void stepInfoMode(boolean forward) {
        if(forward) {
            infoModeIndex = infoModeIndex > infoModes.length - 2 ? 0 : infoModeIndex + 1;
        } else {
            infoModeIndex = infoModeIndex > 0 ? infoModeIndex - 1 : infoModes.length - 1;
        }
        infoMode = infoModes[infoModeIndex];
    }

    /**
     * The state flips at most once per 4000 ms, and only when this is called; it does not run on a
     * timer.
     */
    private boolean isBlinkOn() {
        if(blinkTimestamp + 4000L < System.currentTimeMillis()) {
            blinkTimestamp = System.currentTimeMillis();
            blinkState = !blinkState;
        }
        return blinkState;
    }

    /**
     * Draws the back layer with the current trackView and the grid flag; there is nothing to draw
     * when no layer is loaded.
     */
    private void drawTrackView(Graphics graphics, int y) {
        if(track != null) {
            track.draw(graphics, trackView, showGrid, y);
        }
    }

    /**
     * With screenLeft and screenTop at 0, as updateLayout sets them, this accepts x from -screenWidth
     * to 2*screenWidth and y from -screenHeight to 2*screenHeight. For a 240-pixel width, x = 400
     * passes and x = 500 fails.
     */
    public static boolean containsPoint(int x, int y) {
        if(x - (screenWidth - screenLeft) <= screenWidth && x + (screenWidth - screenLeft) >= screenLeft) {
            if(y - (screenHeight - screenTop) <= screenHeight && y + (screenHeight - screenTop) >= screenTop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only sets a flag; the layout is recomputed on the next paint.
     */
    public final void sizeChanged(int width, int height) {
        needsLayout = true;
    }

    /**
     * True while the canvas is on the screen; the backlight task reads it.
     */
    public static boolean visible;

    protected final void showNotify() {
        visible = true;
    }

    protected final void hideNotify() {
        visible = false;
    }

    /**
     * Stores the settings at once, as the backlight modes change.
     */
    private static void saveState() {
        instance.store.saveSettings();
    }

    /**
     * Called after the settings were written: the canvas takes up the ones it applies itself.
     */
    public final void applySettings() {
        setFullScreenMode(Settings.fullScreenOn);
        repaint();
    }

    /**
     * Adds one line per completed phase at y = i * fontHeight. The last two
     * lines appear only after phase 6 and report the save result held in paused.
     */
    private void drawExitMessage(Graphics g) {
        g.setColor(0);
        g.fillRect(screenLeft, screenTop, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.setFont(Defaults.fontSmall);
        int h = g.getFont().getHeight();
        g.drawString("Exiting...", 0, 0, Graphics.LEFT | Graphics.TOP);
        if(shutdownPhase > 1) {
            g.drawString("NetRadar closed.", 0, h, Graphics.LEFT | Graphics.TOP);
        }
        if(shutdownPhase > 2) {
            g.drawString("GPS closing...", 0, h + h, Graphics.LEFT | Graphics.TOP);
        }
        if(shutdownPhase > 3) {
            g.drawString("GPS closed.", 0, h + h + h, Graphics.LEFT | Graphics.TOP);
        }
        if(shutdownPhase > 4) {
            g.drawString("Cache flushed.", 0, h * 4, Graphics.LEFT | Graphics.TOP);
        }
        if(shutdownPhase > 5) {
            g.drawString("Track saved.", 0, h * 5, Graphics.LEFT | Graphics.TOP);
        }
        if(shutdownPhase > 6) {
            String status = paused ? "Success" : "Fail";
            g.drawString((new StringBuffer()).append("Options saved: ").append(status).toString(), 0, h * 6, Graphics.LEFT | Graphics.TOP);
            g.drawString("Bye Bye...", 0, h * 7, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Resets the origin to 0 and swaps width and height when rotated; paint calls it only with
     * false. A 240 by 320 canvas gives a center of (120, 160).
     */
    private void updateLayout(boolean rotated) {
        screenLeft = 0;
        screenTop = 0;
        if(rotated) {
            screenHeight = getWidth();
            screenWidth = getHeight();
        } else {
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
        centerX = (screenLeft + screenWidth) / 2;
        centerY = (screenTop + screenHeight) / 2;
    }

    /**
     * The exit screen replaces all other drawing. Otherwise the layout is recomputed when flagged,
     * then the display is drawn, followed by the icon column, the countdown band, the popup menu
     * and the warning mark.
     */
    public final void paint(Graphics g) {
        if(exiting) {
            drawExitMessage(g);
            return;
        }
        if(needsLayout) {
            updateLayout(false);
            needsLayout = false;
        }
        drawDisplay(g);
        int iconSize = Defaults.mainFont.getHeight();
        // The icons are spaced by dy = 5/3 of the font height. With a 15-pixel font and a width of
        // 240, dy is 25 and the icons sit at x 213 and 186 and at y 50, 100 and 125. Each icon is
        // drawn twice: first in shadowColor one pixel down and right, then in textColor on
        // top, which gives a shadow.
        if(page == 1 && paused) {
            int dy = iconSize * 5 / 3;
            zoomInButtonY = dy *2;
            zoomOutButtonY = dy *2;
            buttonSize = dy;
            fullScreenButtonY = dy *4;
            followButtonY = dy *4;
            menuButtonY = dy *5;
            zoomInButtonX = screenWidth - dy - 2;
            zoomOutButtonX = screenWidth - dy - 2 - dy - 2;
            fullScreenButtonX = screenWidth - dy - 2;
            followButtonX = screenWidth - dy - 2 - dy - 2;
            menuButtonX = fullScreenButtonX;
            g.setColor(Settings.shadowColor);
            drawIcon(g, zoomInButtonX + 1, zoomInButtonY + 1, dy, (byte) 2);
            drawIcon(g, zoomOutButtonX + 1, zoomOutButtonY + 1, dy, (byte) 1);
            drawIcon(g, fullScreenButtonX + 1, fullScreenButtonY + 1, dy, (byte) 3);
            drawIcon(g, followButtonX + 1, followButtonY + 1, dy, (byte) 6);
            drawIcon(g, menuButtonX + 1, menuButtonY + 1, dy, (byte) 7);
            g.setColor(Settings.textColor);
            drawIcon(g, zoomInButtonX, zoomInButtonY, dy, (byte) 2);
            drawIcon(g, zoomOutButtonX, zoomOutButtonY, dy, (byte) 1);
            drawIcon(g, fullScreenButtonX, fullScreenButtonY, dy, (byte) 3);
            drawIcon(g, followButtonX, followButtonY, dy, (byte) 6);
            drawIcon(g, menuButtonX, menuButtonY, dy, (byte) 7);
        }
        // The countdown band is two font heights tall and starts four font heights above center.
        // The two lines end 3 and 2 font heights above center.
        if(reconnectCountdown != null) {
            g.setFont(Defaults.mainFont);
            int fh = Defaults.mainFont.getHeight();
            g.setColor(0);
            g.fillRect(0, centerY - fh - fh - fh - fh, screenWidth, fh + fh);
            g.setColor(0xff3020);
            g.drawString(Strings.get( 162), centerX, centerY - fh - fh - fh, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(Defaults.formatSeconds(reconnectCountdown.remaining), centerX, centerY - fh - fh, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if(menu != null) {
            menu.draw(g);
        }
        // The mark is made of filled rectangles whose unit is one ninth of half the screen width; a
        // width of 240 gives x = 60 and a unit of 13. While keysLocked is false, three adjacent
        // lines strike across it.
        if(showLockMark) {
            int x = screenWidth / 4;
            int x1 = 3 * screenWidth / 4;
            int y = 2 * screenHeight / 3;
            int unit = (x1 - x) / 9;
            g.setColor(0xffff30);
            g.fillRect(x, y + unit, unit * 6, unit);
            g.fillRect(x, y + unit, unit, unit + unit + unit);
            g.fillRect(x + unit + unit, y + unit, unit, unit + unit);
            g.fillRect(x + unit * 6, y - unit, unit * 3, unit);
            g.fillRect(x + unit * 6, y + unit * 3, unit * 3, unit);
            g.fillRect(x + unit * 6, y - unit, unit, unit * 4);
            g.fillRect(x + unit * 8, y - unit, unit, unit * 4);
            if(!keysLocked) {
                g.setColor(0xff0000);
                g.drawLine(x - unit, y + unit * 4, x + unit * 10, y - unit);
                g.drawLine(x - unit, (y + unit * 4) - 1, x + unit * 10, (y - unit) - 1);
                g.drawLine(x - unit, (y + unit * 4) - 2, x + unit * 10, (y - unit) - 2);
            }
        }
    }

    /**
     * Ranges from 1 to 7 during run; drawExitMessage compares against it to decide how many lines
     * to show.
     */
    private byte shutdownPhase;
    private boolean exiting;
    private Form confirmForm;
    private Command yesCommand;
    private boolean justRestored;
    private long overlayFrozenUntil;
    /**
     * Only the index into this array is saved to Settings, so changing the array's order changes
     * what a saved index restores.
     */
    private static final byte pages[] = { 1, 2, 3, 4, 9, 5, 7, 6, 8};
    private static int pageIndex;
    private boolean showGrid = true;
    private boolean blinkState;
    private long blinkTimestamp = System.currentTimeMillis();
    public static boolean showLockMark;
    public static short lastValue;
    public boolean needsLayout = true;
    /**
     * Ordered from 50000 down to 0.00001 in a 5, 2, 1 pattern for each power of ten.
     */
    private double scaleTable[] = {
        50000D, 20000D, 10000D, 5000D, 2000D, 1000D, 500D, 200D, 100D, 50D,
        20D, 10D, 5D, 2D, 1D, 0.5D, 0.2D, 0.1D, 0.05D,
        0.02D, 0.01D, 0.005D, 0.002D, 0.001D, 0.0005D, 0.0002D, 0.0001D, 5E-005D, 2E-005D,
        1.0E-005D
    };
    public int dragStartY1;
    public int dragStartX2;
    private static byte initStage = 1;
    private int colorBuffer[] = {
        0, 0, 0, 0
    };
    /**
     * Press time used to delay hold actions; after a hold action fires it is pushed far into the
     * future, so one hold fires only once.
     */
    private long nextRepeatTime;
    private boolean inPause;
    public static boolean demoMode;
    private Form editForm;
    private TextField nameField;
    private ChoiceGroup typeChoice;
    private TextField addressField;
    private TextField angleField;
    public static byte lastMapMode;
    private MotionThread infoPanel;

  /*
   * A map canvas that turns key and pointer input into panning, mode switches, menu actions and a
   * waypoint form, and it holds helpers that draw segment digits and small icons. keyPressed,
   * keyReleased and keyRepeated all pass into handleKey with event type 1, 2 or 3. handleKey records
   * recent digit keys, lets an open PopupMenu take the key first, then dispatches by key code and
   * finally by game action. Panning either changes the public static offsetX/offsetY at once or,
   * when layer 7 is enabled, only sets moveDirX/moveDirY and wakes a MotionThread through notifyAll
   * on this canvas. showEditForm must run before applyEdits or deleteEdited, which both drop the
   * form fields and show the canvas again.
   */

	/**
	 * Set from the current offsets on a long tap; used as the new waypoint's position when the
	 * tracked Event position is not used.
	 */
	public static double cursorLat;

	public static double cursorLon;

	/**
	 * Calibration nudges changed by the direction keys while Settings.calibrationMode is on;
	 * calibrationZoom records the zoomLevel each nudge was made in.
	 */
	public static int shiftX;

	public static int shiftY;

	public static short calibrationZoom;

	public static double auxValue;

	public int iconY;

	// step for key-repeat movement, grows while a key is held
	private static byte keyStep = 1;

	// the last four digit/star keys pressed, newest first
	private int[] keyHistory = new int[] {
			0, 0, 0, 0
	};

	/**
	 * Set when a hold action fired, so the release that follows does not also run the short-press
	 * action.
	 */
	private boolean longPressHandled;

	public static boolean triggerRepaint;

	private TextField distanceField;

	/**
	 * Pan direction (-1, 0 or 1) for the motion thread; every key release sets it back to 0.
	 */
	public static byte moveDirX;

	public static byte moveDirY;

	/**
	 * Exists only while layer 7 is enabled; created on a key press and stopped on a press with the
	 * layer disabled.
	 */
	private MotionThread motionThread;

	public final void pointerReleased(int x, int y) {
		// a long tap without movement opens the waypoint form for the tapped position
		if (System.currentTimeMillis() - this.lastPressTime > 1500L && Math.abs(x - this.lastPointerX) < 5 && Math.abs(y - this.lastPointerY) < 5) {
			// The new position comes from the map offsets, not from the tapped pixel.
			cursorLat = Defaults.yToLat(offsetY, this.zoomLevel);
			cursorLon = Defaults.xToLon(offsetX, this.zoomLevel);
			this.showEditForm();
			this.repaint();
			return;
		}

		if (this.dragged) {
			return;
		}

		// Short tap: the offset becomes dragStart plus the travel from the anchor; e.g. centerX
		// 100, dragStartOffsetX 300, x 130 gives dx 30 and offsetX 330, applied only if 330 is below the
		// extent minus 5.
		int dx = x - centerX;
		int dy = y - centerY;
		if (dx > 0) {
			if (this.dragStartOffsetX + dx < Defaults.getExtent(this.zoomLevel) - 5) {
				offsetX = this.dragStartOffsetX + dx;
			}
		} else if (this.dragStartOffsetX + dx > 5) {
			offsetX = this.dragStartOffsetX + dx;
		}

		if (dy > 0) {
			if (this.dragStartOffsetY + dy < Defaults.getExtent(this.zoomLevel) - 5) {
				offsetY = this.dragStartOffsetY + dy;
			}
		} else if (this.dragStartOffsetY + dy > 5) {
			offsetY = this.dragStartOffsetY + dy;
		}

		this.repaint();
	}

	/**
	 * All three key callbacks share handleKey, which tells them apart by the event type byte.
	 */
	public final void keyPressed(int keyCode) {
		this.handleKey((byte) 1, keyCode);
	}

	public final void keyReleased(int keyCode) {
		this.handleKey((byte) 2, keyCode);
	}

	public final void keyRepeated(int keyCode) {
		this.handleKey((byte) 3, keyCode);
	}

	// true when the keys "*", "*", "2", "8" were pressed last, in that order
	public final boolean isCheatCodeEntered() {
		// keyHistory[3] is the oldest entry, so the order checked runs from index 3 down to 0.
		return this.keyHistory[3] == KEY_STAR && this.keyHistory[2] == KEY_STAR && this.keyHistory[1] == KEY_NUM2 && this.keyHistory[0] == KEY_NUM8;
	}

	// eventType: 1 = pressed, 2 = released, 3 = repeated
	private void handleKey(byte eventType, int keyCode) {
		// While exiting, input only repaints.
		if (this.exiting) {
			this.repaint();
		} else {
			long nowMs = System.currentTimeMillis();
			boolean motionEnabled = Settings.isEnabled((byte) 7);
			// Only presses of '*' and the digit keys shift
			// the history, so repeats and releases never add entries.
			if (eventType == 1
					&& (keyCode == KEY_STAR || keyCode == KEY_NUM0 || keyCode == KEY_NUM1 || keyCode == KEY_NUM2 || keyCode == KEY_NUM3 || keyCode == KEY_NUM4 || keyCode == KEY_NUM5 || keyCode == KEY_NUM6
							|| keyCode == KEY_NUM7 || keyCode == KEY_NUM8 || keyCode == KEY_NUM9)) {
				for (int i = this.keyHistory.length - 1; i > 0; i--) {
					this.keyHistory[i] = this.keyHistory[i - 1];
				}

				this.keyHistory[0] = keyCode;
			}

			// While keys are locked only '*' is processed.
			if (!keysLocked || keyCode == KEY_STAR) {
				boolean handled = false;
				boolean repaintNeeded = false;
				// The keys that have a hold action ('*', 1, 3, 4, 5, 6, 7, 9) run their short
				// action on release, and only if no hold action fired and keys are unlocked; other
				// releases just stop motion.
				if (eventType == 2) {
					moveDirX = 0;
					moveDirY = 0;
					keyStep = 1;
					if (keyCode != KEY_STAR && keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM5 && keyCode != KEY_NUM1 && keyCode != KEY_NUM3 && keyCode != KEY_NUM7 && keyCode != KEY_NUM9) {
						return;
					}

					if (this.longPressHandled) {
						return;
					}

					if (keysLocked) {
						return;
					}
				}

				// On press, the motion thread is started or stopped to match layer 7, and hold
				// timing restarts; hold-capable keys return so their short action waits for
				// release.
				if (eventType == 1) {
					if (!motionEnabled) {
						if (this.motionThread != null) {
							// Setting the flag and then calling notifyAll wakes a thread waiting
							// on this canvas so it can see the stop request.
							this.motionThread.stopRequested = true;
							synchronized (this) {
								this.notifyAll();
							}
						}

						this.motionThread = null;
					} else if (this.motionThread == null) {
						this.motionThread = new MotionThread();
						this.motionThread.start();
					}

					this.longPressHandled = false;
					keyStep = 1;
					this.nextRepeatTime = nowMs;
					if (keyCode == KEY_STAR || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == KEY_NUM5 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
						return;
					}
				}

				if (eventType == 3) {
					if (keyCode == KEY_NUM5 || keyCode == KEY_NUM6 || keyCode == KEY_NUM4 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
						// With a press at time T, the first repeat at or after T + 1300 ms runs
						// the hold action; then nextRepeatTime moves 1,000,000 ms ahead so later
						// repeats return here until the next press.
						if (this.nextRepeatTime + 1300L > nowMs) {
							return;
						}

						this.nextRepeatTime = nowMs + 1000000L;
						this.longPressHandled = true;
						if (keyCode == KEY_NUM5) {
							runAction((byte) 4);
						} else if (keyCode == KEY_NUM6) {
							runAction((byte) 5);
						} else if (keyCode == KEY_NUM4) {
							runAction((byte) 6);
						} else if (keyCode == KEY_NUM1) {
							runAction((byte) 11);
						} else if (keyCode == KEY_NUM3) {
							runAction((byte) 12);
						} else if (keyCode == KEY_NUM7) {
							runAction((byte) 13);
						} else if (keyCode == KEY_NUM9) {
							runAction((byte) 14);
						}

						this.repaint();
						return;
					}

					// The star key's hold action needs only 50 ms.
					if (keyCode == KEY_STAR) {
						if (this.nextRepeatTime + 50L > nowMs) {
							return;
						}

						this.nextRepeatTime = nowMs + 1000000L;
						this.toggleKeyLock();
						this.longPressHandled = true;
						return;
					}

					// Only direction keys reach here; each repeat grows the pan step by 1, so
					// offsets move 1, 2, 3 pixels and so on, capped at 10 on screens narrower than
					// 140 pixels and 20 otherwise.
					if (screenWidth < 140) {
						if (keyStep < 10) {
							keyStep++;
						}
					} else if (keyStep < 20) {
						keyStep++;
					}
				}

				// Every processed key stores the current time in BacklightTask.lastStartMillis.
				BacklightTask.lastStartMillis = nowMs;
				if (eventType == 2 && keyCode != KEY_STAR && keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM5 && keyCode != KEY_NUM1 && keyCode != KEY_NUM3 && keyCode != KEY_NUM7 && keyCode != KEY_NUM9) {
					return;
				}

				// A key the menu consumes skips both switch statements but still leads to a
				// repaint.
				boolean handledByMenu = this.menu != null && this.menu.handleMenuKey(keyCode);
				if (!handledByMenu) {
					switch (keyCode) {
						case KEY_POUND:
							if (page == 1) {
								runAction((byte) 10);
							}

							handled = true;
							break;
						case KEY_STAR:
							this.showMenu();
							handled = true;
							break;
						case KEY_NUM0:
							// In page 5, key 0 runs the Event or Settings operation picked by
							// statisticsSet, and value 7 calls System.gc().
							if (page == 1) {
								runAction((byte) 9);
							} else if (page == 5) {
								if (statisticsSet == 7) {
									System.gc();
								}

								if (statisticsSet == 4) {
									Event.resetAltitudeRange();
								} else if (statisticsSet == 3) {
									Event.resetLeg();
								} else if (statisticsSet == 6) {
									Event.resetClimbRates();
								} else if (statisticsSet == 2) {
									Event.resetSpeeds();
								} else if (statisticsSet == 1) {
									Settings.odometer = 0.0F;
									Settings.odometerTime = 0L;
								}
							}

							handled = true;
							break;
						case KEY_NUM1:
							if (page == 1) {
								runAction((byte) 2);
							} else if (page == 8) {
								// In dialStyle 2 keys 1 and 3 change activeObject.detailScroll
								// instead of the zoom.
								if (dialStyle == 2) {
									if (this.activeObject != null) {
										this.activeObject.detailScroll++;
									}
								} else if (this.crossTrackScale < 128.0F) {
									this.crossTrackScale *= 2.0F;
								}
							}

							handled = true;
							break;
						case KEY_NUM2:
							nextPage();
							handled = true;
							break;
						case KEY_NUM3:
							if (page == 1) {
								runAction((byte) 3);
							} else if (page == 8) {
								if (dialStyle == 2) {
									if (this.activeObject != null) {
										this.activeObject.detailScroll--;
									}
								} else if (this.crossTrackScale > 0.01) {
									this.crossTrackScale = (float) (this.crossTrackScale * 0.5);
								}
							}

							handled = true;
							break;
						case KEY_NUM4:
							runAction((byte) 0);
							handled = true;
							break;
						case KEY_NUM5:
							if (page == 1) {
								followGps = !followGps;
								handled = true;
							} else {
								if (page == 3) {
									this.showGrid = !this.showGrid;
								}

								handled = true;
							}
							break;
						case KEY_NUM6:
							runAction((byte) 1);
							handled = true;
							break;
						case KEY_NUM7:
							runAction((byte) 7);
							handled = true;
							break;
						case KEY_NUM8:
							previousPage();
							handled = true;
							break;
						case KEY_NUM9:
							runAction((byte) 8);
							handled = true;
							break;
					}

					// Keys without a digit binding fall back to MIDP game actions.
					if (!handled) {
						int gameAction = getGameAction(keyCode);
						switch (gameAction) {
							case UP:
								// Calibration mode takes precedence over panning and page
								// changes.
								if (Settings.calibrationMode) {
									shiftY++;
									calibrationZoom = (short) this.zoomLevel;
									break;
								}

								// Up pans only in page 1 outside followGps; otherwise it moves
								// to the previous page.
								if (page == 1 && !followGps) {
									// With layer 7 the key only records a direction, and the
									// motion thread does the moving.
									if (motionEnabled) {
										if (moveDirY == 0) {
											moveDirY = -1;
										}

										repaintNeeded = true;
									} else if (offsetY - keyStep > 0) {
										offsetY -= keyStep;
									}
								} else {
									previousPage();
								}
								break;
							case LEFT:
								if (Settings.calibrationMode) {
									shiftX++;
									calibrationZoom = (short) this.zoomLevel;
									break;
								}

								// Left in page 1 does nothing in followGps; in other steps it
								// decreases the current value through stepCurrentValue.
								if (page == 1) {
									if (followGps) {
										break;
									}

									if (motionEnabled) {
										if (moveDirX == 0) {
											moveDirX = -1;
										}

										repaintNeeded = true;
									} else if (offsetX - keyStep > 0) {
										offsetX -= keyStep;
									}
								} else {
									this.stepCurrentValue(false);
								}
								break;
							default:
								break;
							case RIGHT:
								if (Settings.calibrationMode) {
									shiftX--;
									calibrationZoom = (short) this.zoomLevel;
									break;
								}

								if (page == 1) {
									if (followGps) {
										break;
									}

									if (motionEnabled) {
										if (moveDirX == 0) {
											moveDirX = 1;
										}

										repaintNeeded = true;
									} else if (offsetX + keyStep < Defaults.getExtent(this.zoomLevel)) {
										offsetX += keyStep;
									}
								} else {
									this.stepCurrentValue(true);
								}
								break;
							case DOWN:
								if (Settings.calibrationMode) {
									shiftY--;
									calibrationZoom = (short) this.zoomLevel;
									break;
								}

								if (page == 1 && !followGps) {
									if (motionEnabled) {
										if (moveDirY == 0) {
											moveDirY = 1;
										}

										repaintNeeded = true;
									} else if (offsetY + keyStep < Defaults.getExtent(this.zoomLevel)) {
										offsetY += keyStep;
									}
								} else {
									nextPage();
								}
								break;
							// FIRE toggles the same things as key 5.
							case FIRE:
								if (page == 1) {
									followGps = !followGps;
								} else {
									if (page == 3) {
										this.showGrid = !this.showGrid;
									}
								}
						}
					}
				}

				// repaintNeeded is set only when a motion direction was recorded, so the motion
				// thread is woken instead of repainting here.
				if (repaintNeeded) {
					// wake the motion thread instead of repainting directly
					synchronized (this) {
						this.notifyAll();
					}
				} else {
					this.repaint();
				}
			}
		}
	}

	/**
	 * Cycles the backlight through Settings.lightsOn and lightsDimmed: off goes to dimmed, dimmed
	 * to full and full to off; each change
	 * is saved.
	 */
	private static void cycleBacklight() {
		triggerRepaint = true;
		if (!Settings.lightsOn) {
			Settings.lightsOn = true;
			Settings.lightsDimmed = true;
		} else if (Settings.lightsDimmed) {
			Settings.lightsDimmed = false;
			Settings.lightsOn = true;
		} else if (!Settings.lightsDimmed) {
			Settings.lightsDimmed = true;
			Settings.lightsOn = false;
		}

		saveState();
	}

	/**
	 * Builds a waypoint, adds it to activeObject at once (creating a type-2 GeoCache if none), and
	 * shows a form to edit it; applyEdits or deleteEdited then acts on activeObject.getTarget().
	 */
	private void showEditForm() {
		if (this.activeObject == null) {
			this.activeObject = new GeoCache((byte) 2);
		}

		Waypoint waypoint;
		// The tracked Event position and default name are used only when gpsSession exists and
		// followGps is on; otherwise the cursor position and a numbered name are used.
		if (this.gpsSession != null && followGps) {
			waypoint = new Waypoint(Event.latitude, Event.longitude, Event.altitude, Defaults.defaultName);
		} else {
			waypoint = new Waypoint(cursorLat, cursorLon, 0, "WP #" + String.valueOf(Settings.lastWaypointIndex));
		}

		// The counter grows on both paths, so numbered names can skip values.
		Settings.lastWaypointIndex++;
		this.activeObject.addWaypoint(waypoint);
		this.editForm = new Form(Strings.get(218));
		this.nameField = new TextField(Strings.get(222), waypoint.name, 30, TextField.ANY);
		this.editForm.append(this.nameField);
		// Distance takes up to 4 digits with default 100, angle up to 3 with default 90.
		this.distanceField = new TextField(Strings.get(247) + ", " + Strings.get(123) + "\n", "100", 4, TextField.NUMERIC);
		this.angleField = new TextField(Strings.get(268) + ", \u00b0\n", "90", 3, TextField.NUMERIC);
		Image[] images = new Image[2];
		String[] labels = new String[] {
				Strings.get(269), Strings.get(270)
		};
		// The image array holds only nulls, so entries are text only.
		// Index 0 keeps the position, and any other index makes applyEdits move it by distance and
		// angle.
		this.typeChoice = new ChoiceGroup(Strings.get(271), Choice.EXCLUSIVE, labels, images);
		this.editForm.append(this.typeChoice);
		this.editForm.append(this.distanceField);
		this.editForm.append(this.angleField);
		this.editForm.setCommandListener(this);
		this.confirmCommand = new Command(Strings.get(6), Command.ITEM, 1);
		this.editForm.addCommand(this.confirmCommand);
		this.editForm.addCommand(this.formBackCommand);
		this.setCurrent(this.editForm);
	}

	/**
	 * The finally block clears the form and shows the canvas even if parsing fails; a
	 * NumberFormatException then skips the commit and propagates.
	 */
	private void applyEdits() {
		try {
			this.activeObject.getTarget().name = this.nameField.getString();
			if (this.typeChoice.getSelectedIndex() > 0) {
				this.activeObject
						.getTarget()
						.setPosition(Double.parseDouble(this.distanceField.getString()), Double.parseDouble(this.angleField.getString()));
			}

			this.store.save(this.activeObject);
		} finally {
			this.editForm = null;
			this.confirmCommand = null;
			this.nameField = null;
			this.distanceField = null;
			this.angleField = null;
			this.typeChoice = null;
			this.setCurrent(this);
		}

	}

	/**
	 * Removes the waypoint showEditForm added, then clears the form the same way applyEdits does.
	 */
	private void deleteEdited() {
		try {
			this.activeObject.removeWaypoint(this.activeObject.getTarget());
		} finally {
			this.editForm = null;
			this.confirmCommand = null;
			this.nameField = null;
			this.distanceField = null;
			this.angleField = null;
			this.typeChoice = null;
			this.setCurrent(this);
		}

	}

	/**
	 * Replaces activeObject with a copy of track; does nothing when there is no track.
	 */
	public final void refreshMap() {
		if (this.track == null) {
			return;
		}

		this.activeObject = this.track.copy();
	}

	/**
	 * Lets at most one repaint through per 400 ms; calls inside the window are dropped, not
	 * queued, e.g. calls at 0, 100 and 450 ms repaint at 0 and 450 only.
	 */
	public final void requestRepaint() {
		if (this.lastRedrawMillis + 400L < System.currentTimeMillis()) {
			this.repaint();
			this.lastRedrawMillis = System.currentTimeMillis();
		}

	}

	// draws a three-digit number; leading zeros use a dimmed colour
	private void drawNumber(Graphics g, int value, int y, boolean tall, int color) {
		// Each digit cell is a third of the screen width less 4, e.g. 240 pixels give 76. The
		// units digit sits right of centerX and tens and hundreds to its left, so the three cells
		// centre on centerX; values of 1000 and above show only their last three digits.
		int digitWidth = screenWidth / 3 - 4;
		int digitHeight;
		if (tall) {
			digitHeight = screenHeight - 4;
		} else {
			digitHeight = screenHeight / 2 - 3;
		}

		g.setColor(color);
		drawDigit(g, value % 10, digitWidth - 3, digitHeight - 2, centerX + digitWidth / 2, y + 2);
		int dimmed = Defaults.dimColor(color, 20);
		// Once dimmed, the colour stays dimmed for the hundreds digit too, so 7 draws as a bright
		// 7 after two dim zeros.
		if (value < 10) {
			g.setColor(dimmed);
		}

		drawDigit(g, value / 10 % 10, digitWidth - 3, digitHeight - 2, centerX - digitWidth / 2, y + 2);
		if (value < 100) {
			g.setColor(dimmed);
		}

		drawDigit(g, value / 100 % 10, digitWidth - 3, digitHeight - 2, centerX - 3 * digitWidth / 2, y + 2);
	}

	// draws one digit from filled segments on a 3 x 5 grid
	private static void drawDigit(Graphics g, int digit, int width, int height, int x, int y) {
		// Integer division drops leftover pixels, e.g. width 73 and height 100 give cells of 24 by
		// 20; digits outside 0 to 9 draw nothing.
		int col = width / 3;
		int row = height / 5;
		if (digit == 0) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x, y, col, row * 5);
			g.fillRect(x + col + col, y, col, row * 5);
			g.fillRect(x, y + row * 4, col * 3, row);
			return;
		}

		if (digit == 1) {
			g.fillRect(x + col + col, y, col, row * 5);
			return;
		}

		if (digit == 2) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x + col + col, y, col, row * 3);
			g.fillRect(x, y + row * 2, col * 3, row);
			g.fillRect(x, y + row * 2, col, row * 3);
			g.fillRect(x, y + row * 4, col * 3, row);
			return;
		}

		if (digit == 3) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x + col + col, y, col, row * 5);
			g.fillRect(x, y + row * 2, col * 3, row);
			g.fillRect(x, y + row * 4, col * 3, row);
			return;
		}

		if (digit == 4) {
			g.fillRect(x + col + col, y, col, row * 5);
			g.fillRect(x, y, col, row * 3);
			g.fillRect(x, y + row * 2, col * 3, row);
			return;
		}

		if (digit == 5) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x, y, col, row * 3);
			g.fillRect(x, y + row * 2, col * 3, row);
			g.fillRect(x + col + col, y + row * 2, col, row * 3);
			g.fillRect(x, y + row * 4, col * 3, row);
			return;
		}

		if (digit == 6) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x, y, col, row * 5);
			g.fillRect(x, y + row * 2, col * 3, row);
			g.fillRect(x + col + col, y + row * 2, col, row * 3);
			g.fillRect(x, y + row * 4, col * 3, row);
			return;
		}

		if (digit == 7) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x + col + col, y, col, row * 5);
			return;
		}

		if (digit == 8) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x, y, col, row * 5);
			g.fillRect(x, y + row * 2, col * 3, row);
			g.fillRect(x + col + col, y, col, row * 5);
			g.fillRect(x, y + row * 4, col * 3, row);
			return;
		}

		if (digit == 9) {
			g.fillRect(x, y, col * 3, row);
			g.fillRect(x, y, col, row * 3);
			g.fillRect(x, y + row * 2, col * 3, row);
			g.fillRect(x + col + col, y, col, row * 5);
			g.fillRect(x, y + row * 4, col * 3, row);
		}
	}

	// draws a small square icon of the given type
	private static void drawIcon(Graphics g, int x, int y, int size, byte type) {
		// Every type draws the outline square of side size - 4; text centres
		// on the square's top edge.
		int side = size - 4;
		int quarter = side / 4;
		int half = side / 2;
		g.drawRect(x, y, side, side);
		if (type == 1 || type == 2) {
			g.fillRect(x, y + half - quarter / 2, side, quarter);
		}

		if (type == 2) {
			g.fillRect(x + half - quarter / 2, y, quarter, side);
		}

		if (type == 4) {
			g.drawString(Defaults.primaryIconText, x + half, y, Graphics.HCENTER | Graphics.TOP);
		}

		if (type == 5) {
			g.drawString(Defaults.secondaryIconText, x + half, y, Graphics.HCENTER | Graphics.TOP);
		}

		if (type == 3) {
			// Type 3 draws two overlapping filled squares when Settings.fullScreen is set, and
			// a bar over an outlined box otherwise.
			if (Settings.fullScreen) {
				g.fillRect(x + quarter, y + quarter + quarter, half, half);
				g.fillRect(x + quarter + quarter, y + quarter, half, half);
			} else {
				g.fillRect(x + quarter, y + quarter, side - half, quarter);
				g.drawRect(x + quarter, y + quarter, side - half, half);
			}
		}

		if (type == 6) {
			// Type 6 draws a diagonal cross in followGps and an upright plus otherwise.
			if (followGps) {
				g.drawLine(x, y, x + side, y + side);
				g.drawLine(x + side, y, x, y + side);
			} else {
				g.drawLine(x, y + half, x + side, y + half);
				g.drawLine(x + half, y, x + half, y + side);
			}
		}

		if (type == 7) {
			g.drawString(Defaults.tertiaryIconText, x + half, y, Graphics.HCENTER | Graphics.TOP);
		}

		if (type == 8) {
			g.drawString(Defaults.quaternaryIconText, x + half, y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final void showStatus(Object message) {
		// The message must be a String or the cast throws ClassCastException; the refresh goes
		// through the static instance, not this.
		statusText = (String) message;
		instance.requestRepaint();
	}

	/**
	 * A second call closes and drops the menu. Each CommandItem's key is the digit in its label,
	 * such as KEY_NUM1 for "1 - ".
	 */
	private void showMenu() {
		if (this.menu != null) {
			this.menu.close();
			this.menu = null;
		} else {
			this.menu = new PopupMenu(this);
			CommandItem mapItem = new CommandItem("1 - " + Strings.get(312), (byte) 15, KEY_NUM1);
			String gridLabel;
			// Toggle labels show the state when the menu opens and are not updated while it stays
			// open.
			if (Settings.getOption((byte) 1) != 0) {
				gridLabel = Strings.get(25);
			} else {
				gridLabel = Strings.get(26);
			}

			mapItem.add(new CommandItem(gridLabel, (byte) 1, KEY_NUM1));
			String centreLabel;
			if (Settings.autoCenter) {
				centreLabel = Strings.get(27);
			} else {
				centreLabel = Strings.get(28);
			}

			this.menu.add(mapItem).add(new CommandItem(centreLabel, (byte) 2, KEY_NUM2));
			// The submenu with action 3 appears only when activeObject has a primary entry; its
			// later items depend on legCount and depth.
			if (this.activeObject != null && this.activeObject.getPrimary() != null) {
				CommandItem objectItem = new CommandItem(Strings.get(29), (byte) 3, KEY_NUM3);
				objectItem.add(new CommandItem(Strings.get(30), (byte) 4, KEY_NUM1)).add(new CommandItem(Strings.get(31), (byte) 5, KEY_NUM2)).add(new CommandItem(Strings.get(32), (byte) 6, KEY_NUM3))
						.add(new CommandItem(Strings.get(33), (byte) 7, KEY_NUM4)).add(new CommandItem("5 - " + Strings.get(0), (byte) 18, KEY_NUM5));
				if (this.activeObject.legCount > 0) {
					objectItem.add(new CommandItem("6 - " + Strings.get(68), (byte) 8, KEY_NUM6));
					if (this.activeObject.legCount == 1) {
						objectItem.add(new CommandItem("7 - " + Strings.get(57), (byte) 19, KEY_NUM7));
					}

					if (this.activeObject.level < 1) {
						objectItem.add(new CommandItem("8 - " + Strings.get(6), (byte) 17, KEY_NUM8));
					}
				}

				this.menu.add(objectItem);
			}

			if (AppMain.current != null) {
				this.menu.add(new CommandItem(Strings.get(184), (byte) 14, KEY_NUM4));
			}

			if (this.gpsSession != null) {
				String rotationLabel;
				if (Settings.headingUp) {
					rotationLabel = Strings.get(197);
				} else {
					rotationLabel = Strings.get(196);
				}

				String compassLabel;
				if (Settings.showCompass) {
					compassLabel = Strings.get(203);
				} else {
					compassLabel = Strings.get(204);
				}

				this.menu.add(new CommandItem(rotationLabel, (byte) 12, KEY_NUM5)).add(new CommandItem(compassLabel, (byte) 13, KEY_NUM6));
			}

			// This submenu needs track or gpsSession, and its second item needs
			// gpsSession.
			if (this.track != null || this.gpsSession != null) {
				CommandItem trackItem = new CommandItem(Strings.get(297), (byte) 9, KEY_NUM7);
				String recordingLabel;
				if (Event.recording) {
					recordingLabel = Strings.get(298);
				} else {
					recordingLabel = Strings.get(299);
				}

				String loggingLabel;
				if (Event.logging) {
					loggingLabel = Strings.get(301);
				} else {
					loggingLabel = Strings.get(300);
				}

				trackItem.add(new CommandItem(recordingLabel, (byte) 10, KEY_NUM1));
				if (this.gpsSession != null) {
					trackItem.add(new CommandItem(loggingLabel, (byte) 11, KEY_NUM2));
				}

				this.menu.add(trackItem);
			}

		}
	}

	/**
	 * Steps grid option 1 through 0, 1, 2 and back to 0; any value of 2 or more becomes 0.
	 */
	private static void cycleGrid() {
		byte grid = Settings.getOption((byte) 1);
		byte next;
		if (grid < 2) {
			next = (byte) (grid + 1);
		} else {
			next = 0;
		}

		Settings.setOption((byte) 1, next);
	}
}
