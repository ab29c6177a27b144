/*
 * Draws a map-style radar view of waypoints on a Canvas and turns touch input into zooming,
 * panning and step navigation. In normal mode paintRadar projects each waypoint with
 * Defaults.toScreenX/Y and shifts it by the shared scroll offsets offsetX and count plus
 * centerX/centerY. When mapLocked is set, it also rotates the point about the centre through
 * rotateX/rotateY by headingRad. Each waypoint can get a trail, a heading arrow or a dot, and a
 * two-line callout, and the waypoint nearest the centre has its comment drawn at the legend
 * position. All text goes through drawText, which either tiles a font-sized background image
 * behind the string or draws a one-pixel shadow, and it takes the text colour from
 * Settings.backgroundColor. pointerPressed records the drag start that pointerDragged later adds
 * deltas to, and toggleMenu swaps the whole command set in or out.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements ScreenHost, CommandListener, Runnable
{
	public static javax.microedition.lcdui.Display display;
	public static Display instance;
	public static boolean autoConnect = true;
	public Screen gameState;
	/**
	 * Horizontal scroll offset in projected map pixels; subtracting it and adding centerX puts the
	 * projected point equal to offsetX at the screen centre.
	 */
	public static int offsetX;
	/**
	 * Vertical counterpart of offsetX, applied the same way with centerY.
	 */
	public static int count;
	/**
	 * Passed as the depth argument to Defaults.toScreenX/Y and scaledSize for every projection in
	 * this class.
	 */
	public int currentMode = 1;
	/**
	 * Zoom level shown in statusText; changeZoom keeps it within 1 to 20.
	 */
	public int detailLevel = 1;
	public GeoCache activeScreen;
	public GeoCache backLayer;
	public Vector entries = new Vector();
	public static boolean paused;
	private Command backCommand;
	private Command altCommand;
	private Command menuCommand;
	private Command aboutCommand;
	private Command infoCommand;
	private Command exitCommand;
	private Command exitCommand2;
	private Command loadCommand;
	public Command doneCommand;
	private Event currentScreen;
	public static boolean altMode = true;
	/**
	 * When it is 1, pointerPressed tests the on-screen buttons first and may start a map drag.
	 */
	public static byte cycleStep = 1;
	private static final byte[] digitTable = {0,1,2,3,4,5,6,7,8,9};
	public static int legendX;
	public static int legendY;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static double currentScale;
	public static double elapsed;
	public static int colDelta;
	public static double headingRad;
	/**
	 * When true, every projected point is rotated about the screen centre by headingRad and arrow
	 * directions are reduced by headingRad.
	 */
	public static boolean mapLocked;
	private int distanceValue;
	private int distanceScale;
	private String distanceUnit;
	public TimeoutTask refreshTask;
	public String statusText = Defaults.defaultStatusText;
	/**
	 * Flipped by toggleMenu; true means the commands and the listener have been removed.
	 */
	private static boolean busy;
	/**
	 * Pointer position at the last drag start; pointerDragged measures its deltas from here.
	 */
	public int lastPointerX;
	public int lastPointerY;
	/**
	 * Holds offsetX as it was at the drag start, and dragStartX holds count; pointerDragged adds
	 * the pointer delta to these saved values.
	 */
	public int bottomPadding;
	public int dragStartX;
	/**
	 * dragStartY/cursorY, cursorX/iconY2, errorCount/fullscreenY, iconX4/cursorIndex and
	 * iconX5/iconY5 are the top-left corners of five square touch buttons of side altTrack, tested
	 * in that order by pointerPressed.
	 */
	public int dragStartY;
	public int cursorX;
	public int cursorY;
	public int iconY2;
	public int altTrack;
	public int errorCount;
	public int fullscreenY;
	public int iconX4;
	public int cursorIndex;
	public int iconX5;
	public int iconY5;
	/**
	 * Set on every press; while true, pointerDragged ignores movement. Only the drag-start branch
	 * of pointerPressed clears it.
	 */
	public boolean pressed;
	private boolean dragged;
	private long lastPressTime;
	public static boolean debugEnabled;
	private TouchPanel menu;
	public static Timer timer = new Timer();

	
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
		WayPoint station = null;
		// Only a waypoint drawn strictly less than 10 px from the centre can be chosen. A later
		// one replaces it only if it is strictly closer, so ties keep the earlier entry.
		int mindis = 10;
		Vector entries = AppMain.current.waypoints;
		if (entries.size() == 0)
		{
			return;
		}
		boolean flag = false;
		for (int i = 0; i < entries.size(); ++i)
		{
			flag = true;
			WayPoint entry = (WayPoint) entries.elementAt(i);
			Font txtFont = Defaults.textFont;
			g.setFont(txtFont);
			// An exception while drawing one waypoint is swallowed so the rest are still drawn;
			// the font is restored after the try either way.
			try
			{
				int x0, x1, y0, y1;
				if (Settings.isLayerEnabled((byte) 18))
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
						x0 = Defaults.toScreenX(entry.historyLon[l], currentMode) - offsetX + centerX;
						y0 = Defaults.toScreenY(entry.historyLat[l], currentMode) - count + centerY;
						if (mapLocked)
						{
							int tmpX = x0, tmpY = y0;
							x0 = rotateX(tmpX, tmpY);
							y0 = rotateY(tmpX, tmpY);
						}
						x1 = Defaults.toScreenX(entry.historyLon[k], currentMode) - offsetX + centerX;
						y1 = Defaults.toScreenY(entry.historyLat[k], currentMode) - count + centerY;
						if (mapLocked)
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
				int x = Defaults.toScreenX(entry.lon, currentMode) - offsetX + centerX;
				int y = Defaults.toScreenY(entry.lat, currentMode) - count + centerY;
				if (mapLocked)
				{
					int tmpX = x, tmpY = y;
					x = rotateX(tmpX, tmpY);
					y = rotateY(tmpX, tmpY);
				}

				if (containsPoint(x, y))
				{
					// Pixel distance from the screen centre, truncated to int, compared against
					// mindis to find the nearest waypoint.
					int distance = (int) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
					if (distance < mindis) {
						mindis = distance;
						station = entry;
					}

					// Heading in degrees times pi/180 gives radians, and the pi/2 is subtracted
					// because screen y grows downward. So heading 0 points up and heading 90 gives
					// angle 0, which points right.
					double angle = 0.017453292519943295 * entry.heading - Math.PI / 2.0D;
					if (mapLocked)
						angle -= headingRad;
					// The two base corners lie 120 degrees on either side of the tip direction,
					// which makes the triangle symmetric about the heading.
					double angle2 = angle + 2.0943951023931957D;
					double angle3 = angle - 2.0943951023931957D;
					// The arrow grows with speed. For example, at speed 10 the depth is 8, giving
					// sp 11; on a 240 px wide screen that is 22, so length is 44 and radius is
					// 6+38/6 = 12.
					int spacing = computeTickSpacing((int) entry.speed - 2);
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

					String t1, t2;

					// t1 is always the upper of the two callout lines. The label goes on top when
					// the entry's sequence is newer than Event.currentSequence, and the speed goes
					// on top otherwise.
					if (entry.sequence > Event.currentSequence) {
						t1 = entry.label;
						t2 = ((int) entry.speed) + " " + Strings.get(22);
					}
					else {
						t2 = entry.label;
						t1 = ((int) entry.speed) + " " + Strings.get(22);
					}

					// The callout sits above the point when angle is below pi and below it
					// otherwise. For example, an unlocked heading of 300 gives angle 210 degrees,
					// so the box goes below.
					if (angle < 3.141592653589793D)
					{
						g.setStrokeStyle(Graphics.DOTTED);
						// A dotted box two text lines tall ends 6 px above the point, and two
						// lines from its bottom corners to the point form a pointer.
						g.drawRect(x - textHalfWidth, y - 6 - fontHeight - fontHeight, textHalfWidth + textHalfWidth, fontHeight + fontHeight);
						g.drawLine(x - textHalfWidth, y - 6, x, y);
						g.drawLine(x - textHalfWidth + textHalfWidth + textHalfWidth, y - 6, x, y);
						g.setStrokeStyle(Graphics.SOLID);

						drawTextColored(g, t2, x, y - 6, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff);
						// colour by the age of the last report
						int cor = 0xff0000;
						// A report less than 180000 ms (3 minutes) old is green, one less than
						// 1800000 ms (30 minutes) old is yellow, and anything older stays red.
						if (entry.timestamp + 180000L > System.currentTimeMillis())
							cor = 0x00ff00;
						else
							if (entry.timestamp + 1800000L > System.currentTimeMillis())
								cor = 0xffff00;
						drawTextColored(g, t1, x, y - 6 - fontHeight, Graphics.HCENTER | Graphics.BOTTOM, cor);
					} else
					{
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawRect(x - textHalfWidth, y + 6, textHalfWidth + textHalfWidth, fontHeight + fontHeight);
						g.drawLine(x - textHalfWidth, y + 6, x, y);
						g.drawLine(x - textHalfWidth + textHalfWidth + textHalfWidth, y + 6, x, y);
						g.setStrokeStyle(Graphics.SOLID);

						drawTextColored(g, t1, x, y + 6, Graphics.HCENTER | Graphics.TOP, 0xffffff);
						int cor = 0xff0000;
						if (entry.timestamp + 180000L > System.currentTimeMillis())
							cor = 0x00ff00;
						else
							if (entry.timestamp + 1800000L > System.currentTimeMillis())
								cor = 0xffff00;
						drawTextColored(g, t2, x, y + 6 + fontHeight, Graphics.HCENTER | Graphics.TOP, cor);
					}
				}
			} catch (Exception ex) {
			}
			g.setFont(font);
		}
		if (flag == false) {
			drawText(g, content, centerX + 1, centerY + 1 + fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
			drawText(g, Strings.get(178), centerX + 1, centerY + 1 + fontHeight, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		// The selected waypoint's comment is wrapped to the clip width only once and kept in
		// station.events, so later frames reuse the stored lines.
		if (station != null) {
			if (station.events == null && station.comment != null) {
				station.events = new Vector();
				TextWrapper.wrap(station.comment, station.events, g.getClipWidth(), Defaults.textFont);
			}
			if (station.events != null) {
				Font fontat = g.getFont();
				g.setFont(Defaults.textFont);
				g.setColor(Settings.backgroundColor);
				for (int i = 0; i < station.events.size(); ++i) {
					// Lines start one text height below legendY and step down one text-font height
					// each.
					drawText(g, (String) station.events.elementAt(i), legendX, legendY + (i + 1) * Defaults.textFont.getHeight(), Graphics.LEFT | Graphics.TOP);
				}
				g.setFont(fontat);
			}
		}
	}
	
	/**
	 * drawText takes its text colour from Settings.backgroundColor, so the global is swapped for
	 * one call and then put back.
	 */
	private static void drawTextColored( Graphics g, String text, int x, int y, int anchor, int color )
	{
		int temp = Settings.backgroundColor;
		Settings.backgroundColor = color;
		drawText( g, text, x, y, anchor );
		Settings.backgroundColor = temp;
	}
	
	/**
	 * Dropping the three strip images makes the next drawBufferedText call create them again.
	 */
	public static void clearTextBuffers() {
		Display.largeTextBuffer = null;
		Display.cursorImage = null;
		Display.altIconImage = null;
	}
	private static Image largeTextBuffer;
	private static Image cursorImage;
	private static Image altIconImage;

	/**
	 * Tiles the strip image that matches the current font behind the text width and returns true
	 * whenever the anchor has the LEFT or RIGHT bit. Each strip is twice the sample text width
	 * wide and one font height tall, and unmatched fonts use the small strip.
	 */
	private static boolean drawBufferedText( Graphics g, String text, int x, int y, int align ) {
		boolean b = false;
		if ( Display.altIconImage == null ) {
			Display.altIconImage = Defaults.createBuffer( Defaults.smallFont2.stringWidth( Defaults.sampleText ) * 2, Defaults.smallFont2.getHeight() );
			Display.cursorImage = Defaults.createBuffer( Defaults.mediumFont2.stringWidth( Defaults.sampleText ) * 2, Defaults.mediumFont2.getHeight() );
			Display.largeTextBuffer = Defaults.createBuffer( Defaults.textFont2.stringWidth( Defaults.sampleText ) * 2, Defaults.textFont2.getHeight() );
		}
		Image img = Display.altIconImage;
		Font font = g.getFont();
		if ( font == Defaults.smallFont || font == Defaults.smallFont2 ) {
			img = Display.altIconImage;
		} else {
			if ( font == Defaults.mediumFont || font == Defaults.mediumFont2 ) {
				img = Display.cursorImage;
			} else {
				if ( font == Defaults.textFont || font == Defaults.textFont2 ) {
					img = Display.largeTextBuffer;
				}
			}
		}
		int width = font.stringWidth( text );
		int width2 = img.getWidth();
		// Tile count. For example, with a width of 100 and a strip of 40, the count is 3: tiles 0
		// and 1 are full, and tile 2 is cut to 100 % 80 = 20 px, which ends exactly at the text's
		// right edge.
		int n3 = width / width2 + 1;
		// a centred anchor is turned into a left anchor shifted by half the text width
		if ( ( align & 0x1 ) == 0x1 ) {
			// The HCENTER bit is turned into LEFT with x moved left by half the text width.
			// Without TOP, a centred anchor is treated as BOTTOM.
			if ( ( align & 0x10 ) == 0x10 ) {
				align = ( Graphics.LEFT | Graphics.TOP );
			} else {
				align = ( Graphics.LEFT | Graphics.BOTTOM );
			}
			x -= width / 2;
		}
		if ( ( align & 0x4 ) == 0x4 ) {
			if ( ( align & 0x10 ) == 0x10 ) {
				for ( int i = 0; i < n3; ++i ) {
					if ( ( i + 1 ) * width2 <= width ) {
						g.drawRegion( img, 0, 0, width2, img.getHeight(), 0, x + i * width2, y, Graphics.LEFT | Graphics.TOP );
					} else {
						g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? width2 : ( i * width2 ) ), img.getHeight(), 0, x + i * width2, y, Graphics.LEFT | Graphics.TOP );
					}
				}
			} else {
				if ( ( align & 0x20 ) == 0x20 ) {
					for ( int i = 0; i < n3; ++i ) {
						if ( ( i + 1 ) * width2 <= width ) {
							g.drawRegion( img, 0, 0, width2, img.getHeight(), 0, x + i * width2, y, Graphics.LEFT | Graphics.BOTTOM );
						} else {
							g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? width2 : ( i * width2 ) ), img.getHeight(), 0, x + i * width2, y, Graphics.LEFT | Graphics.BOTTOM );
						}
					}
				}
			}
			b = true;
		}
		else if ( ( align & 0x8 ) == 0x8 ) {
			if ( ( align & 0x10 ) == 0x10 ) {
				for ( int i = 0; i < n3; ++i ) {
					if ( ( i + 1 ) * width2 <= width ) {
						g.drawRegion( img, 0, 0, width2, img.getHeight(), 0, x - i * width2, y, Graphics.RIGHT | Graphics.TOP );
					} else {
						g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? width2 : ( i * width2 ) ), img.getHeight(), 0, x - i * width2, y, Graphics.RIGHT | Graphics.TOP );
					}
				}
			} else if ( ( align & 0x20 ) == 0x20 ) {
				for ( int i = 0; i < n3; ++i ) {
					if ( ( i + 1 ) * width2 <= width ) {
						g.drawRegion( img, 0, 0, width2, img.getHeight(), 0, x - i * width2, y, Graphics.RIGHT | Graphics.BOTTOM );
					} else {
						g.drawRegion( img, 0, 0, width % ( ( i == 0 ) ? width2 : ( i * width2 ) ), img.getHeight(), 0, x - i * width2, y, Graphics.RIGHT | Graphics.BOTTOM );
					}
				}
			}
			b = true;
		}
		return b;
	}

	/**
	 * With layer 9 enabled and a background tiled, the text is drawn once on it. Otherwise the
	 * cached strips are dropped and the text gets a one-pixel textColor shadow under a
	 * backgroundColor face.
	 */
	private static void drawText( Graphics g, String text, int x, int y, int align )
	{
		boolean draw = false;
		if ( Settings.isLayerEnabled( (byte) 9 ) ) {
			draw = drawBufferedText( g, text, x, y, align );
			if ( draw ) {
				g.setColor( Settings.backgroundColor );
				g.drawString( text, x, y, align );
			}
		}
		if ( draw ) {
			return;
		}

		Display.largeTextBuffer = null;
		Display.cursorImage = null;
		Display.altIconImage = null;
		g.setColor( Settings.textColor );
		g.drawString( text, x + 1, y + 1, align );
		g.setColor( Settings.backgroundColor );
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
	private static int computeTickSpacing( int depth )
	{
		int sp = 0;
		int dep = depth < 1 ? 2 : depth;

		if ( dep < 2 )
		{
			sp = 3;
		} else if ( dep < 3 )
		{
			sp = 5;
		} else if ( dep < 4 )
		{
			sp = 6;
		} else if ( dep < 5 )
		{
			sp = 7;
		} else if ( dep < 8 )
		{
			sp = 9;
		} else if ( dep < 12 )
		{
			sp = 11;
		} else if ( dep < 20 )
		{
			sp = 12;
		} else if ( dep < 50 )
		{
			sp = 13;
		} else
		{
			sp = 14;
		}
		return sp * screenWidth / 120;
	}
	
	private void updateDistance( double latitude, int depth, int rowWidth )
	{
		double len, lA = Math.abs(latitude);
		int _width = rowWidth;
		int depths = depth;
		// The span in scale units covered by rowWidth pixels at this depth, reduced by the cosine
		// of the latitude.
		len = _width / Defaults.zoomFactor( depths ) * 0.017453292519943295 * 40000.000000d / 6.283185307179586 * Math.cos(lA * 0.017453292519943295);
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
		distanceScale = (int) ( scaleTable[index] / (6366.197723675814 * Math.cos(lA * 0.017453292519943295)) * Defaults.pixelsPerUnit( depths ) );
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
		if ( refreshTask != null )
		{
			refreshTask.cancel();
		}
		refreshTask = new TimeoutTask( i, currentScale, elapsed );
		timer.schedule( refreshTask, 1500 );
		updateStatusText();
	}
	
	/**
	 * The first argument is projected with toScreenY into count, and the second with toScreenX
	 * into offsetX.
	 */
	public final void setOffset(double x, double y) {
		offsetX = Defaults.toScreenX(y, currentMode);
		count = Defaults.toScreenY(x, currentMode);
	}
	
	/**
	 * Sets both the projection depth and the displayed zoom level to depth before projecting, so
	 * the offsets match the new depth.
	 */
	public final void setOffsetAndScale(double x, double y, int depth) {
		this.currentMode = depth;
		detailLevel = depth;
		offsetX = Defaults.toScreenX(y, currentMode);
		count = Defaults.toScreenY(x, currentMode);
		updateStatusText();
	}

	/**
	 * Each call replaces activeScreen with a new GeoCache, so it holds only the most recent
	 * marker.
	 */
	public final Waypoint addMarker(double lon, double lat, String label) {
		activeScreen = new GeoCache((byte) 2);
		Waypoint result = new Waypoint(lon, lat, 0, label);
		activeScreen.addWaypoint(result);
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
	 * debugEnabled stays true once layer 10 has been seen. Each call flips busy: true hides every
	 * command and detaches the listener, and false restores them.
	 */
	private void toggleMenu()
	{
		debugEnabled = debugEnabled || Settings.isLayerEnabled( (byte) 10 );
		busy = !busy;

		if ( busy )
		{
			setCommandListener( null );
			removeCommand( backCommand );
			removeCommand( altCommand );
			removeCommand( menuCommand );
			removeCommand( infoCommand );
			removeCommand( exitCommand );
			removeCommand( exitCommand2 );
			removeCommand( doneCommand );
			removeCommand( aboutCommand );
			startTimer();
			// With layer 10 enabled, hiding the commands turns the grid off and showing them turns
			// it on; both paths set dayTime and save the state.
			if ( Settings.isLayerEnabled( (byte) 10 ) )
			{
				Settings.showGrid = false;
				Settings.dayTime = true;
				Display.saveState();
				return;
			}
		}
		else
		{
			setCommandListener( this );
			addCommand( backCommand );
			// altCommand is added only when one of the PortSupport checks reports true.
			if ( PortSupport.isBluetoothAvailable() ||
					PortSupport.isSerialAvailable() ||
					PortSupport.isNoPortAvailable() )
			{
				addCommand( altCommand );
			}
			addCommand( aboutCommand );
			addCommand( menuCommand );
			addCommand( infoCommand );
			addCommand( exitCommand );
			addCommand( exitCommand2 );
			if ( Settings.isLayerEnabled( (byte) 0 ) )
			{
				addCommand( doneCommand );
			}
			startTimer();
			if ( Settings.isLayerEnabled( (byte) 10 ) )
			{
				Settings.showGrid = true;
				Settings.dayTime = true;
				Display.saveState();
			}
		}
	}

	/**
	 * Movement is ignored while pressed is set or when the pointer has not moved. Each axis adds
	 * the pointer delta to the offset saved at press and applies it only while the result stays
	 * strictly between 5 and scaledSize-5. For example, a start offset of 100 with the pointer
	 * moved from 50 to 30 gives 120.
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
			if ( bottomPadding + offX < Defaults.scaledSize(currentMode) - 5 )
				offsetX = bottomPadding + offX;
		}
		else
			if ( bottomPadding + offX > 5 )
				offsetX = bottomPadding + offX;

		if ( offY > 0 )
		{
			if ( dragStartX + offY < Defaults.scaledSize(currentMode) - 5 )
				count = dragStartX + offY;
		} else
		{
			if ( dragStartX + offY > 5 )
				count = dragStartX + offY;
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
		if ( cycleStep == 1 )
		{
			// Button bounds use strict comparisons, so taps exactly on an edge miss the button.
			if ( x > dragStartY && x < (dragStartY + altTrack) && y > cursorY && y < cursorY + altTrack )
			{
				changeZoom( 1 );
				repaint();
				return;
			}
			if ( x > cursorX && x < cursorX + altTrack && y > iconY2 && y < iconY2 + altTrack )
			{
				changeZoom( -1 );
				repaint();
				return;
			}
			if ( x > errorCount && x < errorCount + altTrack && y > fullscreenY && y < fullscreenY + altTrack )
			{
				// The nightMode setting doubles as the full-screen flag.
				Settings.nightMode = !Settings.nightMode;
				setFullScreenMode( Settings.nightMode );
				repaint();
				return;
			}
			if ( x > iconX4 && x < iconX4 + altTrack && y > cursorIndex && y < cursorIndex + altTrack )
			{
				if ( cycleStep == 1 )
				{
					altMode = !altMode;
				}
				repaint();
				return;
			}
			if ( x > iconX5 && x < iconX5 + altTrack && y > iconY5 && y < iconY5 + altTrack )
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
		if ( !altMode && cycleStep == 1 )
		{
			dragged = false;
			pressed = false;
			lastPointerX = x;
			lastPointerY = y;
			bottomPadding = offsetX;
			dragStartX = count;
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
			nextCycleStep();
			repaint();
			return;
		}
		if ( nH2 < y && x > nW && x < nW2 )
		{
			previousCycleStep();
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
}
