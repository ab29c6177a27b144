/*
 * Display is the MIDP Canvas that paints the navigation pages, and drawDisplay draws one full
 * frame of the page chosen by screenKind. The pages are: the moving map (1), a compass rose (2),
 * an overlay (3), a coordinate readout (4), a statistics table (5), a speedometer (6), a memory
 * counter (7), a route dial (8) and an information page (9). Each frame first derives shared view
 * state from Event: the map centre in offsetX/count, its latitude and longitude in
 * currentScale/elapsed, and the heading in headingDeg/headingRad. The page branch then draws from
 * that state, activeScreen, backLayer and currentScreen. A shared bottom row of badges is drawn
 * next, then lastRedrawMillis is stamped. Most fields are static, so page selectors and view state
 * are shared by every instance.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements ScreenHost, CommandListener, Runnable {

  public static javax.microedition.lcdui.Display display;
  public static Display instance;
  public static boolean autoConnect = true;
  public Cleanup gameState;
  /**
   * Map centre x in the projected units returned by Defaults.lonToX for currentMode. drawDisplay
   * overwrites it from the GPS position while recenter is set, and from the tracker's target point
   * when the tracker is locked.
   */
  public static int offsetX;
  /**
   * Map centre y, the counterpart of offsetX produced by Defaults.latToY; every frame turns it
   * back into a latitude stored in currentScale.
   */
  public static int count;
  /**
   * Mode passed to every lonToX, latToY, xToLon and yToLat call here. offsetX and count only make
   * sense together with the currentMode they were computed for, so changing it without recomputing
   * them moves the map.
   */
  public int currentMode = 1;
  public int detailLevel = 1;
  public static int tabIndex;
  /**
   * Navigation object that the dials, arrows and target text follow. Type 1 is handled as a route
   * with points, a current target and a next target; types 1 and 4 both feed the cross-track
   * display on page 8.
   */
  public GeoCache activeScreen;
  /**
   * Second GeoCache, drawn under activeScreen on the map. Its point count feeds the bottom badge,
   * the memory page and the statistics page, and its name, length, altitudes and average speed
   * fill statistics set 0 and 5.
   */
  public GeoCache backLayer;
  public Vector entries = new Vector();
  public static boolean paused;
  private Command backCommand;
  private Command altCommand;
  private Command menuCommand;
  private Command aboutCommand;
  private Command exitCommand;
  private Command exitCommand2;
  private Command backCommand2;
  public Command doneCommand;
  /**
   * Every GPS-based drawing first requires this to be non-null and Event.satelliteCount to exceed
   * 1. It also supplies the icon, device, status text, time text and receivedValue shown on
   * several pages.
   */
  private Event currentScreen;
  private Command cancelCommand;
  public TimeoutTask overlay;
  /**
   * When true the map centre follows the GPS position with a speed-dependent lead and a diagonal
   * crosshair is drawn. When false offsetX/count stay put, a plus-shaped crosshair marks the
   * centre, and distances and bearings are measured from that centre.
   */
  public static boolean recenter = true;
  /**
   * Selects the page drawDisplay paints; values 1 to 9 each have a branch, and any value without
   * one falls into the map/compass branch.
   */
  public static byte screenKind = 1;
  /**
   * Picks the statistics set shown on page 5 (0 to 9); each value decides the caption and the
   * value of up to four rows.
   */
  public static byte digitValue = 0;
  /**
   * String keys handed to Strings.get for the page 5 title, indexed by digitIndex; its length also
   * divides the header underline into slots.
   */
  private static final short[] labelKeyTable = {
      128, 187, 155, 248, 220, 355, 250, 288, 124, -1
  };
  private static int digitIndex;
  public static byte displayStyle = 0;
  /**
   * Only its length is read here: it splits the page 8 header underline into four slots, and
   * barPosition picks the one that is drawn.
   */
  private static final byte[] barTicks = {0, 1, 3, 2};
  private static int barPosition;
  public static byte subMode = 1;
  /**
   * Its length splits the page 3 header underline; subIndex picks the slot.
   */
  private static final byte[] subTicks = {1, 3, 2, 4};
  private static int subIndex;
  /**
   * Page 6 variant: 1 draws the analogue gauge, while 2 and 3 call drawCounter, 3 with its flag
   * set and without the target text block.
   */
  public static byte colorMode = 1;
  /**
   * Its length splits the page 6 header underline; colorModeIndex picks the slot.
   */
  private static final byte[] colorModes = {1, 2, 3};
  private static int colorModeIndex;
  /**
   * Chooses what rows three to five of page 4 show: 0 altitude, speed and status; 1 the three
   * sensor axes; 2 the clock, time text and status.
   */
  public static byte rangeMode = 0;
  /**
   * Its length splits the page 4 header underline; rangeModeIndex picks the slot.
   */
  private static final byte[] rangeModes = {0, 1, 2};
  private static int rangeModeIndex;
  /**
   * Page 9 header marker: 0 shows '%', any other value '#'.
   */
  public static byte toggleState = 0;
  /**
   * Its length splits the page 9 header underline; toggleIndex picks the slot.
   */
  private static final byte[] toggleTicks = {0, 1};
  private static int toggleIndex;
  /**
   * Top-left corner of the drawing area; the background clear, the page headers and most
   * left-aligned text start from legendX/legendY.
   */
  public static int legendX;
  public static int legendY;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Screen point where the map centre (offsetX, count) is drawn, and the centre of the compass
   * ring, crosshair and page 2 needle.
   */
  public static int centerX;
  public static int centerY;
  /**
   * Latitude of the map centre, recomputed from count each frame. Together with elapsed it is the
   * reference point whenever the map is not following the GPS position.
   */
  public static double currentScale;
  /**
   * Longitude of the map centre, recomputed from offsetX each frame; it pairs with currentScale.
   */
  public static double elapsed;
  /**
   * Current speed-dial multiplier. Dial labels read 0, 30 and 60 times it, and a full sweep is 60
   * times it. It persists across frames so the switching thresholds can use hysteresis, and both
   * speed dials share it.
   */
  private byte scaleBand = 1;
  /**
   * Printed as "dX = ..." on the map when Settings.showLabels is on; colDelta is printed as dY
   * beside it.
   */
  public static int offsetX2;
  public static int colDelta;
  /**
   * Course in degrees, copied from Event.course whenever a GPS position is accepted.
   */
  public static double headingDeg;
  /**
   * Rotation applied to the dial rings, arrows and position marker. On page 1 it is set to 0 while
   * the compass ring is shown without mapLocked.
   */
  public static double headingRad;
  /**
   * Recomputed at the start of every frame. When true the position arrow points straight up and
   * the map target arrow has the heading subtracted.
   */
  public static boolean mapLocked;
  /**
   * True when Settings.showBearing is on and currentScreen exists. On page 1 it draws the compass
   * ring over the map and zeroes headingRad unless mapLocked.
   */
  private boolean paused2;
  private static Image cursorImage;
  private static Image altIconImage;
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
  private static boolean busy;
  public int lastPointerY;
  public int bottomPadding;
  public int dragStartX;
  public int dragStartY;
  public int cursorX;
  public int altTrack;
  public int errorCount;
  public int cursorIndex;
  /**
   * Scale of the cross-track dots on page 8: each dot step stands for 1/zoomFactor distance units,
   * and the marker stops at the third dot.
   */
  private float zoomFactor = 1.0F;
  private Command confirmCommand;
  /**
   * Time of the last drawDisplay call; it is stamped even when painting stopped part-way.
   */
  private long lastRedrawMillis;
  public static byte lastDisplayMode;

  // Paints the screen selected by screenKind.
  private void drawDisplay(final Graphics g) {
    // mapLocked needs snapToRoad, a currentScreen and recenter all at once, so any frame with
    // recenter false paints an unrotated layout. Both flags are recomputed before anything else
    // because the GPS block and every page read them.
    Display.mapLocked = Settings.snapToRoad && this.currentScreen != null && Display.recenter;
    this.paused2 = Settings.showBearing && this.currentScreen != null;

    try {
      // Clears the drawing area to black (RGB 0 in MIDP's 0xRRGGBB int form); every page then
      // paints over this background.
      g.setColor(0);
      g.fillRect(Display.legendX, Display.legendY, Display.screenWidth, Display.screenHeight);
      Font smallFont = Defaults.fontSmall;
      Font font;
      // Font choice: pages 6 and 4 force medium bold and pages 8 and 5 force large. The others
      // follow coordFormat (0 medium, 2 small, any other large), switching to the bold face when
      // sortOrder is 1.
      if (Display.screenKind == 6 || Display.screenKind == 4) {
        font = Defaults.fontMediumBold;
      } else if (Display.screenKind == 8 || Display.screenKind == 5) {
        font = Defaults.fontLarge;
      } else if (Settings.coordFormat == 0) {
        if (Settings.sortOrder == 1) {
          font = Defaults.fontMediumBold;
        } else {
          font = Defaults.fontMedium;
        }
      } else if (Settings.coordFormat == 2) {
        if (Settings.sortOrder == 1) {
          font = Defaults.fontSmallBold;
        } else {
          font = Defaults.fontSmall;
        }
      } else if (Settings.sortOrder == 1) {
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
      if (Display.mapLocked) {
        Display.recenter = true;
      }
      // A GPS position counts only with a currentScreen and more than one satellite. Every later
      // use of gpsFixAvailable and of Event coordinates in this frame depends on this test.
      if (this.currentScreen != null && Event.satelliteCount > 1) {
        Display.headingDeg = Event.course;
        // Degrees to radians through pi/180.
        Display.headingRad = Display.headingDeg * 0.017453292519943295;
        // Only the map page moves the map centre; other pages keep offsetX/count untouched but
        // still pick up the heading.
        if (Display.screenKind == 1) {
          if (Display.recenter) {
            int screenDeltaX = 0;
            int screenDeltaY = 0;
            if (!Display.mapLocked) {
              // the map is shifted ahead of the position as the speed grows
              float leadFactor = (Event.speed < 40.0f) ? ((Event.speed > 10.0f) ? ((Event.speed - 10.0f) / 15.0f) : 0.0f) : 2.0f;
              final float leadRadius = ((Display.screenWidth < Display.screenHeight) ? Display.screenWidth : Display.screenHeight) * leadFactor / 7.0f;
              // Traced for course 90: sin is 1 and cos is 0, so screenDeltaX is -34 and
              // screenDeltaY is 0. offsetX becomes the projected x plus 34, and gpsScreenX is
              // centerX - 34, so the marker sits left of centre with the extra map to its right.
              screenDeltaX = (int) (-leadRadius * Math.sin(Event.course * 0.017453292519943295));
              screenDeltaY = (int) (-leadRadius * Math.cos(Event.course * 0.017453292519943295));
            }
            // With mapLocked both deltas stay 0, so the GPS position sits exactly on
            // centerX/centerY.
            Display.offsetX = Defaults.lonToX(Event.longitude, this.currentMode) - screenDeltaX;
            Display.count = Defaults.latToY(Event.latitude, this.currentMode) + screenDeltaY;
            // The y delta has opposite signs in the two places: count adds screenDeltaY while
            // gpsScreenY subtracts it. Both therefore refer to the same map point.
            gpsScreenX = Display.centerX + screenDeltaX;
            gpsScreenY = Display.centerY - screenDeltaY;
          } else {
            // With recenter off the map centre is left alone, and the GPS position is placed by
            // its projected offset from offsetX/count, so it may fall outside the screen.
            gpsScreenX = Defaults.lonToX(Event.longitude, this.currentMode) - Display.offsetX + Display.centerX;
            gpsScreenY = Defaults.latToY(Event.latitude, this.currentMode) - Display.count + Display.centerY;
          }
          // headingRad is zeroed when the compass ring (paused2) is on without mapLocked. The ring
          // and map then stay north-up, while the position arrow still reads the course from
          // headingDeg.
          if (Display.mapLocked || !this.paused2) {
            Display.headingRad = Display.headingDeg * 0.017453292519943295;
          } else {
            Display.headingRad = 0.0;
          }
        }
        // Set for every page, not only the map; the dials, target text and badges all test it.
        gpsFixAvailable = true;
      }
      // A locked tracker overrides the GPS centring above. recenter is forced on and, if the
      // tracker has a target point, the map centre moves onto it with no lead applied.
      if (AppMain.tracker != null && AppMain.tracker.locked) {
        Display.recenter = true;
        final WayPoint lockedWaypoint = AppMain.tracker.getTargetPoint();
        if (lockedWaypoint != null) {
          Display.offsetX = Defaults.lonToX(lockedWaypoint.longitude, this.currentMode);
          Display.count = Defaults.latToY(lockedWaypoint.latitude, this.currentMode);
        }
      }
      // lineHeight comes from the font chosen above and is the layout unit for headers, text rows
      // and badges on every page.
      int lineHeight = g.getFont().getHeight();
      String label = Defaults.noValueText;
      // The map centre converted back to geographic coordinates. When the map is not following the
      // GPS position, distances, bearings and the coordinate text use currentScale/elapsed.
      Display.currentScale = Defaults.yToLat(Display.count, this.currentMode);
      Display.elapsed = Defaults.xToLon(Display.offsetX, this.currentMode);
      int headerHeight = lineHeight;
      // Page 8 header: a round-cornered bar one line high with the title centred (anchor 17 is
      // TOP|HCENTER). It has two small left-pointing triangles at its left end and an underline
      // marking slot barPosition of barTicks.length.
      if (Display.screenKind == 8) {
        g.setColor(32768);
        g.fillRoundRect(Display.legendX, Display.legendY, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(17), Display.centerX, Display.legendY, 17);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        // The underline for slot i of n runs from lineHeight/4 + (width - lineHeight/2)*i/n to the
        // same expression with i+1. With width 240, lineHeight 16, n 4 and i 1, that is x 62 to
        // 120.
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.barPosition / Display.barTicks.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.barPosition + 1) / Display.barTicks.length, lineHeight);
        g.setColor(16776960);
        // The dial needs activeScreen to be a type 1 object with at least two points; otherwise
        // only a centred message is drawn three lines down.
        boolean hasRoute = this.activeScreen != null;
        if (hasRoute) {
          hasRoute = (this.activeScreen.type == 1);
        }
        if (hasRoute) {
          hasRoute = (this.activeScreen.points.size() > 1);
        }
        if (!hasRoute) {
          g.drawString(Strings.get(234) + '-' + Strings.get(188) + '!', Display.centerX, lineHeight + lineHeight + lineHeight, 17);
        } else if (Display.displayStyle == 0 || Display.displayStyle == 1 || Display.displayStyle == 3) {
          // In portrait (width + 10 < height), style 0 takes a third of the width and styles 1 and
          // 3 take half the width less a header; otherwise the height limits the size. On 240x320
          // with lineHeight 16, style 0 gets 239/3 = 79 and styles 1/3 get 224/2 = 112.
          int dialSize = 0;
          if (Display.displayStyle == 0) {
            if (Display.screenWidth + 10 < Display.screenHeight) {
              dialSize = (Display.screenWidth - 1) / 3;
            } else {
              dialSize = (Display.screenHeight - 1 - headerHeight) / 3;
            }
          } else if (Display.displayStyle == 1 || Display.displayStyle == 3) {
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
          // Tape spacing is 100 per step when compassMode is 0, and 1000 otherwise.
          final int altitudeStep = (Settings.compassMode == 0) ? 100 : 1000;
          if (Display.displayStyle == 0) {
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
            // compassMode 0 uses Event.altitude unchanged. Modes 1 and 2 multiply it by 3.281 for
            // the value labelled with feetUnit, and any other mode shows 0.
            final int altitude = (int) ((Settings.compassMode == 0) ? Event.altitude : ((Settings.compassMode != 1 && Settings.compassMode != 2) ? 0.0f : (Event.altitude * 3.281f)));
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
              g.drawString(String.valueOf(mark), dialSize + dialSize + tick + tick, markY, 36);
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
            if (Settings.compassMode == 0) {
              altitudeText = String.valueOf(Defaults.padNumber(altitude, 4)) + ' ' + Strings.get(123);
            } else {
              altitudeText = String.valueOf(Defaults.padNumber(altitude, 4)) + ' ' + Strings.feetUnit;
            }
            g.setColor(0);
            // A black box is cleared over the tape middle before the framed altitude text is
            // written, so tape labels scrolled under it do not show through.
            g.fillRect(dialSize + dialSize + tick, scaleTop + scaleHeight / 2 - lineHeight / 2 - 1, dialSize - tick, lineHeight + 2);
            g.setColor(1113872);
            g.drawRect(dialSize + dialSize + tick, scaleTop + scaleHeight / 2 - lineHeight / 2 - 1, dialSize - tick, lineHeight + 2);
            g.drawString(altitudeText, dialSize + dialSize + tick + tick, scaleTop + scaleHeight / 2 + lineHeight / 2, 36);
            String climbText;
            if (Settings.compassMode == 0) {
              climbText = String.valueOf(Event.verticalSpeed) + ' ' + Strings.get(244);
            } else {
              // 196.86 is 3.281 times 60, the altitude factor applied per minute, labelled with
              // feetPerMinuteUnit. compassMode 0 prints the raw value with string 244 as its unit.
              climbText = String.valueOf((int) (Event.verticalSpeed * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
            }
            g.setColor(1113872);
            // Anchor 20 is TOP|LEFT, so the climb text hangs just below the tape box.
            g.drawString(climbText, dialSize + dialSize + tick, scaleTop + scaleHeight, 20);
          }
          int dialX;
          int dialY;
          int iconY;
          // Style 0 puts the dial centre at x = dialSize, with the tape and gauge to its right.
          // Styles 1 and 3 centre it horizontally and drop the icon one extra line for the text
          // rows above.
          if (Display.displayStyle == 0) {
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
          if (this.currentScreen != null) {
            if (Display.displayStyle == 0) {
              // Icon anchored bottom-left (36) at the left edge in style 0, bottom-right (40) at
              // the right screen edge otherwise.
              g.drawImage(this.currentScreen.getIcon(), 0, iconY, 36);
            } else {
              g.drawImage(this.currentScreen.getIcon(), Display.screenWidth, iconY, 40);
            }
          }
          double bearing = 0.0;
          // Default needle: a dim fixed triangle pointing up. It is painted again brighter below
          // when cross-track data is available; style 3 draws neither.
          if (Display.displayStyle != 3) {
            g.setColor(32768);
            g.fillTriangle(dialX - unit - unit, dialY + needleLength, dialX + unit + unit, dialY + needleLength, dialX, dialY - needleLength + unit + unit + unit / 2);
          }
          boolean leftOfTrack = false;
          double crossTrack = 0.0;
          double trackBearing = 0.0;
          // Cross-track data needs a type 1 or 4 activeScreen and a position. The -pi/2 in bearing
          // is undone by every sin/cos of bearing + pi/2 below, so needle points lie at bearingTo
          // minus the heading, clockwise from screen up.
          if (this.activeScreen != null && (this.activeScreen.type == 1 || this.activeScreen.type == 4) && gpsFixAvailable) {
            crossTrack = this.activeScreen.crossTrackDistance(Event.latitude, Event.longitude);
            leftOfTrack = this.activeScreen.isLeftOfTrack(Event.latitude, Event.longitude);
            bearing = -Display.headingRad + this.activeScreen.bearingTo(Event.latitude, Event.longitude) - 1.5707963267948966;
            trackBearing = this.activeScreen.trackBearing();
            // Above 0.01 a 90-degree sector is filled on the side reported by isLeftOfTrack.
            // fillArc takes degrees counter-clockwise from three o'clock, hence the
            // radian-to-degree factor and the extra quarter turn for the other side.
            if (crossTrack > 0.01) {
              final double arcStart = leftOfTrack ? -bearing : (-bearing - 1.5707963267948966);
              g.setColor(1064976);
              g.fillArc(dialX - ringRadius + 1, dialY - ringRadius + 1, ringRadius + ringRadius, ringRadius + ringRadius, (int) (arcStart * 57.29577951308232), 90);
            }
            if (Display.displayStyle != 3) {
              g.setColor(49152);
              g.fillTriangle(dialX - unit - unit, dialY + needleLength, dialX + unit + unit, dialY + needleLength, dialX, dialY - needleLength + unit + unit + unit / 2);
            }
            // needleLength is shortened by 2 for the needle strokes and restored afterwards,
            // because the ring triangle below reuses it.
            final double needle = bearing;
            g.setColor(3158271);
            needleLength -= 2;
            // In styles 0 and 1 the needle spans the whole diameter through the centre. In style 3
            // the front stroke stops 6 units from the centre, and a separate tail and arrowhead
            // are added.
            final int startX = (int) (dialX + needleLength * Math.sin(needle + 1.5707963267948966));
            final int endX = (Display.displayStyle == 3) ? ((int) (dialX + unit * 6 * Math.sin(needle + 1.5707963267948966))) : ((int) (dialX - needleLength * Math.sin(needle + 1.5707963267948966)));
            final int startY = (int) (dialY - needleLength * Math.cos(needle + 1.5707963267948966));
            final int endY = (Display.displayStyle == 3) ? ((int) (dialY - unit * 6 * Math.cos(needle + 1.5707963267948966))) : ((int) (dialY + needleLength * Math.cos(needle + 1.5707963267948966)));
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
            if (Display.displayStyle == 3) {
              final int tailStartX = (int) (dialX - needleLength * Math.sin(needle + 1.5707963267948966));
              final int tailEndX = (int) (dialX - unit * 6 * Math.sin(needle + 1.5707963267948966));
              final int tailStartY = (int) (dialY + needleLength * Math.cos(needle + 1.5707963267948966));
              final int tailEndY = (int) (dialY + unit * 6 * Math.cos(needle + 1.5707963267948966));
              g.drawLine(tailStartX, tailStartY, tailEndX, tailEndY);
              g.drawLine(tailStartX + 1, tailStartY + 1, tailEndX + 1, tailEndY + 1);
              g.drawLine(tailStartX, tailStartY + 1, tailEndX, tailEndY + 1);
              g.drawLine(tailStartX + 1, tailStartY - 1, tailEndX + 1, tailEndY - 1);
              g.drawLine(tailStartX + 1, tailStartY, tailEndX + 1, tailEndY);
              g.drawLine(tailStartX - 1, tailStartY, tailEndX - 1, tailEndY);
              g.drawLine(tailStartX - 1, tailStartY + 1, tailEndX - 1, tailEndY + 1);
              g.drawLine(tailStartX, tailStartY - 1, tailEndX, tailEndY - 1);
              g.drawLine(tailStartX - 1, tailStartY - 1, tailEndX - 1, tailEndY - 1);
              final int tipX = (int) (dialX + needleLength * Math.sin(needle + 1.5707963267948966));
              final int tipY = (int) (dialY - needleLength * Math.cos(needle + 1.5707963267948966));
              final int headX = tipX;
              // Arrowhead strokes at needle - pi/3 and needle - 2pi/3 equal the needle direction
              // minus and plus 150 degrees. Each stroke therefore leans back 30 degrees from the
              // shaft, 4 units long.
              final int headEndX = (int) (tipX + 4 * unit * Math.sin(needle - 1.0471975511965979));
              final int headY = tipY;
              final int headEndY = (int) (tipY - 4 * unit * Math.cos(needle - 1.0471975511965979));
              g.drawLine(headX, headY, headEndX, headEndY);
              g.drawLine(headX + 1, headY + 1, headEndX + 1, headEndY + 1);
              g.drawLine(headX, headY + 1, headEndX, headEndY + 1);
              g.drawLine(headX + 1, headY - 1, headEndX + 1, headEndY - 1);
              g.drawLine(headX + 1, headY, headEndX + 1, headEndY);
              g.drawLine(headX - 1, headY, headEndX - 1, headEndY);
              g.drawLine(headX - 1, headY + 1, headEndX - 1, headEndY + 1);
              g.drawLine(headX, headY - 1, headEndX, headEndY - 1);
              g.drawLine(headX - 1, headY - 1, headEndX - 1, headEndY - 1);
              final int otherHeadX = (int) (tipX + 4 * unit * Math.sin(needle - 2.0943951023931957));
              final int otherHeadY = (int) (tipY - 4 * unit * Math.cos(needle - 2.0943951023931957));
              g.drawLine(headX, headY, otherHeadX, otherHeadY);
              g.drawLine(headX + 1, headY + 1, otherHeadX + 1, otherHeadY + 1);
              g.drawLine(headX, headY + 1, otherHeadX, otherHeadY + 1);
              g.drawLine(headX + 1, headY - 1, otherHeadX + 1, otherHeadY - 1);
              g.drawLine(headX + 1, headY, otherHeadX + 1, otherHeadY);
              g.drawLine(headX - 1, headY, otherHeadX - 1, otherHeadY);
              g.drawLine(headX - 1, headY + 1, otherHeadX - 1, otherHeadY + 1);
              g.drawLine(headX, headY - 1, otherHeadX, otherHeadY - 1);
              g.drawLine(headX - 1, headY - 1, otherHeadX - 1, otherHeadY - 1);
            }
            needleLength += 2;
            // Styles 1 and 3 print the track bearing and Event.headingDegrees down the left edge,
            // in a smaller font on screens under 130 px wide.
            if (Display.displayStyle == 1 || Display.displayStyle == 3) {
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
              g.drawString(String.valueOf(Defaults.padNumber(courseValue, 3)), 0, headerHeight + lineHeight, 20);
              g.setColor(14737440);
              g.drawString(String.valueOf(Defaults.padNumber(Event.headingDegrees, 3)), 0, headerHeight + lineHeight + lineHeight, 20);
              if (Display.displayStyle == 3) {
                g.setColor(14688288);
                // In style 3 trackBearing is reused: it becomes the absolute difference, in
                // degrees, between bearingTo and the track bearing. That number later sets the
                // marker offset in place of crossTrack.
                trackBearing = Math.abs(GeoCache.angleDifference(this.activeScreen.bearingTo(Event.latitude, Event.longitude), trackBearing)) * 57.29577951308232;
                g.drawString(String.valueOf(Defaults.roundValue(trackBearing)) + '\u00b0', 0, dialY + dialSize - lineHeight, 36);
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
            if (Display.displayStyle == 3) {
              g.setColor(16776992);
              g.fillTriangle(dialX - unit - unit, dialY - needleLength - unit, dialX + unit + unit, dialY - needleLength - unit, dialX, dialY - needleLength + 2);
              g.setColor(16777215);
            }
            // Ticks every 15 degrees (pi/12) start at -heading - pi/2, screen up turned by the
            // heading, so j = 0 marks north. Multiples of 6 get 2-unit ticks, the 45-degree
            // positions (3, 9, 15, 21) get 1.5 units, and the rest get 1 unit.
            double headingDelta = -Display.headingRad - 1.5707963267948966;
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
            headingDelta = -Display.headingRad + 1.5707963267948966;
            final int labelRadius = tickRadius - unit * 2;
            String labelText = Defaults.northLabel;
            Font labelFont = g.getFont();
            // The radius shrinks by half the text width so wide letters stay inside the ring.
            // smallHeight/2 is subtracted because anchor 17 hangs text below its point.
            int labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta)), (int) (dialY - labelOffset * Math.sin(headingDelta) - smallHeight / 2), 17);
            labelText = Defaults.eastLabel;
            labelFont = g.getFont();
            labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + 1.5707963267948966)), (int) (dialY - labelOffset * Math.sin(headingDelta + 1.5707963267948966) - smallHeight / 2), 17);
            labelText = Defaults.southLabel;
            labelFont = g.getFont();
            labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + 3.141592653589793)), (int) (dialY - labelOffset * Math.sin(headingDelta + 3.141592653589793) - smallHeight / 2), 17);
            labelText = Defaults.westLabel;
            labelFont = g.getFont();
            labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
            g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta - 1.5707963267948966)), (int) (dialY - labelOffset * Math.sin(headingDelta - 1.5707963267948966) - smallHeight / 2), 17);
            // Intercardinal letters are only drawn on screens wider than 130 px.
            if (Display.screenWidth > 130) {
              labelText = Defaults.northEastLabel;
              labelFont = g.getFont();
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + 0.7853981633974483)), (int) (dialY - labelOffset * Math.sin(headingDelta + 0.7853981633974483) - smallHeight / 2), 17);
              labelText = Defaults.southEastLabel;
              labelFont = g.getFont();
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + 1.5707963267948966 + 0.7853981633974483)), (int) (dialY - labelOffset * Math.sin(headingDelta + 1.5707963267948966 + 0.7853981633974483) - smallHeight / 2), 17);
              labelText = Defaults.southWestLabel;
              labelFont = g.getFont();
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta + 3.141592653589793 + 0.7853981633974483)), (int) (dialY - labelOffset * Math.sin(headingDelta + 3.141592653589793 + 0.7853981633974483) - smallHeight / 2), 17);
              labelText = Defaults.northWestLabel;
              labelFont = g.getFont();
              labelOffset = labelRadius - labelFont.stringWidth(labelText) / 2;
              g.drawString(labelText, (int) (dialX - labelOffset * Math.cos(headingDelta - 1.5707963267948966 + 0.7853981633974483)), (int) (dialY - labelOffset * Math.sin(headingDelta - 1.5707963267948966 + 0.7853981633974483) - smallHeight / 2), 17);
            }
            markSize = unit / 2;
            // markAngle orients the centre symbol and the scale dots: style 3 uses -pi/2
            // (upright), and the other styles follow the needle bearing.
            if (Display.displayStyle == 3) {
              markAngle = -1.5707963267948966;
            } else {
              markAngle = bearing;
            }
            if (Display.displayStyle == 3) {
              g.setColor(13684944);
              g.fillTriangle((int) (dialX + unit * 2 * Math.sin(markAngle + 1.5707963267948966)), (int) (dialY - unit * 2 * Math.cos(markAngle + 1.5707963267948966)), (int) (dialX + unit * 4.5 * Math.sin(markAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979)), (int) (dialY - unit * 4.5 * Math.cos(markAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979)), (int) (dialX + unit * 4.5 * Math.sin(markAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979)), (int) (dialY - unit * 4.5 * Math.cos(markAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979)));
              final int tailX = (int) (dialX - unit * 5 * Math.sin(markAngle + 1.5707963267948966));
              final int tailY = (int) (dialY + unit * 5 * Math.cos(markAngle + 1.5707963267948966));
              g.fillTriangle((int) (tailX + unit * 1.5 * Math.sin(markAngle + 1.5707963267948966)), (int) (tailY - unit * 1.5 * Math.cos(markAngle + 1.5707963267948966)), (int) (tailX + unit * 2.3 * Math.sin(markAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979)), (int) (tailY - unit * 1.3 * Math.cos(markAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979)), (int) (tailX + unit * 2.3 * Math.sin(markAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979)), (int) (tailY - unit * 1.3 * Math.cos(markAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979)));
              final int axisX1 = dialX;
              final int axisX2 = dialX;
              final int axisY1 = dialY - unit * 5;
              final int axisY2 = dialY + unit * 5;
              g.drawLine(axisX1, axisY1, axisX2, axisY2);
              if (Display.screenWidth > 130) {
                g.drawLine(axisX1 + 1, axisY1 + 1, axisX2 + 1, axisY2 + 1);
                g.drawLine(axisX1, axisY1 + 1, axisX2, axisY2 + 1);
                g.drawLine(axisX1 + 1, axisY1 - 1, axisX2 + 1, axisY2 - 1);
                g.drawLine(axisX1 + 1, axisY1, axisX2 + 1, axisY2);
                g.drawLine(axisX1 - 1, axisY1, axisX2 - 1, axisY2);
                g.drawLine(axisX1 - 1, axisY1 + 1, axisX2 - 1, axisY2 + 1);
                g.drawLine(axisX1, axisY1 - 1, axisX2, axisY2 - 1);
                g.drawLine(axisX1 - 1, axisY1 - 1, axisX2 - 1, axisY2 - 1);
              }
            } else {
              // Other styles draw a small triangle at the centre pointing along the needle.
              g.setColor(16776992);
              g.fillTriangle((int) (dialX + unit * 1.5 * Math.sin(markAngle + 1.5707963267948966)), (int) (dialY - unit * 1.5 * Math.cos(markAngle + 1.5707963267948966)), (int) (dialX + unit * 2.5 * Math.sin(markAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979)), (int) (dialY - unit * 2.5 * Math.cos(markAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979)), (int) (dialX + unit * 2.5 * Math.sin(markAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979)), (int) (dialY - unit * 2.5 * Math.cos(markAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979)));
            }
            g.setColor(16777215);
            // Three hollow dots on each side of the centre, at 1/6, 2/6 and 3/6 of dialSize across
            // the needle direction, form the cross-track scale. With dialSize 112 they sit 18, 37
            // and 56 px out.
            for (int step = 1; step < 4; ++step) {
              final int dotDistance = (int) (0.1667f * dialSize * step);
              g.drawArc((int) (dialX - markSize / 2 - dotDistance * Math.sin(markAngle)), (int) (dialY - markSize / 2 + dotDistance * Math.cos(markAngle)), markSize, markSize, 0, 360);
              g.drawArc((int) (dialX - markSize / 2 - dotDistance * Math.sin(markAngle + 3.141592653589793)), (int) (dialY - markSize / 2 + dotDistance * Math.cos(markAngle + 3.141592653589793)), markSize, markSize, 0, 360);
            }
          } catch (Throwable t) {
            // Restores the caller's font before the throwable continues outward.
            g.setFont(savedFont);
            savedFont.getHeight();
            throw t;
          }
          // bearing is still 0.0 when no cross-track data was computed; the marker then stays at
          // the centre with its bar lying horizontally.
          final double needleAngle = bearing;
          g.setFont(savedFont);
          lineHeight = savedFont.getHeight();
          g.setColor(2162448);
          // The cross-track marker and the text block below are drawn only for type 1 objects.
          if (this.activeScreen != null && this.activeScreen.type == 1) {
            // Style 3 sets zoomFactor to 1 for this calculation only, and the saved value is put
            // back below, so the stored zoom never changes here.
            final float savedZoom = this.zoomFactor;
            if (Display.displayStyle == 3) {
              this.zoomFactor = 1.0f;
            }
            // The pixel offset is min(value, 3/zoom) * dialSize/6 * zoom, so one dot step equals
            // 1/zoom units and the marker stops at the third dot. With zoom 1 and dialSize 112,
            // crossTrack 0.5 gives 9 px, and crossTrack 5 is capped at 3 and gives 56 px.
            double maxOffset = 3.0f / this.zoomFactor;
            double scaleDistance = 1.0 / this.zoomFactor;
            int offset;
            if (Display.displayStyle == 3) {
              offset = (int) (((trackBearing < maxOffset) ? trackBearing : maxOffset) * 0.1667 * dialSize * this.zoomFactor);
            } else {
              offset = (int) (((crossTrack < maxOffset) ? crossTrack : maxOffset) * 0.1667 * dialSize * this.zoomFactor);
            }
            // The offset is negated when the position is not left of the track, then negated once
            // more in style 3. The two style groups therefore move the marker to opposite sides
            // for the same case.
            if (!leftOfTrack) {
              offset = -offset;
            }
            if (Display.displayStyle == 3) {
              offset = -offset;
            }
            this.zoomFactor = savedZoom;
            // The marker moves across the needle along the same line as the scale dots, so an
            // offset of one dot step lands on the first dot.
            final double markerX = dialX - offset * Math.sin(needleAngle);
            final double markerY = dialY + offset * Math.cos(needleAngle);
            g.setColor(13684944);
            if (Display.displayStyle != 3) {
              final int ax = (int) (markerX + unit * 1.5 * Math.sin(needleAngle + 1.5707963267948966));
              final int ay = (int) (markerY - unit * 1.5 * Math.cos(needleAngle + 1.5707963267948966));
              final int bx = (int) (markerX + unit * 2.5 * Math.sin(needleAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979));
              final int by = (int) (markerY - unit * 2.5 * Math.cos(needleAngle + 3.141592653589793 + 1.5707963267948966 + 1.0471975511965979));
              final int cx = (int) (markerX + unit * 2.5 * Math.sin(needleAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979));
              final int cy = (int) (markerY - unit * 2.5 * Math.cos(needleAngle + 3.141592653589793 + 1.5707963267948966 - 1.0471975511965979));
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
            final int lineX1 = (Display.displayStyle == 3) ? ((int) (markerX + unit * 6 * Math.sin(needleAngle + 1.5707963267948966))) : ((int) (markerX + unit * 1.5 * Math.sin(needleAngle + 1.5707963267948966)));
            final int lineX2 = (Display.displayStyle == 3) ? ((int) (markerX - unit * 6 * Math.sin(needleAngle + 1.5707963267948966))) : ((int) (markerX + unit * 6 * Math.sin(needleAngle + 1.5707963267948966)));
            final int lineY1 = (Display.displayStyle == 3) ? ((int) (markerY - unit * 6 * Math.cos(needleAngle + 1.5707963267948966))) : ((int) (markerY - unit * 1.5 * Math.cos(needleAngle + 1.5707963267948966)));
            final int lineY2 = (Display.displayStyle == 3) ? ((int) (markerY + unit * 6 * Math.cos(needleAngle + 1.5707963267948966))) : ((int) (markerY - unit * 6 * Math.cos(needleAngle + 1.5707963267948966)));
            if (Display.displayStyle == 3) {
              g.setColor(2105599);
            }
            g.drawLine(lineX1, lineY1, lineX2, lineY2);
            if (Display.screenWidth > 130 || Display.displayStyle == 3) {
              g.drawLine(lineX1 + 1, lineY1 + 1, lineX2 + 1, lineY2 + 1);
              g.drawLine(lineX1, lineY1 + 1, lineX2, lineY2 + 1);
              g.drawLine(lineX1 + 1, lineY1 - 1, lineX2 + 1, lineY2 - 1);
              g.drawLine(lineX1 + 1, lineY1, lineX2 + 1, lineY2);
              g.drawLine(lineX1 - 1, lineY1, lineX2 - 1, lineY2);
              g.drawLine(lineX1 - 1, lineY1 + 1, lineX2 - 1, lineY2 + 1);
              g.drawLine(lineX1, lineY1 - 1, lineX2, lineY2 - 1);
              g.drawLine(lineX1 - 1, lineY1 - 1, lineX2 - 1, lineY2 - 1);
            }
            if (Display.displayStyle != 3) {
              final int tailX1 = (int) (markerX - unit * 1.5 * Math.sin(needleAngle + 1.5707963267948966));
              final int tailX2 = (int) (markerX - unit * 6 * Math.sin(needleAngle + 1.5707963267948966));
              final int tailY1 = (int) (markerY + unit * 1.5 * Math.cos(needleAngle + 1.5707963267948966));
              final int tailY2 = (int) (markerY + unit * 6 * Math.cos(needleAngle + 1.5707963267948966));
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
              offsetText = "<< " + Defaults.formatOffset(crossTrack) + " <<";
            } else {
              offsetText = ">> " + Defaults.formatOffset(crossTrack) + " >>";
            }
            if (Display.displayStyle == 0) {
              g.drawString(offsetText, dialSize, dialY + dialSize, 17);
            } else {
              g.drawString(offsetText, Display.screenWidth, dialY + dialSize + lineHeight, 40);
            }
            // Distance to activeScreen, and the target name cut by fitText to a third of the
            // width. Style 0 shows the heading in degrees where the other styles show the speed.
            final double distance = this.activeScreen.distanceTo(Event.latitude, Event.longitude);
            final String distanceText = Defaults.formatDistance(distance);
            final String targetName = fitText(this.activeScreen.getTarget().getName(), Display.screenWidth / 3, g);
            String speedText;
            if (Display.displayStyle == 0) {
              speedText = String.valueOf(Event.headingDegrees) + '\u00b0';
            } else {
              speedText = Defaults.formatSpeed(Event.speed);
            }
            // Style 0 lays the text under the dial, with name and bearing on the left and distance
            // and heading at the dial's right edge. Other styles put name and distance on the top
            // line and bearing, arrival time and speed at the bottom.
            if (Display.displayStyle == 0) {
              g.drawString(targetName, 1, dialY + dialSize + lineHeight, 20);
            } else {
              g.drawString(targetName, 1, headerHeight, 20);
            }
            if (Display.displayStyle == 0) {
              g.drawString(distanceText, dialSize + dialSize - 1, dialY + dialSize + lineHeight, 24);
            } else {
              g.drawString(distanceText, Display.screenWidth - 1, headerHeight, 24);
            }
            if (Display.displayStyle == 0) {
              g.drawString(this.activeScreen.getBearingText(), 1, dialY + dialSize + lineHeight + lineHeight, 20);
            } else {
              // Styles 1 and 3 normally add a legend dot with the distance one dot step represents
              // (1/zoomFactor); style 3 omits it.
              if (Display.displayStyle != 3) {
                g.drawArc(markSize, dialY + dialSize - lineHeight - lineHeight / 2 - markSize / 2, markSize, markSize, 0, 360);
                g.drawString(Defaults.formatDistance(scaleDistance), markSize + markSize + markSize, dialY + dialSize - lineHeight, 36);
              }
              g.drawString(this.activeScreen.getBearingText(), 1, dialY + dialSize, 36);
              // arrivalText is computed from the same distance shown on the top line.
              g.drawString(this.activeScreen.arrivalText(distance), 1, dialY + dialSize + lineHeight, 36);
            }
            if (Display.displayStyle == 0) {
              final int color = g.getColor();
              g.setColor(14737440);
              g.drawString(speedText, dialSize + dialSize - 1, dialY + dialSize + lineHeight + lineHeight, 24);
              g.setColor(color);
            } else {
              g.drawString(speedText, Display.screenWidth - 1, dialY + dialSize, 40);
            }
            // drawDetails gets the page font and the y just below the text block, which is one
            // line lower in style 0 because of its extra bearing row.
            if (this.activeScreen != null) {
              if (Display.displayStyle == 1 || Display.displayStyle == 3) {
                this.activeScreen.drawDetails(g, font, dialY + dialSize, 1, false);
              } else {
                this.activeScreen.drawDetails(g, font, dialY + dialSize + lineHeight + lineHeight, 1, false);
              }
            }
          }
          // Style 0 also gets a small speed gauge above the tape. It is a half circle centred at x
          // = 2.5 dialSize with seven marks 30 degrees apart, the end marks half-width and the
          // middle one larger.
          if (Display.displayStyle == 0) {
            final int gaugeRadius = dialSize / 2;
            final int gaugeTick = dialSize / 10;
            final int gaugeX = dialSize + dialSize + gaugeRadius;
            final int gaugeY = dialSize + 1;
            g.setColor(16776960);
            g.drawArc(gaugeX - gaugeRadius, gaugeY - gaugeRadius, gaugeRadius + gaugeRadius, gaugeRadius + gaugeRadius, 0, 180);
            for (int l = 0; l < 7; ++l) {
              if (l == 3) {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 + 1.5707963267948966) / 1.6), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 + 1.5707963267948966) / 1.6), (int) (gaugeX + (gaugeRadius - gaugeTick * 2) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 - 1.5707963267948966) / 1.6), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 - 1.5707963267948966) / 1.6));
              } else if (l == 0) {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 + 1.5707963267948966)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 + 1.5707963267948966)), (int) (gaugeX + (gaugeRadius - gaugeTick * 2) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989)));
              } else if (l == 6) {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + (gaugeRadius - gaugeTick * 2) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 - 1.5707963267948966)), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 - 1.5707963267948966)));
              } else {
                g.fillTriangle((int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 + 1.5707963267948966) / 2.0), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 + 1.5707963267948966) / 2.0), (int) (gaugeX + (gaugeRadius - gaugeTick) * Math.cos(l * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick) * Math.sin(l * 0.5235987755982989)), (int) (gaugeX + gaugeRadius * Math.cos(l * 0.5235987755982989) + gaugeTick * Math.cos(l * 0.5235987755982989 - 1.5707963267948966) / 2.0), (int) (gaugeY - gaugeRadius * Math.sin(l * 0.5235987755982989) - gaugeTick * Math.sin(l * 0.5235987755982989 - 1.5707963267948966) / 2.0));
              }
            }
            // Two black lines hide the lower corners of the end marks along the diameter.
            g.setColor(0);
            g.drawLine(gaugeX - gaugeRadius - 1, gaugeY, gaugeX + gaugeRadius + 1, gaugeY);
            g.drawLine(gaugeX - gaugeRadius - 1, gaugeY + 1, gaugeX + gaugeRadius + 1, gaugeY + 1);
            // compassMode 1 and 2 rescale the speed by a fixed factor before the gauge reads it;
            // mode 0 uses Event.speed unchanged.
            double gaugeSpeed = Event.speed;
            if (Settings.compassMode == 1) {
              gaugeSpeed *= 0.53995680809021;
            } else if (Settings.compassMode == 2) {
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
              g.drawString(String.valueOf(0 * this.scaleBand), (int) (gaugeX - (gaugeRadius - gaugeTick - gaugeTick / 3) * Math.cos(0.0)), (int) (gaugeY - (gaugeRadius - gaugeTick - gaugeTick) * Math.sin(0.0)), 36);
              if (Display.screenWidth > 160) {
                g.drawString(String.valueOf(30 * this.scaleBand), (int) (gaugeX - (gaugeRadius - gaugeTick - gaugeTick) * Math.cos(1.0 * 1.5707963267948966)), (int) (gaugeY - (gaugeRadius - gaugeTick - gaugeTick / 2) * Math.sin(1.0 * 1.5707963267948966)), 17);
              }
              g.drawString(String.valueOf(60 * this.scaleBand), (int) (gaugeX - (gaugeRadius - gaugeTick - gaugeTick / 3) * Math.cos(2 * 1.5707963267948966)), (int) (gaugeY - (gaugeRadius - gaugeTick - gaugeTick) * Math.sin(2 * 1.5707963267948966)), 40);
            } finally {
              g.setFont(font);
            }
            // The needle turns speed/10/band steps of 30 degrees from the left end. Band 5 at
            // speed 150 gives 3 steps, 90 degrees, straight up at the 150 label. Since x = gaugeX
            // - r cos(a), angle 0 points left and pi points right.
            final double gaugeNeedle = gaugeSpeed / 10.0 / this.scaleBand;
            g.setColor(6737151);
            g.fillTriangle((int) (gaugeX - gaugeTick * 1.2 * Math.cos(gaugeNeedle * 0.5235987755982989 + 1.5707963267948966)), (int) (gaugeY - gaugeTick * 1.2 * Math.sin(gaugeNeedle * 0.5235987755982989 + 1.5707963267948966)), (int) (gaugeX - (gaugeRadius - gaugeTick * 2) * Math.cos(gaugeNeedle * 0.5235987755982989)), (int) (gaugeY - (gaugeRadius - gaugeTick * 2) * Math.sin(gaugeNeedle * 0.5235987755982989)), (int) (gaugeX - gaugeTick * 1.2 * Math.cos(gaugeNeedle * 0.5235987755982989 - 1.5707963267948966)), (int) (gaugeY - gaugeTick * 1.2 * Math.sin(gaugeNeedle * 0.5235987755982989 - 1.5707963267948966)));
            // Hub disc of 2.4 ticks plus 2 px covers the needle base.
            g.fillArc((int) (gaugeX - gaugeTick * 1.2 - 1.0), (int) (gaugeY - gaugeTick * 1.2 - 1.0), (int) (gaugeTick * 2.4 + 2.0), (int) (gaugeTick * 2.4 + 2.0), 0, 360);
            final String gaugeText = Defaults.formatSpeed(Event.speed);
            g.setColor(1113872);
            // Formatted speed goes just under the hub, starting one tick right of the gauge's left
            // edge.
            g.drawString(gaugeText, dialSize + dialSize + gaugeTick, (int) (gaugeY + gaugeTick * 1.2 + 1.0), 20);
          }
        } else if (Display.displayStyle == 2 && this.activeScreen != null) {
          this.activeScreen.drawDetails(g, font, 0, this.activeScreen.displayRow, true);
        }
      } else if (Display.screenKind == 7) {
        // Page 7 prints free heap in kilobytes as large digit glyphs, and the backLayer point
        // count two lines lower. Both are right-aligned 5 px from the edge.
        g.setColor(16776960);
        g.drawString(Strings.get(231), 5, 5 + lineHeight, 20);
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
          drawDigitGlyph(g, digit, digitWidth, lineHeight, digitX, lineHeight + 7 + lineHeight);
          digitX -= digitWidth + 1;
        }
        if (this.backLayer != null) {
          g.drawString(Strings.get(110), 5, 5 + lineHeight * 3, 20);
          final int countDigitWidth = Display.screenWidth / 20;
          int countDigitX = Display.screenWidth - 5 - countDigitWidth;
          // Same glyph loop for the point count, placed two lines below the memory digits.
          long pointCount = this.backLayer.points.size();
          boolean moreCountDigits = true;
          while (pointCount >= 0L && moreCountDigits) {
            if (pointCount == 0L) {
              moreCountDigits = false;
            }
            final int countDigit = (int) (pointCount % 10L);
            pointCount /= 10L;
            drawDigitGlyph(g, countDigit, countDigitWidth, lineHeight, countDigitX, lineHeight + 7 + lineHeight * 3);
            countDigitX -= countDigitWidth + 1;
          }
        }
      } else if (Display.screenKind == 9) {
        // Page 9 header uses toggleIndex over toggleTicks.length for its underline, with the
        // toggle marker at the right end.
        g.setColor(32768);
        g.fillRoundRect(Display.legendX, Display.legendY, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(275), Display.centerX, Display.legendY, 17);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.toggleIndex / Display.toggleTicks.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.toggleIndex + 1) / Display.toggleTicks.length, lineHeight);
        g.setColor(16777215);
        String toggleText;
        if (Display.toggleState == 0) {
          toggleText = "%";
        } else {
          toggleText = "#";
        }
        g.drawString(toggleText, Display.screenWidth - lineHeight / 2, Display.legendY, 24);
        if (this.currentScreen != null) {
          // currentScreen.drawInfo fills the page below the one-line header.
          this.currentScreen.drawInfo(g, headerHeight);
        }
      } else if (Display.screenKind == 6) {
        // Page 6 header uses colorModeIndex over colorModes.length for its underline slot.
        g.setColor(32768);
        g.fillRoundRect(Display.legendX, Display.legendY, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(155), Display.centerX, Display.legendY, 17);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.colorModeIndex / Display.colorModes.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.colorModeIndex + 1) / Display.colorModes.length, lineHeight);
        g.setColor(16776960);
        int dialDiameter;
        // The gauge diameter is the width in portrait, or the height below the header otherwise,
        // divided by 1.1. At 240 px wide and legendX 0 that gives 218, radius 109 and tick 18.
        if (Display.screenWidth - Display.legendX + 15 < Display.screenHeight - Display.legendY) {
          dialDiameter = (int) ((Display.screenWidth - Display.legendX) / 1.1);
        } else {
          dialDiameter = (int) ((Display.screenHeight - Display.legendY - headerHeight) / 1.1);
        }
        int dialRadius = dialDiameter / 2;
        final int dialTick = dialDiameter / 12;
        // colorMode 1 draws a filled half disc centred 1.5 ticks below the screen centre. Its edge
        // is thickened by nine arcs at one-pixel offsets, and it carries seven marks every 30
        // degrees.
        if (Display.colorMode == 1) {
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
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 + 1.5707963267948966) / 1.6), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 + 1.5707963267948966) / 1.6), (int) (gpsScreenX + (dialRadius - dialTick * 2) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick * 2) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 - 1.5707963267948966) / 1.6), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 - 1.5707963267948966) / 1.6));
            } else if (t == 0) {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 + 1.5707963267948966)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 + 1.5707963267948966)), (int) (gpsScreenX + (dialRadius - dialTick * 2) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick * 2) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989)));
            } else if (t == 6) {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + (dialRadius - dialTick * 2) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick * 2) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 - 1.5707963267948966)), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 - 1.5707963267948966)));
            } else {
              g.fillTriangle((int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 + 1.5707963267948966) / 2.0), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 + 1.5707963267948966) / 2.0), (int) (gpsScreenX + (dialRadius - dialTick) * Math.cos(t * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick) * Math.sin(t * 0.5235987755982989)), (int) (gpsScreenX + dialRadius * Math.cos(t * 0.5235987755982989) + dialTick * Math.cos(t * 0.5235987755982989 - 1.5707963267948966) / 2.0), (int) (gpsScreenY - dialRadius * Math.sin(t * 0.5235987755982989) - dialTick * Math.sin(t * 0.5235987755982989 - 1.5707963267948966) / 2.0));
            }
          }
          // Two black lines hide the lower corners of the end marks along the diameter.
          g.setColor(0);
          g.drawLine(gpsScreenX - dialRadius - 1, gpsScreenY, gpsScreenX + dialRadius + 1, gpsScreenY);
          g.drawLine(gpsScreenX - dialRadius - 1, gpsScreenY + 1, gpsScreenX + dialRadius + 1, gpsScreenY + 1);
          double dialSpeed = Event.speed;
          if (Settings.compassMode == 1) {
            dialSpeed *= 0.53995680809021;
          } else if (Settings.compassMode == 2) {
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
          g.drawString(String.valueOf(0 * this.scaleBand), (int) (gpsScreenX - (dialRadius - dialTick - dialTick) * Math.cos(0.0)), (int) (gpsScreenY - (dialRadius - dialTick - dialTick) * Math.sin(0.0)), 36);
          g.drawString(String.valueOf(30 * this.scaleBand), (int) (gpsScreenX - (dialRadius - dialTick - dialTick) * Math.cos(1.0 * 1.5707963267948966)), (int) (gpsScreenY - (dialRadius - dialTick - dialTick) * Math.sin(1.0 * 1.5707963267948966)), 17);
          g.drawString(String.valueOf(60 * this.scaleBand), (int) (gpsScreenX - (dialRadius - dialTick - dialTick / 2) * Math.cos(2 * 1.5707963267948966)), (int) (gpsScreenY - (dialRadius - dialTick - dialTick) * Math.sin(2 * 1.5707963267948966)), 40);
          // Same needle rule as the small gauge: speed/10/band steps of 30 degrees, counted from
          // the left end.
          final double dialNeedle = dialSpeed / 10.0 / this.scaleBand;
          g.setColor(6737151);
          g.fillTriangle((int) (gpsScreenX - dialTick * 1.2 * Math.cos(dialNeedle * 0.5235987755982989 + 1.5707963267948966)), (int) (gpsScreenY - dialTick * 1.2 * Math.sin(dialNeedle * 0.5235987755982989 + 1.5707963267948966)), (int) (gpsScreenX - (dialRadius - dialTick) * Math.cos(dialNeedle * 0.5235987755982989)), (int) (gpsScreenY - (dialRadius - dialTick) * Math.sin(dialNeedle * 0.5235987755982989)), (int) (gpsScreenX - dialTick * 1.2 * Math.cos(dialNeedle * 0.5235987755982989 - 1.5707963267948966)), (int) (gpsScreenY - dialTick * 1.2 * Math.sin(dialNeedle * 0.5235987755982989 - 1.5707963267948966)));
          g.fillArc((int) (gpsScreenX - dialTick * 1.2 - 1.0), (int) (gpsScreenY - dialTick * 1.2 - 1.0), (int) (dialTick * 2.4 + 2.0), (int) (dialTick * 2.4 + 2.0), 0, 360);
        } else if (Display.colorMode == 2) {
          // colorMode 2 and 3 show the speed as a number through drawCounter. The local dialRadius
          // here holds the RGB colour passed to it, not a size.
          double limitSpeed = Event.speed;
          dialRadius = 16777088;
          // With layer 15 enabled, the colour changes once Event.speed reaches
          // Settings.rotationAngle, and to a second colour within 5 below it. The comparison uses
          // the unconverted speed, before the compassMode factor.
          if (Settings.isLayerEnabled((byte) 15)) {
            if (limitSpeed >= Settings.rotationAngle) {
              dialRadius = 16724000;
            } else if (limitSpeed > Settings.rotationAngle - 5) {
              dialRadius = 16773120;
            }
          }
          if (Settings.compassMode == 1) {
            limitSpeed *= 0.53995680809021;
          } else if (Settings.compassMode == 2) {
            limitSpeed *= 0.6213881969451904;
          }
          // The speed is truncated to int; the boolean flag is false here and true for colorMode
          // 3.
          drawCounter(g, (int) limitSpeed, lineHeight, false, dialRadius);
        } else if (Display.colorMode == 3) {
          double limitSpeed = Event.speed;
          dialRadius = 16777088;
          if (Settings.isLayerEnabled((byte) 15)) {
            if (limitSpeed >= Settings.rotationAngle) {
              dialRadius = 16724000;
            } else if (limitSpeed > Settings.rotationAngle - 5) {
              dialRadius = 16773120;
            }
          }
          if (Settings.compassMode == 1) {
            limitSpeed *= 0.53995680809021;
          } else if (Settings.compassMode == 2) {
            limitSpeed *= 0.6213881969451904;
          }
          drawCounter(g, (int) limitSpeed, lineHeight, true, dialRadius);
        }
        // Target text needs a colorMode other than 3, an activeScreen and a position; the arrow
        // below depends on the same test.
        if (Display.colorMode != 3 && this.activeScreen != null && gpsFixAvailable) {
          if (this.activeScreen.getTarget() != null) {
            final double distance = this.activeScreen.distanceTo(Event.latitude, Event.longitude);
            final String distanceText = Defaults.formatDistance(distance);
            final String targetName = fitText(this.activeScreen.getTarget().getName(), Display.screenWidth / 2, g);
            // A route whose current target differs from the next one, on screens wider than 110
            // px, also gets the next target's name, total remaining distance and duration text in
            // small font at the bottom right.
            if (this.activeScreen.type == 1 && this.activeScreen.getTarget() != this.activeScreen.getNextTarget() && Display.screenWidth > 110) {
              final String nextDistanceText = Defaults.formatDistance(this.activeScreen.totalDistance(distance));
              final String nextName = fitText(this.activeScreen.getNextTarget().getName(), Display.screenWidth / 2, g);
              final String durationText = this.activeScreen.durationText(this.activeScreen.totalDistance(distance), true);
              g.setColor(2162592);
              final Font savedFont = g.getFont();
              g.setFont(Defaults.fontSmall);
              g.drawString(durationText, Display.screenWidth, Display.screenHeight, 40);
              g.drawString(nextName, Display.screenWidth, Display.screenHeight - lineHeight - lineHeight, 40);
              g.drawString(nextDistanceText, Display.screenWidth, Display.screenHeight - lineHeight, 40);
              g.setFont(savedFont);
            }
            g.setColor(2162464);
            // Name, distance and bearing text stack in the bottom-left corner, each
            // bottom-anchored (36).
            g.drawString(targetName, Display.legendX, Display.screenHeight - lineHeight - lineHeight, 36);
            g.drawString(distanceText, Display.legendX, Display.screenHeight - lineHeight, 36);
            g.drawString(this.activeScreen.getBearingText(), Display.legendX, Display.screenHeight, 36);
          }
          if (Display.colorMode == 1) {
            // arrowAngle is bearingTo minus the heading minus pi/2 in screen terms, where 0 points
            // right and -pi/2 up. If the sine test finds the arrow pointing below the horizontal,
            // it is snapped to the right end (pi/2) or left end (3pi/2) of the dial.
            double targetAngle = this.activeScreen.bearingTo(Event.latitude, Event.longitude) - Display.headingRad;
            if (Math.sin(targetAngle - 1.5707963267948966) > 0.0) {
              // keep the arrow on the upper half of the dial
              targetAngle = ((Math.cos(targetAngle - 1.5707963267948966) > 0.0) ? 1.5707963267948966 : 4.71238898038469);
            }
            final double arrowAngle = targetAngle - 1.5707963267948966;
            final double leftAngle = arrowAngle + 1.5707963267948966;
            final double rightAngle = arrowAngle - 1.5707963267948966;
            g.setColor(65280);
            // The tip sits two ticks outside the dial edge and the 12 px base 3 px outside it, so
            // the arrow points outward toward the target direction.
            g.fillTriangle((int) (1 + gpsScreenX + (dialRadius + dialTick + dialTick) * Math.cos(arrowAngle)), (int) (1 + gpsScreenY + (dialRadius + dialTick + dialTick) * Math.sin(arrowAngle)), (int) (1 + gpsScreenX + (dialRadius + 3) * Math.cos(arrowAngle) + 6.0 * Math.cos(leftAngle)), (int) (1 + gpsScreenY + (dialRadius + 3) * Math.sin(arrowAngle) + 6.0 * Math.sin(leftAngle)), (int) (1 + gpsScreenX + (dialRadius + 3) * Math.cos(arrowAngle) + 6.0 * Math.cos(rightAngle)), (int) (1 + gpsScreenY + (dialRadius + 3) * Math.sin(arrowAngle) + 6.0 * Math.sin(rightAngle)));
          }
          final String bearingText = this.activeScreen.getBearingText();
          g.setColor(2162464);
          g.drawString(bearingText, Display.legendX, Display.screenHeight, 36);
        }
      } else if (Display.screenKind == 5) {
        // Page 5: the header title comes from labelKeyTable[digitIndex], followed by up to four
        // rows. Each row is a small caption above a value printed centred on a grey band.
        g.setColor(32768);
        g.fillRoundRect(Display.legendX, Display.legendY, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(Display.labelKeyTable[Display.digitIndex]), Display.centerX, Display.legendY, 17);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.digitIndex / Display.labelKeyTable.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.digitIndex + 1) / Display.labelKeyTable.length, lineHeight);
        // rowHeight is one caption line plus one value line. lineY marks the bottom of each
        // caption (anchor 36 is BOTTOM|LEFT), and the value band starts there.
        final int rowHeight = font.getHeight() + smallFont.getHeight();
        int lineY = rowHeight;
        g.setColor(16777215);
        String topText = null;
        // First-row captions: each digitValue has its own string key, and 4 and 5 share one.
        if (Display.digitValue == 0) {
          topText = Strings.get(222);
        } else if (Display.digitValue == 3) {
          topText = Strings.get(248);
        } else if (Display.digitValue == 6) {
          topText = Strings.get(250);
        } else if (Display.digitValue == 4 || Display.digitValue == 5) {
          topText = Strings.get(220);
        } else if (Display.digitValue == 2) {
          topText = Strings.get(155);
        } else if (Display.digitValue == 1) {
          topText = Strings.get(247);
        } else if (Display.digitValue == 8) {
          topText = Strings.get(125);
        } else if (Display.digitValue == 7) {
          topText = Strings.get(289);
        } else if (Display.digitValue == 9) {
          topText = Strings.get(179);
        }
        if (topText != null) {
          g.setFont(smallFont);
          g.drawString(topText, 1, lineY, 36);
          topText = null;
        }
        // First-row values: sets 7, 9, 0 and 8 read data that needs no statistics. Every other set
        // shows noValueText until Event.statsValid is true.
        if (Display.digitValue == 7) {
          topText = String.valueOf(Runtime.getRuntime().totalMemory() / 1024L) + ' ' + 'k' + 'b';
        } else if (Display.digitValue == 9) {
          topText = String.valueOf(AppMain.bytesTransferred) + "  bytes";
        } else if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            topText = this.backLayer.name;
          }
        } else if (Display.digitValue == 8) {
          // Bit 0 of routeMode enables the interval readout (updateIntervalMs in whole seconds);
          // otherwise string 177 is shown. Bit 1 gates the second-row scale value the same way.
          if ((Settings.routeMode & 0x1) == 0x1) {
            topText = String.valueOf(Settings.updateIntervalMs / 1000L) + ' ' + Strings.get(121);
          } else {
            topText = Strings.get(177);
          }
        } else if (!Event.statsValid) {
          topText = Defaults.noValueText;
        } else if (Display.digitValue == 3) {
          topText = String.valueOf(Defaults.formatMeasure(Event.distanceTotal)) + ' ' + Strings.get(249);
        } else if (Display.digitValue == 6) {
          if (Settings.compassMode == 0) {
            topText = String.valueOf(Defaults.formatMeasure(Event.verticalSpeed)) + ' ' + Strings.get(244);
          } else {
            topText = String.valueOf((int) (Event.verticalSpeed * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
          }
        } else if (Display.digitValue == 4 || Display.digitValue == 5) {
          // Sets 4 and 5 both show the current altitude in the first row.
          topText = Defaults.formatAltitude(Event.altitude);
        } else if (Display.digitValue == 2) {
          topText = Defaults.formatSpeed(Event.speed);
        } else if (Display.digitValue == 1) {
          topText = Defaults.formatDistance(Settings.speedLimit * 0.001);
        }
        if (topText != null) {
          g.setColor(5263440);
          // Value band: a strip one line high at lineY, text centred on its bottom edge (anchor 33
          // is BOTTOM|HCENTER) and a line under it. The same block follows each row.
          g.fillRect(Display.legendX, Display.legendY + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(topText, Display.centerX, lineY + lineHeight, 33);
          g.drawLine(Display.legendX, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
        String secondText = null;
        if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            secondText = Strings.get(153);
          }
        } else if (Display.digitValue == 3) {
          secondText = Strings.get(251);
        } else if (Display.digitValue == 6) {
          secondText = Strings.get(254);
        } else if (Display.digitValue == 4) {
          secondText = Strings.get(95);
        } else if (Display.digitValue == 5) {
          secondText = Strings.get(355);
        } else if (Display.digitValue == 2) {
          secondText = Strings.get(93);
        } else if (Display.digitValue == 1) {
          secondText = Strings.get(245);
        } else if (Display.digitValue == 8) {
          secondText = Strings.get(126);
        } else if (Display.digitValue == 7) {
          secondText = Strings.get(290);
        } else if (Display.digitValue == 9) {
          secondText = Strings.get(345);
        }
        // Each row moves down by rowHeight whether or not it had content, so rows keep fixed
        // positions across digitValue settings.
        lineY += rowHeight;
        if (secondText != null) {
          g.setFont(smallFont);
          g.setColor(16777215);
          g.drawString(secondText, 1, lineY, 36);
          secondText = null;
        }
        if (Display.digitValue == 9) {
          secondText = String.valueOf(SyncClient.pingMillis) + ' ' + 'm' + 's';
        } else if (Display.digitValue == 5) {
          if (this.backLayer != null) {
            secondText = Defaults.formatAltitude(this.backLayer.lowestAltitude);
          }
        } else if (Display.digitValue == 7) {
          // Used heap is totalMemory minus freeMemory, in kilobytes.
          secondText = String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L) + ' ' + 'k' + 'b';
        } else if (Display.digitValue == 8) {
          if ((Settings.routeMode & 0x2) == 0x2) {
            // Settings.scale is multiplied by 1000 and truncated, with string 123 as its unit.
            secondText = String.valueOf((int) (Settings.scale * 1000.0)) + ' ' + Strings.get(123);
          } else {
            secondText = Strings.get(177);
          }
        } else if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            secondText = Defaults.formatDistance(this.backLayer.length());
          }
        } else if (!Event.statsValid) {
          secondText = Defaults.noValueText;
        } else if (Display.digitValue == 3) {
          secondText = String.valueOf(Defaults.formatMeasure(Event.distanceToday)) + ' ' + Strings.get(249);
        } else if (Display.digitValue == 6) {
          if (Settings.compassMode == 0) {
            secondText = String.valueOf(Defaults.formatMeasure(Event.climbRateMax)) + ' ' + Strings.get(244);
          } else {
            secondText = String.valueOf((int) (Event.climbRateMax * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
          }
        } else if (Display.digitValue == 4) {
          secondText = Defaults.formatAltitude(Event.altitudeMin);
        } else if (Display.digitValue == 2) {
          secondText = Defaults.formatSpeed(Event.speedMax);
        } else if (Display.digitValue == 1) {
          secondText = Defaults.formatDistance(Settings.zoomLevel * 0.001);
        }
        if (secondText != null) {
          g.setColor(5263440);
          g.fillRect(Display.legendX, Display.legendY + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(secondText, Display.centerX, lineY + lineHeight, 33);
          g.drawLine(Display.legendX, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
        String thirdText = null;
        if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            thirdText = Strings.get(154);
          }
        } else if (Display.digitValue == 3) {
          thirdText = Strings.get(252);
        } else if (Display.digitValue == 6) {
          thirdText = Strings.get(253);
        } else if (Display.digitValue == 4) {
          thirdText = Strings.get(94);
        } else if (Display.digitValue == 5) {
          thirdText = Strings.get(356);
        } else if (Display.digitValue == 2) {
          thirdText = Strings.get(92);
        } else if (Display.digitValue == 1) {
          thirdText = Strings.get(246);
        } else if (Display.digitValue == 8) {
          thirdText = Strings.get(208);
        } else if (Display.digitValue == 7) {
          thirdText = Strings.get(231);
        } else if (Display.digitValue == 9) {
          thirdText = Strings.get(246);
        }
        // Third row: captions again keyed by digitValue, with values gated by statsValid except
        // for sets 9, 7, 8, 5 and 0.
        lineY += rowHeight;
        if (thirdText != null) {
          g.setFont(smallFont);
          g.setColor(16777215);
          g.drawString(thirdText, 1, lineY, 36);
          thirdText = null;
        }
        if (Display.digitValue == 9) {
          thirdText = String.valueOf(Defaults.formatValue(SyncClient.elapsedMillis));
        } else if (Display.digitValue == 7) {
          thirdText = String.valueOf(Runtime.getRuntime().freeMemory() / 1024L) + ' ' + 'k' + 'b';
        } else if (Display.digitValue == 8) {
          if (Settings.showSpeed) {
            thirdText = Strings.get(176);
          } else {
            thirdText = Strings.get(177);
          }
        } else if (Display.digitValue == 5) {
          if (this.backLayer != null) {
            thirdText = Defaults.formatAltitude(this.backLayer.highestAltitude);
          }
        } else if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            thirdText = Defaults.formatSpeed(this.backLayer.averageSpeed());
          }
        } else if (!Event.statsValid) {
          thirdText = Defaults.noValueText;
        } else if (Display.digitValue == 3) {
          thirdText = String.valueOf(Defaults.formatMeasure(Event.distanceLeg)) + ' ' + Strings.get(249);
        } else if (Display.digitValue == 6) {
          if (Settings.compassMode == 0) {
            thirdText = String.valueOf(Defaults.formatMeasure(Event.sinkRateMax)) + ' ' + Strings.get(244);
          } else {
            thirdText = String.valueOf((int) (Event.sinkRateMax * 196.86f)) + ' ' + Strings.feetPerMinuteUnit;
          }
        } else if (Display.digitValue == 4) {
          thirdText = Defaults.formatAltitude(Event.altitudeMax);
        } else if (Display.digitValue == 2) {
          thirdText = Defaults.formatSpeed(Event.speedAverage);
        } else if (Display.digitValue == 1) {
          thirdText = Defaults.formatValue(Settings.lastSyncTime);
        }
        if (thirdText != null) {
          g.setColor(5263440);
          g.fillRect(Display.legendX, Display.legendY + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(thirdText, Display.centerX, lineY + lineHeight, 33);
          g.drawLine(Display.legendX, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
        String bottomText = null;
        if (Display.digitValue == 9) {
          bottomText = Strings.get(154);
        } else if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            bottomText = Strings.get(152);
          }
        } else if (Display.digitValue == 2) {
          bottomText = Strings.get(154);
        } else if (Display.digitValue == 7) {
          bottomText = Strings.get(293);
        } else if (Display.digitValue == 8) {
          if (this.backLayer != null) {
            bottomText = Strings.get(302);
          }
        }
        // Fourth row: only sets 9, 0, 2, 7 and 8 have content.
        lineY += rowHeight;
        if (bottomText != null) {
          g.setFont(smallFont);
          g.setColor(16777215);
          g.drawString(bottomText, 1, lineY, 36);
          bottomText = null;
        }
        // bytesTransferred * 3.6 / elapsedMillis converts bytes per millisecond to millions of
        // bytes per hour (3,600,000 ms over 1,000,000 bytes). It is shown only once elapsedMillis
        // exceeds 5000; 500,000 bytes over 100,000 ms gives 18.0.
        if (Display.digitValue == 9) {
          if (SyncClient.elapsedMillis > 5000L) {
            bottomText = String.valueOf(Defaults.formatValue(AppMain.bytesTransferred * 3.6 / SyncClient.elapsedMillis)) + " Mb/hour";
          }
        } else if (Display.digitValue == 7) {
          bottomText = String.valueOf(Thread.activeCount());
        } else if (Display.digitValue == 0) {
          if (this.backLayer != null) {
            bottomText = String.valueOf(this.backLayer.points.size());
          }
        } else if (Display.digitValue == 8) {
          // receivedValue is shown only when both backLayer and currentScreen exist.
          if (this.backLayer != null && this.currentScreen != null) {
            bottomText = Defaults.formatValue(this.currentScreen.receivedValue);
          }
        } else if (!Event.statsValid) {
          bottomText = Defaults.noValueText;
        } else if (Display.digitValue == 2) {
          bottomText = Defaults.formatSpeed(Event.speedMovingAverage);
        }
        if (bottomText != null) {
          g.setColor(5263440);
          g.fillRect(Display.legendX, Display.legendY + lineY, Display.screenWidth, lineHeight);
          g.setColor(16777215);
          g.setFont(font);
          g.drawString(bottomText, Display.centerX, lineY + lineHeight, 33);
          g.drawLine(Display.legendX, lineY + lineHeight, Display.screenWidth, lineY + lineHeight);
        }
      } else if (Display.screenKind == 4) {
        // Page 4 stacks five centred rows from rowOffset: latitude and longitude, then three rows
        // chosen by rangeMode. rangeModeIndex picks the header underline slot.
        g.setColor(32768);
        g.fillRoundRect(Display.legendX, Display.legendY, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        g.drawString(Strings.get(151), Display.centerX, Display.legendY, 17);
        g.setColor(16777215);
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.rangeModeIndex / Display.rangeModes.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.rangeModeIndex + 1) / Display.rangeModes.length, lineHeight);
        // rowOffset centres five lines below legendY and adds half a line. With 320 px, legendY 0
        // and lineHeight 16 it is (320-80)/2 + 8 = 128.
        final int rowOffset = (Display.screenHeight - Display.legendY - lineHeight * 5) / 2 + lineHeight / 2;
        String upperText = Defaults.formatLatitude(Event.latitude, Event.longitude, Event.altitude);
        String lowerText = Defaults.formatLongitude(Event.latitude, Event.longitude, Event.altitude);
        g.setColor(5263440);
        g.fillRect(Display.legendX, Display.legendY + rowOffset, Display.screenWidth, lineHeight);
        g.setColor(16777215);
        g.drawString(upperText, Display.centerX, Display.legendY + rowOffset, 17);
        g.drawString(lowerText, Display.centerX, Display.legendY + lineHeight + rowOffset, 17);
        if (Display.rangeMode == 0) {
          upperText = Defaults.formatAltitude(Event.altitude);
        } else if (Display.rangeMode == 1) {
          // Each sensor axis gets 1.0E-4 added before formatAxis, with its Defaults axis prefix.
          upperText = Defaults.x + String.valueOf(Defaults.formatAxis(Event.sensorX + 1.0E-4f));
        } else if (Display.rangeMode == 2) {
          upperText = Defaults.formatTime(System.currentTimeMillis());
        }
        g.setColor(80);
        g.fillRect(Display.legendX, Display.legendY + lineHeight + lineHeight + rowOffset, Display.screenWidth, lineHeight);
        g.setColor(16777215);
        g.drawString(upperText, Display.centerX, Display.legendY + lineHeight + lineHeight + rowOffset, 17);
        if (Display.rangeMode == 0) {
          upperText = Defaults.formatSpeed(Event.speed);
          if (this.currentScreen != null) {
            // Without a currentScreen the status row falls back to Event.statusLabel.
            lowerText = this.currentScreen.getStatusText();
          } else {
            lowerText = Event.statusLabel;
          }
        } else if (Display.rangeMode == 1) {
          upperText = Defaults.y + String.valueOf(Defaults.formatAxis(Event.sensorY + 1.0E-4f));
          lowerText = Defaults.z + String.valueOf(Defaults.formatAxis(Event.sensorZ + 1.0E-4f));
        } else if (Display.rangeMode == 2) {
          if (this.currentScreen != null) {
            upperText = this.currentScreen.getTimeText();
          } else {
            upperText = Defaults.noValueText;
          }
          if (this.currentScreen != null) {
            lowerText = this.currentScreen.getStatusText();
          } else {
            lowerText = Event.statusLabel;
          }
        }
        g.drawString(upperText, Display.centerX, Display.legendY + lineHeight + lineHeight + lineHeight + rowOffset, 17);
        g.setColor(5242880);
        g.fillRect(Display.legendX, Display.legendY + lineHeight + lineHeight + lineHeight + lineHeight + rowOffset, Display.screenWidth, lineHeight);
        g.setColor(16777215);
        g.drawString(lowerText, Display.centerX, Display.legendY + lineHeight + lineHeight + lineHeight + lineHeight + rowOffset, 17);
      } else if (Display.screenKind == 3) {
        // Page 3: the title depends on subMode (1 and 3 share one), and drawOverlay draws
        // everything below the header.
        g.setColor(32768);
        g.fillRoundRect(Display.legendX, Display.legendY, Display.screenWidth, lineHeight, 10, 10);
        g.setColor(16777215);
        if (Display.subMode == 1 || Display.subMode == 3) {
          g.drawString(Strings.get(96), Display.centerX, Display.legendY, 17);
        } else {
          g.drawString(Strings.get(255), Display.centerX, Display.legendY, 17);
        }
        g.fillTriangle(lineHeight / 4, lineHeight / 2, lineHeight / 2, lineHeight * 3 / 4, lineHeight / 2, lineHeight / 4);
        g.fillTriangle(lineHeight / 2 + lineHeight / 2, lineHeight / 2, lineHeight / 2 + lineHeight / 4, lineHeight * 3 / 4, lineHeight / 2 + lineHeight / 4, lineHeight / 4);
        g.drawLine(lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * Display.subIndex / Display.subTicks.length, lineHeight, lineHeight / 4 + (Display.screenWidth - lineHeight / 2) * (Display.subIndex + 1) / Display.subTicks.length, lineHeight);
        drawOverlay(g, headerHeight);
      } else {
        // This branch serves page 1 (map) and page 2 (compass rose). Both share the ring,
        // position, target and readout code that follows.
        if (Display.screenKind == 1) {
          // Settings.getAlertDelay(1) picks the map background: 0 nothing, 1 a square grid, any
          // other value rings. updateDistance sizes one spacing from a third of the drawable width
          // at the centre latitude.
          if (Settings.getAlertDelay((byte) 1) != 0) {
            updateDistance(Display.currentScale, this.currentMode, (Display.screenWidth - Display.legendX) / 3);
            // Grid lines sit halfCell either side of the centre, so the centre falls in the middle
            // of a cell. Eight lines per direction are drawn, first as a shadow 1 px down-right,
            // then in the lighter colour on top.
            final int halfCell = this.distanceScale / 2;
            g.setColor(3158064);
            if (Settings.getAlertDelay((byte) 1) == 1) {
              for (int row = 0; row < 8; ++row) {
                g.drawLine(Display.centerX - halfCell - row * this.distanceScale + 1, Display.legendY + 1, Display.centerX - halfCell - row * this.distanceScale + 1, Display.screenHeight + 1);
                g.drawLine(Display.centerX + halfCell + row * this.distanceScale + 1, Display.legendY + 1, Display.centerX + halfCell + row * this.distanceScale + 1, Display.screenHeight + 1);
                g.drawLine(Display.legendX + 1, Display.centerY - halfCell - row * this.distanceScale + 1, Display.screenWidth + 1, Display.centerY - halfCell - row * this.distanceScale + 1);
                g.drawLine(Display.legendX + 1, Display.centerY + halfCell + row * this.distanceScale + 1, Display.screenWidth + 1, Display.centerY + halfCell + row * this.distanceScale + 1);
              }
            } else {
              // Rings are centred on the GPS position (the screen centre when there is none): 12
              // of them, distanceScale apart, the first with zero size.
              for (int ring = 0; ring < 12; ++ring) {
                g.drawArc(gpsScreenX - ring * this.distanceScale - 1, gpsScreenY - ring * this.distanceScale - 1, this.distanceScale * ring * 2 + 2, this.distanceScale * ring * 2 + 2, 0, 360);
              }
            }
            g.setColor(13684944);
            if (Settings.getAlertDelay((byte) 1) == 1) {
              for (int row = 0; row < 8; ++row) {
                g.drawLine(Display.centerX - halfCell - row * this.distanceScale, Display.legendY, Display.centerX - halfCell - row * this.distanceScale, Display.screenHeight);
                g.drawLine(Display.centerX + halfCell + row * this.distanceScale, Display.legendY, Display.centerX + halfCell + row * this.distanceScale, Display.screenHeight);
                g.drawLine(Display.legendX, Display.centerY - halfCell - row * this.distanceScale, Display.screenWidth, Display.centerY - halfCell - row * this.distanceScale);
                g.drawLine(Display.legendX, Display.centerY + halfCell + row * this.distanceScale, Display.screenWidth, Display.centerY + halfCell + row * this.distanceScale);
              }
            } else {
              for (int ring = 0; ring < 12; ++ring) {
                g.drawArc(gpsScreenX - ring * this.distanceScale, gpsScreenY - ring * this.distanceScale, this.distanceScale * ring * 2, this.distanceScale * ring * 2, 0, 360);
              }
            }
            final String scaleText = String.valueOf(this.distanceValue) + this.distanceUnit;
            // The scale label goes under the grid line just below the centre, or at the first
            // ring's radius (2 * halfCell, distanceScale) in ring mode.
            final int scaleY = (Settings.getAlertDelay((byte) 1) == 1) ? Display.centerY + halfCell : Display.centerY + halfCell + halfCell;
            this.drawText(g, scaleText, Display.centerX, scaleY, 17);
          }
          // Layer order: backLayer first, activeScreen over it, then the radar and crosshair on
          // top. Both GeoCache objects draw around the screen centre and receive mapLocked.
          if (this.backLayer != null) {
            this.backLayer.draw(g, Display.centerX, Display.centerY, Display.mapLocked);
          }
          if (this.activeScreen != null) {
            this.activeScreen.draw(g, Display.centerX, Display.centerY, Display.mapLocked);
          }
          g.setFont(font);
          if (AppMain.tracker != null) {
            this.paintRadar(g);
          }
          // Crosshair unless layer 4 is enabled: a diagonal X while recenter is on, a plus in
          // another colour when the centre is free. Each arm has a light inner part from width/24
          // to width/12 and a dark extension beyond it.
          if (!Settings.isLayerEnabled((byte) 4)) {
            if (Display.recenter) {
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
          if (Settings.showCompass) {
            String latText;
            String lonText;
            if (gpsFixAvailable && Display.recenter) {
              latText = Defaults.formatLatitude(Event.latitude, Event.longitude, Event.altitude);
              lonText = Defaults.formatLongitude(Event.latitude, Event.longitude, Event.altitude);
            } else {
              latText = Defaults.formatLatitude(Display.currentScale, Display.elapsed, 0.0);
              lonText = Defaults.formatLongitude(Display.currentScale, Display.elapsed, 0.0);
            }
            this.drawText(g, latText, Display.screenWidth, Display.screenHeight - lineHeight, 40);
            this.drawText(g, lonText, Display.screenWidth, Display.screenHeight, 40);
          }
          final String status = this.statusText;
          final Font savedFont = g.getFont();
          g.setFont(smallFont);
          // statusText starts after a gap the width of the north-west ring label, in the small
          // font; the previous font is put back afterwards.
          this.drawText(g, status, Display.legendX + g.getFont().stringWidth(Defaults.ringNorthWest), Display.legendY, 20);
          g.setFont(savedFont);
          label = null;
          // offsetX2 and colDelta are shown right-aligned at mid-height: dX just above the centre
          // line (anchor 40, bottom) and dY just below it (anchor 24, top).
          if (Settings.showLabels) {
            label = "dX = " + String.valueOf(Display.offsetX2);
            final String dyText = "dY = " + String.valueOf(Display.colDelta);
            drawShadowedText(g, label, Display.screenWidth - 1, Display.centerY, 16711680, 40, 16777215);
            drawShadowedText(g, dyText, Display.screenWidth - 1, Display.centerY, 16711680, 24, 16777215);
          }
        }
        // The compass ring is drawn for page 2, and over the map when paused2. The diameter is
        // width/1.29 in portrait or (height - 20)/1.29 otherwise; 240 px wide gives 186, radius 93
        // and tick 15.
        if (Display.screenKind == 2 || this.paused2) {
          int ringDiameter;
          if (Display.screenWidth - Display.legendX + 15 < Display.screenHeight - Display.legendY) {
            ringDiameter = (int) ((Display.screenWidth - Display.legendX) / 1.29);
          } else {
            ringDiameter = (int) ((Display.screenHeight - Display.legendY - 20) / 1.29);
          }
          int ringRadius = ringDiameter / 2;
          int tickLength = ringDiameter / 12;
          // Only page 2 gets the shaded disc of three concentric fills and a fixed triangle
          // pointing up.
          if (Display.screenKind == 2) {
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
          if (this.activeScreen != null && gpsFixAvailable) {
            double targetAngle;
            // Page 1 not following the GPS position measures the bearing from the map centre;
            // every other case measures it from the position.
            if (Display.screenKind == 1 & !Display.recenter) {
              targetAngle = -Display.headingRad + this.activeScreen.bearingTo(Display.currentScale, Display.elapsed) - 1.5707963267948966;
            } else {
              targetAngle = -Display.headingRad + this.activeScreen.bearingTo(Event.latitude, Event.longitude) - 1.5707963267948966;
            }
            final double backAngle = targetAngle + 3.141592653589793;
            final double leftAngle = backAngle + 1.5707963267948966;
            final double rightAngle = backAngle - 1.5707963267948966;
            final int arrowX = (int) (Display.centerX + ringRadius * Math.cos(targetAngle) + 1.0);
            final int arrowY = (int) (Display.centerY + ringRadius * Math.sin(targetAngle) + 2.0);
            g.setColor(2162448);
            ++tickLength;
            g.fillTriangle((int) (arrowX + 2 * tickLength * Math.cos(backAngle) + 1.0), (int) (arrowY + 2 * tickLength * Math.sin(backAngle) + 1.0), (int) (arrowX + tickLength * Math.cos(leftAngle) + 1.0), (int) (arrowY + tickLength * Math.sin(leftAngle) + 1.0), (int) (arrowX + tickLength * Math.cos(rightAngle) + 1.0), (int) (arrowY + tickLength * Math.sin(rightAngle) + 1.0));
            --tickLength;
            // When Event reports a compass, a second arrow uses compassHeading in place of the GPS
            // heading; it is never drawn on the map page.
            if (Event.compassAvailable && Display.screenKind != 1) {
              final double compassAngle = -Event.compassHeading + this.activeScreen.bearingTo(Event.latitude, Event.longitude) - 1.5707963267948966;
              final double compassBack = compassAngle + 3.141592653589793;
              final double compassLeft = compassBack + 1.5707963267948966;
              final double compassRight = compassBack - 1.5707963267948966;
              final int compassX = (int) (Display.centerX + ringRadius * Math.cos(compassAngle) + 1.0);
              final int compassY = (int) (Display.centerY + ringRadius * Math.sin(compassAngle) + 2.0);
              g.setColor(12632096);
              g.fillTriangle((int) (compassX + 2 * tickLength * Math.cos(compassBack) + 1.0), (int) (compassY + 2 * tickLength * Math.sin(compassBack) + 1.0), (int) (compassX + tickLength * Math.cos(compassLeft) + 1.0), (int) (compassY + tickLength * Math.sin(compassLeft) + 1.0), (int) (compassX + tickLength * Math.cos(compassRight) + 1.0), (int) (compassY + tickLength * Math.sin(compassRight) + 1.0));
            }
          }
          // ringAngle puts tick 0 at north for the current heading; both tick loops below start
          // from it.
          double ringAngle = -Display.headingRad - 1.5707963267948966;
          // On the map, a copy in Settings.textColor shifted 1 px down-right is drawn first, so
          // the backgroundColor copy drawn next lands on top of it.
          if (this.paused2 && Display.screenKind == 1) {
            g.setColor(Settings.textColor);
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
          // Main ring colour: white on page 2, Settings.backgroundColor on the map.
          if (Display.screenKind == 2) {
            g.setColor(16777215);
          } else {
            g.setColor(Settings.backgroundColor);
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
          if (this.paused2 && Display.screenKind == 1) {
            g.setColor(Settings.textColor);
            ++ringRadius;
            // Four passes start at north and turn 90 degrees each. Each draws a pointer triangle
            // inside the ring, the cardinal letter one tick outside, then the intercardinal letter
            // 45 degrees further. side 4 gives N and NE, 3 E and SE, 2 S and SW, 1 W and NW.
            for (int side = 4; side > 0; --side) {
              final double plusAngle = ringAngle + 1.5707963267948966;
              final double minusAngle = ringAngle - 1.5707963267948966;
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
              g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(ringAngle) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(ringAngle) - lineHeight / 2 + 1.5), 17);
              final double diagonal = ringAngle + 0.7853981633974483;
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
              g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(diagonal) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(diagonal) - lineHeight / 2 + 1.5), 17);
              ringAngle = diagonal + 0.7853981633974483;
            }
          }
          // The main labels start from the same north angle again, because the shadow pass above
          // advanced ringAngle.
          double labelAngle = -Display.headingRad - 1.5707963267948966;
          if (Display.screenKind == 2) {
            g.setColor(16777215);
          } else {
            g.setColor(Settings.backgroundColor);
          }
          // ringRadius grows by 1 for the labels. With the shadow pass's own increment, the two
          // decrements after the loop leave it one below its start on page 2, and unchanged on the
          // map with paused2.
          ++ringRadius;
          for (int side = 4; side > 0; --side) {
            final double plusAngle = labelAngle + 1.5707963267948966;
            final double minusAngle = labelAngle - 1.5707963267948966;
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
            g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(labelAngle) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(labelAngle) - lineHeight / 2 + 1.5), 17);
            final double diagonal = labelAngle + 0.7853981633974483;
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
            g.drawString(label, (int) (Display.centerX + (ringRadius + tickLength) * Math.cos(diagonal) + 1.5), (int) (Display.centerY + (ringRadius + tickLength) * Math.sin(diagonal) - lineHeight / 2 + 1.5), 17);
            labelAngle = diagonal + 0.7853981633974483;
          }
          --ringRadius;
          --ringRadius;
          if (Display.screenKind == 2) {
            // Page 2 needle: north and south halves reach the ring radius less one tick, 3 px and
            // a third of a tick, over a base extending tickLength each side.
            final int needleLength = ringRadius - tickLength - 3 - tickLength / 3;
            final double northAngle = -Display.headingRad - 1.5707963267948966;
            final double southAngle = northAngle + 3.141592653589793;
            final double leftSide = northAngle + 1.5707963267948966;
            final double rightSide = northAngle - 1.5707963267948966;
            // Both halves use muted colours unless speed is above 3; compassMode 2 swaps the
            // colours of the north and south halves.
            if (Event.speed > 3.0f) {
              if (Settings.compassMode == 2) {
                g.setColor(16711680);
              } else {
                g.setColor(255);
              }
            } else {
              g.setColor(4605510);
            }
            g.fillTriangle((int) (Display.centerX + needleLength * Math.cos(northAngle) + 0.5), (int) (Display.centerY + needleLength * Math.sin(northAngle) + 0.5), (int) (Display.centerX + tickLength * Math.cos(leftSide) + 0.5), (int) (Display.centerY + tickLength * Math.sin(leftSide) + 0.5), (int) (Display.centerX + tickLength * Math.cos(rightSide) + 0.5), (int) (Display.centerY + tickLength * Math.sin(rightSide) + 0.5));
            if (Event.speed > 3.0f) {
              if (Settings.compassMode == 2) {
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
              final double compassNorth = -Event.compassHeading - 1.5707963267948966;
              final double compassSouth = compassNorth + 3.141592653589793;
              final double compassLeft = compassNorth + 1.5707963267948966;
              final double compassRight = compassNorth - 1.5707963267948966;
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
          if (Display.screenKind == 1) {
            // The arrow points straight up when mapLocked, otherwise along the course. The first
            // branch uses headingDeg directly because headingRad is 0 in that case; the last uses
            // headingRad, which then equals headingDeg in radians.
            double markerAngle;
            if (this.paused2 && !Display.mapLocked) {
              markerAngle = 0.017453292519943295 * Display.headingDeg - 1.5707963267948966;
            } else if (Display.mapLocked) {
              markerAngle = -1.5707963267948966;
            } else {
              markerAngle = Display.headingRad - 1.5707963267948966;
            }
            final double leftAngle = markerAngle + 2.0943951023931957;
            final double rightAngle = markerAngle - 2.0943951023931957;
            // Marker size comes from markerRadiusLeft(speed - 2). tipLength is twice its result
            // and baseLength is 6 + (tipLength - 6)/6, so a result of 9 gives a tip 18 px out and
            // a base 8 px out.
            final int markerRadius = markerRadiusLeft((int) Event.speed - 2);
            final int tipLength = markerRadius + markerRadius;
            final int baseLength = 6 + (tipLength - 6) / 6;
            // Layer 6 switches the marker fills to outlines.
            final boolean outlineOnly = Settings.isLayerEnabled((byte) 6);
            // Above speed 2 the marker is a triangle: black shadow 1 px down-right, coloured body,
            // black outline. At or below it, the marker is a disc baseLength + 4 across. The body
            // colour differs between following (recenter) and free mode.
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
              if (Display.recenter) {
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
              if (Display.recenter) {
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
          if (Display.screenKind == 1 || Display.screenKind == 2) {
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
            if (Display.screenKind == 1) {
              this.drawText(g, speedText, 1, Display.screenHeight - 1, 36);
              this.drawText(g, infoText, 2, Display.screenHeight - lineHeight - 1, 36);
            } else {
              g.setColor(16777215);
              g.drawString(speedText, 1, Display.screenHeight - 1, 36);
              g.drawString(infoText, Display.screenWidth - 1, Display.screenHeight - 1, 40);
            }
          }
        }
        // Target name, distance and arrow need an activeScreen with a target, page 1 or 2, and no
        // locked tracker.
        if (this.activeScreen != null && this.activeScreen.getTarget() != null && (AppMain.tracker == null || !AppMain.tracker.locked) && (Display.screenKind == 1 || Display.screenKind == 2)) {
          double distance;
          // Distance is measured from the GPS position when one exists and either page 2 is shown
          // or the map follows it; otherwise from the map centre.
          if (gpsFixAvailable && (Display.screenKind == 2 || Display.recenter)) {
            distance = this.activeScreen.distanceTo(Event.latitude, Event.longitude);
          } else {
            distance = this.activeScreen.distanceTo(Display.currentScale, Display.elapsed);
          }
          String distanceText;
          // On the map, a route with further legs adds totalDistance(distance) in brackets after
          // the distance to the current target.
          if (this.activeScreen.type == 1 && Display.screenKind == 1 && this.activeScreen.getTarget() != this.activeScreen.getNextTarget()) {
            distanceText = Defaults.formatDistance(distance) + " (" + Defaults.formatDistance(this.activeScreen.totalDistance(distance)) + ")";
          } else {
            distanceText = Defaults.formatDistance(distance);
          }
          // fitText cuts the name to the full width here.
          final String targetName = fitText(this.activeScreen.getTarget().getName(), Display.screenWidth, g);
          if (Display.screenKind == 1) {
            this.drawText(g, targetName, Display.legendX, Display.legendY + lineHeight, 20);
            this.drawText(g, distanceText, Display.legendX, Display.legendY + lineHeight + lineHeight, 20);
          } else {
            g.setColor(16777215);
            g.drawString(targetName, Display.screenWidth, Display.legendY, 24);
            g.drawString(distanceText, Display.legendX + g.getFont().stringWidth(Defaults.ringNorthWest), Display.legendY, 20);
          }
          if (Display.screenKind == 1) {
            double arrowAngle;
            int originX;
            int originY;
            // The arrow starts at the GPS position while following, else at the map centre. With
            // mapLocked the heading is subtracted, matching the position arrow that points
            // straight up in that mode.
            if (gpsFixAvailable && Display.recenter) {
              arrowAngle = this.activeScreen.bearingTo(Event.latitude, Event.longitude) - 1.5707963267948966;
              originX = gpsScreenX;
              originY = gpsScreenY;
            } else {
              arrowAngle = this.activeScreen.bearingTo(Display.currentScale, Display.elapsed) - 1.5707963267948966;
              originX = Display.centerX;
              originY = Display.centerY;
            }
            if (Display.mapLocked) {
              arrowAngle -= Display.headingRad;
            }
            final double leftAngle = arrowAngle + 2.0943951023931957;
            final double rightAngle = arrowAngle - 2.0943951023931957;
            // arrowLength is three times markerRadiusLeft and circleSize is 8 + (arrowLength -
            // 6)/6, so a result of 9 gives 27 px and 11 px.
            final int markerRadius = markerRadiusLeft((int) Event.speed - 2);
            final int arrowLength = markerRadius + markerRadius + markerRadius;
            final int circleSize = 8 + (arrowLength - 6) / 6;
            // Stroke style 0 is SOLID and 1 DOTTED in MIDP Graphics. The order is: black outline 1
            // px down-right, a dotted circle, the coloured outline at four one-pixel neighbours, a
            // dotted circle in 0xFF00FF, then the black outline again; the stroke ends as SOLID.
            g.setStrokeStyle(0);
            g.setColor(0);
            int tipX = (int) (1 + originX + arrowLength * Math.cos(arrowAngle));
            int tipY = (int) (1 + originY + arrowLength * Math.sin(arrowAngle));
            int leftX = (int) (1 + originX + circleSize * Math.cos(leftAngle));
            int leftY = (int) (1 + originY + circleSize * Math.sin(leftAngle));
            int rightX = (int) (1 + originX + circleSize * Math.cos(rightAngle));
            int rightY = (int) (1 + originY + circleSize * Math.sin(rightAngle));
            drawTriangle(g, tipX, tipY, leftX, leftY, rightX, rightY);
            g.setStrokeStyle(1);
            g.drawArc(originX - circleSize / 2, originY - circleSize / 2, circleSize, circleSize, 0, 360);
            g.setStrokeStyle(0);
            if (Display.recenter) {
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
            g.setStrokeStyle(1);
            g.drawArc(originX - circleSize / 2, originY - circleSize / 2, circleSize, circleSize, 0, 360);
            g.setStrokeStyle(0);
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
            if (this.activeScreen.type == 1 && Display.screenKind == 1 && Display.screenWidth > 140 && this.activeScreen.getTarget() != this.activeScreen.getNextTarget()) {
              routeText = this.activeScreen.getRouteText();
            } else {
              routeText = this.activeScreen.getBearingText();
            }
            if (Display.screenKind == 1) {
              this.drawText(g, routeText, Display.legendX, Display.legendY + lineHeight + lineHeight + lineHeight, 20);
            } else {
              g.setColor(16777215);
              g.drawString(routeText, Display.legendX, Display.legendY + lineHeight, 20);
            }
          }
        }
        // With no activeScreen, a free map centre shows its distance from the GPS position below
        // the status line.
        if (this.activeScreen == null && gpsFixAvailable && !Display.recenter && Display.screenKind == 1) {
          this.drawText(g, Defaults.formatDistance(GeoCache.distance(Display.currentScale, Display.elapsed, Event.latitude, Event.longitude)), Display.legendX, Display.legendY + lineHeight + lineHeight, 20);
        }
      }
      // badgeX accumulates the width used along the bottom-left row, so each later badge (point
      // count, tracker icon, sound icon) starts after the previous one.
      int badgeX = 0;
      if (this.currentScreen != null) {
        // Layer 22 adds currentScreen's status text three lines up on the map.
        if (Display.screenKind == 1 && Settings.isLayerEnabled((byte) 22)) {
          this.drawText(g, this.currentScreen.getStatusText(), 2, Display.screenHeight - lineHeight - lineHeight - lineHeight, 36);
        }
        if (Display.screenKind == 1 || Display.screenKind == 2 || Display.screenKind == 9) {
          final String satelliteText = String.valueOf(Event.satelliteCount);
          if (Display.screenKind == 1 || Display.screenKind == 9) {
            if (Display.screenKind == 9) {
              g.drawImage(this.currentScreen.getIcon(), Display.legendX, Display.screenHeight - 2, 36);
            } else {
              g.drawImage(this.currentScreen.getIcon(), Display.legendX, Display.screenHeight - lineHeight - lineHeight, 36);
              badgeX = 0 + (this.currentScreen.getIcon().getWidth() + 1);
            }
            // The satellite count follows the icon only when currentScreen.device is null; on the
            // map its width is added to badgeX.
            if (this.currentScreen.device == null) {
              g.setColor(0);
              if (Display.screenKind == 9) {
                g.setColor(16777215);
                g.drawString(satelliteText, Display.legendX + this.currentScreen.getIcon().getWidth(), Display.screenHeight - 2, 36);
              } else {
                this.drawText(g, satelliteText, Display.legendX + this.currentScreen.getIcon().getWidth(), Display.screenHeight - lineHeight - lineHeight, 36);
                badgeX += g.getFont().stringWidth(satelliteText) + 1;
              }
            }
          } else if (Display.screenKind != 1) {
            g.drawImage(this.currentScreen.getIcon(), Display.screenWidth - g.getFont().stringWidth(satelliteText), Display.screenHeight - lineHeight, 40);
            if (this.currentScreen.device == null) {
              g.setColor(16777215);
              g.drawString(satelliteText, Display.screenWidth, Display.screenHeight - lineHeight, 40);
            }
          }
        }
      }
      // Unless lowMemory is set, a box at least one line wide shows the backLayer point count. Its
      // fill colour shows whether Event.logging is on, and badgeX then moves past it plus 3 px.
      if (!Settings.lowMemory && this.backLayer != null && (Display.screenKind == 1 || Display.screenKind == 2 || Display.screenKind == 9)) {
        final String countText = String.valueOf(this.backLayer.points.size());
        int badgeWidth = g.getFont().stringWidth(countText) + 4;
        if (badgeWidth < lineHeight) {
          badgeWidth = lineHeight;
        }
        g.setColor(Event.logging ? 2162464 : 16776992);
        g.fillRect(Display.legendX + badgeX, Display.screenHeight - lineHeight * 3, badgeWidth, lineHeight);
        g.setColor(0);
        g.drawRect(Display.legendX + badgeX, Display.screenHeight - lineHeight * 3, badgeWidth, lineHeight);
        g.drawString(countText, Display.legendX + badgeX + badgeWidth / 2, Display.screenHeight - lineHeight - lineHeight, 33);
        badgeX += badgeWidth + 3;
        g.setColor(Settings.backgroundColor);
      }
      // The tracker's status icon is centred half a line into the next badge slot.
      if (AppMain.tracker != null && AppMain.tracker.statusIcon != null && (Display.screenKind == 1 || Display.screenKind == 2 || Display.screenKind == 9)) {
        g.drawImage(AppMain.tracker.statusIcon, Display.legendX + badgeX + lineHeight / 2, Display.screenHeight - lineHeight - lineHeight, 33);
        badgeX += lineHeight;
      }
      // With sound off, pages 1, 4 and 9 show a speaker made from two lines and a triangle,
      // crossed by a double slash. margin is 1 px below 165 px width and 2 px otherwise.
      if (!Settings.soundEnabled && (Display.screenKind == 1 || Display.screenKind == 4 || Display.screenKind == 9)) {
        final int margin = (Display.screenWidth < 165) ? 1 : 2;
        final int iconX = Display.legendX + badgeX;
        final int quarter = lineHeight / 4;
        g.setColor(16776992);
        g.drawLine(iconX + quarter, Display.screenHeight - lineHeight * 3 + margin, iconX + quarter, Display.screenHeight - lineHeight * 3 + lineHeight - margin);
        g.drawLine(iconX + quarter + 1, Display.screenHeight - lineHeight * 3 + margin, iconX + quarter + 1, Display.screenHeight - lineHeight * 3 + lineHeight - margin);
        g.fillTriangle(iconX + quarter, Display.screenHeight - lineHeight * 3 + quarter + quarter, iconX + lineHeight * 3 / 4, Display.screenHeight - lineHeight * 3 + margin, iconX + lineHeight * 3 / 4, Display.screenHeight - lineHeight * 2 - margin);
        g.setColor(16719904);
        g.drawLine(iconX + margin, Display.screenHeight - lineHeight * 3 + margin + quarter, iconX + lineHeight - margin, Display.screenHeight - lineHeight * 3 + lineHeight - margin - quarter);
        g.drawLine(iconX + margin, Display.screenHeight - lineHeight * 3 + margin + quarter + 1, iconX + lineHeight - margin, Display.screenHeight - lineHeight * 3 + lineHeight - margin - quarter + 1);
        g.setColor(Settings.backgroundColor);
      }
    } catch (Throwable t2) {
    }
    // Written after the catch, so it records every call, including frames where a Throwable cut
    // painting short and was not passed on.
    this.lastRedrawMillis = System.currentTimeMillis();
  }

}
