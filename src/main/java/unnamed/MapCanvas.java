/*
 * A map canvas that turns key and pointer input into panning, mode switches, menu actions and a
 * waypoint form, and it holds helpers that draw segment digits and small icons. keyPressed,
 * keyReleased and keyRepeated all pass into handleKey with event type 1, 2 or 3. handleKey records
 * recent digit keys, lets an open Menu2 take the key first, then dispatches by key code and
 * finally by game action. Panning either changes the public static offsetX/offsetY at once or,
 * when layer 7 is enabled, only sets moveDirX/moveDirY and wakes a MotionThread through notifyAll
 * on this canvas. showEditForm must run before applyEdits or deleteEdited, which both drop the
 * form fields and show the canvas again.
 */
package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class MapCanvas extends Canvas implements ScreenHost, CommandListener, Runnable {

	public static Display display;

	public static MapCanvas instance;

	public Cleanup gameState;

	/**
	 * Horizontal map scroll position in pixels; key panning keeps it above 0 and below
	 * Defaults.getExtent(currentMode), and pointer release keeps it 5 pixels inside those bounds.
	 */
	public static int offsetX;

	public static int offsetY;

	/**
	 * Passed to Defaults.getExtent and to the pixel-to-coordinate conversions, so it sets the
	 * scale the offsets are measured in.
	 */
	public int currentMode = 1;

	public int detailLevel = 1;

	public GeoCache activeScreen;

	public GeoCache backLayer;

	private Command backCommand;

	private Event currentScreen;

	private boolean exiting;

	private Command cancelCommand;

	public static boolean altMode = true;

	/**
	 * Chooses the key bindings in handleKey: value 1 enables most runAction bindings, 5 gives key
	 * 0 a templateId action, 3 lets key 5 toggle showGrid, and 8 makes keys 1 and 3 adjust zoom or
	 * templateValue.
	 */
	public static byte cycleStep = 1;

	public static byte templateId = 0;

	public static byte displayStyle = 0;

	private boolean showGrid = true;

	public static int screenWidth;

	public static int screenHeight;

	public static int anchorX;

	public static int anchorY;

	/**
	 * Set from the current offsets on a long tap; used as the new waypoint's position when the
	 * tracked Event position is not used.
	 */
	public static double cursorLat;

	public static double cursorLon;

	/**
	 * Calibration nudges changed by the direction keys while Settings.calibrationMode is on;
	 * calibrationZoom records the currentMode each nudge was made in.
	 */
	public static int shiftX;

	public static int shiftY;

	public static short calibrationZoom;

	public static double auxValue;

	private static Image cursorImage;

	private static boolean keysLocked;

	public int lastPointerX;

	public int lastPointerY;

	/**
	 * Offsets that pointerReleased adds the pointer travel, measured from anchorX/anchorY, to.
	 */
	public int dragStartX;

	public int dragStartY;

	public int cursorX;

	public int cursorY;

	public int iconY;

	public int altTrack;

	public int errorCount;

	public int cursorIndex;

	public int bottomPadding;

	/**
	 * When true, pointerReleased leaves the offsets alone after a short tap.
	 */
	private boolean dragged;

	/**
	 * Compared with the release time; more than 1500 ms counts as a long tap.
	 */
	private long lastPressTime;

	// step for key-repeat movement, grows while a key is held
	private static byte keyStep = 1;

	// the last four digit/star keys pressed, newest first
	private int[] keyHistory = new int[] {
			0, 0, 0, 0
	};

	/**
	 * Stays a power of two: key 1 doubles it up to 128 and key 3 halves it while above 0.01; from
	 * 1.0 the halvings stop at 0.0078125 (1/128), since 0.015625 is still above 0.01.
	 */
	private float zoomFactor = 1.0F;

	/**
	 * Press time used to delay hold actions; after a hold action fires it is pushed far into the
	 * future, so one hold fires only once.
	 */
	private long nextRepeatTime;

	/**
	 * Set when a hold action fired, so the release that follows does not also run the short-press
	 * action.
	 */
	private boolean longPressHandled;

	public static boolean triggerRepaint;

	private Form editForm;

	private Command confirmCommand;

	private TextField nameField;

	private ChoiceGroup typeChoice;

	private TextField distanceField;

	private TextField angleField;

	/**
	 * Time of the last repaint let through by requestRepaint.
	 */
	private long lastRedrawMillis;

	/**
	 * While non-null it gets the first chance at every key; the star key opens and closes it.
	 */
	private Menu2 menu;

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
			cursorLat = Defaults.pixelToLatitude(offsetY, this.currentMode);
			cursorLon = Defaults.pixelToLongitude(offsetX, this.currentMode);
			this.showEditForm();
			this.repaint();
			return;
		}

		if (this.dragged) {
			return;
		}

		// Short tap: the offset becomes dragStart plus the travel from the anchor; e.g. anchorX
		// 100, dragStartX 300, x 130 gives dx 30 and offsetX 330, applied only if 330 is below the
		// extent minus 5.
		int dx = x - anchorX;
		int dy = y - anchorY;
		if (dx > 0) {
			if (this.dragStartX + dx < Defaults.getExtent(this.currentMode) - 5) {
				offsetX = this.dragStartX + dx;
			}
		} else if (this.dragStartX + dx > 5) {
			offsetX = this.dragStartX + dx;
		}

		if (dy > 0) {
			if (this.dragStartY + dy < Defaults.getExtent(this.currentMode) - 5) {
				offsetY = this.dragStartY + dy;
			}
		} else if (this.dragStartY + dy > 5) {
			offsetY = this.dragStartY + dy;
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
		return this.keyHistory[3] == 42 && this.keyHistory[2] == 42 && this.keyHistory[1] == 50 && this.keyHistory[0] == 56;
	}

	// eventType: 1 = pressed, 2 = released, 3 = repeated
	private void handleKey(byte eventType, int keyCode) {
		// While exiting, input only repaints.
		if (this.exiting) {
			this.repaint();
		} else {
			long nowMs = System.currentTimeMillis();
			boolean layerActive = Settings.isLayerEnabled((byte) 7);
			// Codes 42 and 48 to 57 are the ASCII values of '*' and '0' to '9'; only presses shift
			// the history, so repeats and releases never add entries.
			if (eventType == 1
					&& (keyCode == 42 || keyCode == 48 || keyCode == 49 || keyCode == 50 || keyCode == 51 || keyCode == 52 || keyCode == 53 || keyCode == 54
							|| keyCode == 55 || keyCode == 56 || keyCode == 57)) {
				for (int i = this.keyHistory.length - 1; i > 0; i--) {
					this.keyHistory[i] = this.keyHistory[i - 1];
				}

				this.keyHistory[0] = keyCode;
			}

			// While keys are locked only '*' is processed.
			if (!keysLocked || keyCode == 42) {
				boolean handled = false;
				boolean repaintNeeded = false;
				// The keys that have a hold action ('*', 1, 3, 4, 5, 6, 7, 9) run their short
				// action on release, and only if no hold action fired and keys are unlocked; other
				// releases just stop motion.
				if (eventType == 2) {
					moveDirX = 0;
					moveDirY = 0;
					keyStep = 1;
					if (keyCode != 42 && keyCode != 52 && keyCode != 54 && keyCode != 53 && keyCode != 49 && keyCode != 51 && keyCode != 55 && keyCode != 57) {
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
					if (!layerActive) {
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
					if (keyCode == 42 || keyCode == 52 || keyCode == 54 || keyCode == 53 || keyCode == 49 || keyCode == 51 || keyCode == 55 || keyCode == 57) {
						return;
					}
				}

				if (eventType == 3) {
					if (keyCode == 53 || keyCode == 54 || keyCode == 52 || keyCode == 49 || keyCode == 51 || keyCode == 55 || keyCode == 57) {
						// With a press at time T, the first repeat at or after T + 1300 ms runs
						// the hold action; then nextRepeatTime moves 1,000,000 ms ahead so later
						// repeats return here until the next press.
						if (this.nextRepeatTime + 1300L > nowMs) {
							return;
						}

						this.nextRepeatTime = nowMs + 1000000L;
						this.longPressHandled = true;
						if (keyCode == 53) {
							runAction((byte) 4);
						} else if (keyCode == 54) {
							runAction((byte) 5);
						} else if (keyCode == 52) {
							runAction((byte) 6);
						} else if (keyCode == 49) {
							runAction((byte) 11);
						} else if (keyCode == 51) {
							runAction((byte) 12);
						} else if (keyCode == 55) {
							runAction((byte) 13);
						} else if (keyCode == 57) {
							runAction((byte) 14);
						}

						this.repaint();
						return;
					}

					// The star key's hold action needs only 50 ms.
					if (keyCode == 42) {
						if (this.nextRepeatTime + 50L > nowMs) {
							return;
						}

						this.nextRepeatTime = nowMs + 1000000L;
						this.handleStarHold();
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
				if (eventType == 2 && keyCode != 42 && keyCode != 52 && keyCode != 54 && keyCode != 53 && keyCode != 49 && keyCode != 51 && keyCode != 55 && keyCode != 57) {
					return;
				}

				// A key the menu consumes skips both switch statements but still leads to a
				// repaint.
				boolean handledByMenu = this.menu != null && this.menu.handleMenuKey(keyCode);
				if (!handledByMenu) {
					// Key 35 is '#'; the other cases are the digit keys.
					switch (keyCode) {
						case 35:
							if (cycleStep == 1) {
								runAction((byte) 10);
							}

							handled = true;
							break;
						case 42:
							this.toggleMenu();
							handled = true;
							break;
						case 48:
							// In cycleStep 5, key 0 runs the Event or Settings operation picked by
							// templateId, and value 7 calls System.gc().
							if (cycleStep == 1) {
								runAction((byte) 9);
							} else if (cycleStep == 5) {
								if (templateId == 7) {
									System.gc();
								}

								if (templateId == 4) {
									Event.clearPoints();
								} else if (templateId == 3) {
									Event.toggleFilter();
								} else if (templateId == 6) {
									Event.toggleRoute();
								} else if (templateId == 2) {
									Event.cycleMode();
								} else if (templateId == 1) {
									Settings.speedLimit = 0.0F;
									Settings.lastSyncTime = 0L;
								}
							}

							handled = true;
							break;
						case 49:
							if (cycleStep == 1) {
								runAction((byte) 2);
							} else if (cycleStep == 8) {
								// In displayStyle 2 keys 1 and 3 change activeScreen.templateValue
								// instead of the zoom.
								if (displayStyle == 2) {
									if (this.activeScreen != null) {
										this.activeScreen.templateValue++;
									}
								} else if (this.zoomFactor < 128.0F) {
									this.zoomFactor *= 2.0F;
								}
							}

							handled = true;
							break;
						case 50:
							nextCycleStep();
							handled = true;
							break;
						case 51:
							if (cycleStep == 1) {
								runAction((byte) 3);
							} else if (cycleStep == 8) {
								if (displayStyle == 2) {
									if (this.activeScreen != null) {
										this.activeScreen.templateValue--;
									}
								} else if (this.zoomFactor > 0.01) {
									this.zoomFactor = (float) ((double) this.zoomFactor * 0.5);
								}
							}

							handled = true;
							break;
						case 52:
							runAction((byte) 0);
							handled = true;
							break;
						case 53:
							if (cycleStep == 1) {
								altMode = !altMode;
								handled = true;
							} else {
								if (cycleStep == 3) {
									this.showGrid = !this.showGrid;
								}

								handled = true;
							}
							break;
						case 54:
							runAction((byte) 1);
							handled = true;
							break;
						case 55:
							runAction((byte) 7);
							handled = true;
							break;
						case 56:
							previousCycleStep();
							handled = true;
							break;
						case 57:
							runAction((byte) 8);
							handled = true;
							break;
					}

					// Keys without a digit binding fall back to MIDP game actions: 1 UP, 2 LEFT, 5
					// RIGHT, 6 DOWN, 8 FIRE.
					if (!handled) {
						int gameAction = getGameAction(keyCode);
						switch (gameAction) {
							case 1:
								// Calibration mode takes precedence over panning and cycle-step
								// changes.
								if (Settings.calibrationMode) {
									shiftY++;
									calibrationZoom = (short) this.currentMode;
									break;
								}

								// Up pans only in cycleStep 1 outside altMode; otherwise it moves
								// to the previous cycle step.
								if (cycleStep == 1 && !altMode) {
									// With layer 7 the key only records a direction, and the
									// motion thread does the moving.
									if (layerActive) {
										if (moveDirY == 0) {
											moveDirY = -1;
										}

										repaintNeeded = true;
									} else if (offsetY - keyStep > 0) {
										offsetY -= keyStep;
									}
								} else {
									previousCycleStep();
								}
								break;
							case 2:
								if (Settings.calibrationMode) {
									shiftX++;
									calibrationZoom = (short) this.currentMode;
									break;
								}

								// Left in cycleStep 1 does nothing in altMode; in other steps it
								// decreases the current value through stepCurrentValue.
								if (cycleStep == 1) {
									if (altMode) {
										break;
									}

									if (layerActive) {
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
							case 3:
							case 4:
							case 7:
							default:
								break;
							case 5:
								if (Settings.calibrationMode) {
									shiftX--;
									calibrationZoom = (short) this.currentMode;
									break;
								}

								if (cycleStep == 1) {
									if (altMode) {
										break;
									}

									if (layerActive) {
										if (moveDirX == 0) {
											moveDirX = 1;
										}

										repaintNeeded = true;
									} else if (offsetX + keyStep < Defaults.getExtent(this.currentMode)) {
										offsetX += keyStep;
									}
								} else {
									this.stepCurrentValue(true);
								}
								break;
							case 6:
								if (Settings.calibrationMode) {
									shiftY--;
									calibrationZoom = (short) this.currentMode;
									break;
								}

								if (cycleStep == 1 && !altMode) {
									if (layerActive) {
										if (moveDirY == 0) {
											moveDirY = 1;
										}

										repaintNeeded = true;
									} else if (offsetY + keyStep < Defaults.getExtent(this.currentMode)) {
										offsetY += keyStep;
									}
								} else {
									nextCycleStep();
								}
								break;
							// FIRE toggles the same things as key 5.
							case 8:
								if (cycleStep == 1) {
									altMode = !altMode;
								} else {
									if (cycleStep == 3) {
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
	 * Cycles three states of Settings.showGrid and dayTime: grid off goes to grid on with day,
	 * then grid on with night, then grid off with day, then back to grid on with day; each change
	 * is saved.
	 */
	private static void toggleGameMode() {
		triggerRepaint = true;
		if (!Settings.showGrid) {
			Settings.showGrid = true;
			Settings.dayTime = true;
		} else if (Settings.dayTime) {
			Settings.dayTime = false;
			Settings.showGrid = true;
		} else if (!Settings.dayTime) {
			Settings.dayTime = true;
			Settings.showGrid = false;
		}

		saveState();
	}

	/**
	 * Builds a waypoint, adds it to activeScreen at once (creating a type-2 GeoCache if none), and
	 * shows a form to edit it; applyEdits or deleteEdited then acts on activeScreen.getWaypoint().
	 */
	private void showEditForm() {
		if (this.activeScreen == null) {
			this.activeScreen = GeoCache.create((byte) 2);
		}

		Waypoint waypoint;
		// The tracked Event position and default name are used only when currentScreen exists and
		// altMode is on; otherwise the cursor position and a numbered name are used.
		if (this.currentScreen != null && altMode) {
			waypoint = new Waypoint(Event.latitude, Event.longitude, Event.elevation, Defaults.defaultName);
		} else {
			waypoint = new Waypoint(cursorLat, cursorLon, 0, "WP #" + String.valueOf(Settings.waypointCounter));
		}

		// The counter grows on both paths, so numbered names can skip values.
		Settings.waypointCounter++;
		this.activeScreen.addWaypoint(waypoint);
		this.editForm = new Form(Strings.get(218));
		this.nameField = new TextField(Strings.get(222), waypoint.name, 30, 0);
		this.editForm.append(this.nameField);
		// Constraint 2 is TextField.NUMERIC; distance takes up to 4 digits with default 100, angle
		// up to 3 with default 90.
		this.distanceField = new TextField(Strings.get(247) + ", " + Strings.get(123) + "\n", "100", 4, 2);
		this.angleField = new TextField(Strings.get(268) + ", \u00b0\n", "90", 3, 2);
		Image[] images = new Image[2];
		String[] labels = new String[] {
				Strings.get(269), Strings.get(270)
		};
		// Type 1 is Choice.EXCLUSIVE; the image array holds only nulls, so entries are text only.
		// Index 0 keeps the position, and any other index makes applyEdits move it by distance and
		// angle.
		this.typeChoice = new ChoiceGroup(Strings.get(271), 1, labels, images);
		this.editForm.append(this.typeChoice);
		this.editForm.append(this.distanceField);
		this.editForm.append(this.angleField);
		this.editForm.setCommandListener(this);
		// Command type 8 is Command.ITEM with priority 1.
		this.confirmCommand = new Command(Strings.get(6), 8, 1);
		this.editForm.addCommand(this.confirmCommand);
		this.editForm.addCommand(this.backCommand);
		this.setCurrent((Displayable) this.editForm);
	}

	/**
	 * The finally block clears the form and shows the canvas even if parsing fails; a
	 * NumberFormatException then skips the commit and propagates.
	 */
	private void applyEdits() {
		try {
			this.activeScreen.getWaypoint().name = this.nameField.getString();
			if (this.typeChoice.getSelectedIndex() > 0) {
				this.activeScreen
						.getWaypoint()
						.setPosition(Double.parseDouble(this.distanceField.getString()), Double.parseDouble(this.angleField.getString()));
			}

			this.gameState.commit(this.activeScreen);
		} finally {
			this.editForm = null;
			this.confirmCommand = null;
			this.nameField = null;
			this.distanceField = null;
			this.angleField = null;
			this.typeChoice = null;
			this.setCurrent((Displayable) this);
		}

	}

	/**
	 * Removes the waypoint showEditForm added, then clears the form the same way applyEdits does.
	 */
	private void deleteEdited() {
		try {
			this.activeScreen.removeWaypoint(this.activeScreen.getWaypoint());
		} finally {
			this.editForm = null;
			this.confirmCommand = null;
			this.nameField = null;
			this.distanceField = null;
			this.angleField = null;
			this.typeChoice = null;
			this.setCurrent((Displayable) this);
		}

	}

	/**
	 * Replaces activeScreen with a copy of backLayer; does nothing when there is no backLayer.
	 */
	public final void refreshMap() {
		if (this.backLayer == null) {
			return;
		}

		this.activeScreen = this.backLayer.copy();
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
		// units digit sits right of anchorX and tens and hundreds to its left, so the three cells
		// centre on anchorX; values of 1000 and above show only their last three digits.
		int digitWidth = screenWidth / 3 - 4;
		int digitHeight;
		if (tall) {
			digitHeight = screenHeight - 4;
		} else {
			digitHeight = screenHeight / 2 - 3;
		}

		g.setColor(color);
		drawDigit(g, value % 10, digitWidth - 3, digitHeight - 2, anchorX + digitWidth / 2, y + 2);
		int dimmed = Defaults.dimColor(color, 20);
		// Once dimmed, the colour stays dimmed for the hundreds digit too, so 7 draws as a bright
		// 7 after two dim zeros.
		if (value < 10) {
			g.setColor(dimmed);
		}

		drawDigit(g, value / 10 % 10, digitWidth - 3, digitHeight - 2, anchorX - digitWidth / 2, y + 2);
		if (value < 100) {
			g.setColor(dimmed);
		}

		drawDigit(g, value / 100 % 10, digitWidth - 3, digitHeight - 2, anchorX - 3 * digitWidth / 2, y + 2);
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
		// Every type draws the outline square of side size - 4; anchor 17 is TOP | HCENTER, so
		// text centres on the square's top edge.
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
			g.drawString(Defaults.primaryIconText, x + half, y, 17);
		}

		if (type == 5) {
			g.drawString(Defaults.secondaryIconText, x + half, y, 17);
		}

		if (type == 3) {
			// Type 3 draws two overlapping filled squares when Settings.overlayEnabled is set, and
			// a bar over an outlined box otherwise.
			if (Settings.overlayEnabled) {
				g.fillRect(x + quarter, y + quarter + quarter, half, half);
				g.fillRect(x + quarter + quarter, y + quarter, half, half);
			} else {
				g.fillRect(x + quarter, y + quarter, side - half, quarter);
				g.drawRect(x + quarter, y + quarter, side - half, half);
			}
		}

		if (type == 6) {
			// Type 6 draws a diagonal cross in altMode and an upright plus otherwise.
			if (altMode) {
				g.drawLine(x, y, x + side, y + side);
				g.drawLine(x + side, y, x, y + side);
			} else {
				g.drawLine(x, y + half, x + side, y + half);
				g.drawLine(x + half, y, x + half, y + side);
			}
		}

		if (type == 7) {
			g.drawString(Defaults.tertiaryIconText, x + half, y, 17);
		}

		if (type == 8) {
			g.drawString(Defaults.quaternaryIconText, x + half, y, 17);
		}
	}

	public final void showStatus(Object message) {
		// The message must be a String or the cast throws ClassCastException; the refresh goes
		// through the static instance, not this.
		Settings.statusText = (String) message;
		instance.refreshStatus();
	}

	/**
	 * A second call closes and drops the menu. Each CommandItem's last argument matches the ASCII
	 * code of the digit in its label, such as 49 for "1 - ".
	 */
	private void toggleMenu() {
		if (this.menu != null) {
			this.menu.close();
			this.menu = null;
		} else {
			this.menu = new Menu2(this);
			CommandItem var1 = new CommandItem("1 - " + Strings.get(312), (byte) 15, 49);
			String var2;
			// Toggle labels show the state when the menu opens and are not updated while it stays
			// open.
			if (Settings.getAlertDelay((byte) 1) != 0) {
				var2 = Strings.get(25);
			} else {
				var2 = Strings.get(26);
			}

			var1.add(new CommandItem(var2, (byte) 1, 49));
			String var3;
			if (Settings.autoCenter) {
				var3 = Strings.get(27);
			} else {
				var3 = Strings.get(28);
			}

			this.menu.add(var1).add(new CommandItem(var3, (byte) 2, 50));
			// The submenu with action 3 appears only when activeScreen has a primary entry; its
			// later items depend on pageCount and depth.
			if (this.activeScreen != null && this.activeScreen.getPrimary() != null) {
				CommandItem var4 = new CommandItem(Strings.get(29), (byte) 3, 51);
				var4.add(new CommandItem(Strings.get(30), (byte) 4, 49)).add(new CommandItem(Strings.get(31), (byte) 5, 50)).add(new CommandItem(Strings.get(32), (byte) 6, 51))
						.add(new CommandItem(Strings.get(33), (byte) 7, 52)).add(new CommandItem("5 - " + Strings.get(0), (byte) 18, 53));
				if (this.activeScreen.pageCount > 0) {
					var4.add(new CommandItem("6 - " + Strings.get(68), (byte) 8, 54));
					if (this.activeScreen.pageCount == 1) {
						var4.add(new CommandItem("7 - " + Strings.get(57), (byte) 19, 55));
					}

					if (this.activeScreen.depth < 1) {
						var4.add(new CommandItem("8 - " + Strings.get(6), (byte) 17, 56));
					}
				}

				this.menu.add(var4);
			}

			if (AppMain.instance != null) {
				this.menu.add(new CommandItem(Strings.get(184), (byte) 14, 52));
			}

			if (this.currentScreen != null) {
				String var5;
				if (Settings.snapToRoad) {
					var5 = Strings.get(197);
				} else {
					var5 = Strings.get(196);
				}

				String var6;
				if (Settings.showBearing) {
					var6 = Strings.get(203);
				} else {
					var6 = Strings.get(204);
				}

				this.menu.add(new CommandItem(var5, (byte) 12, 53)).add(new CommandItem(var6, (byte) 13, 54));
			}

			// This submenu needs backLayer or currentScreen, and its second item needs
			// currentScreen.
			if (this.backLayer != null || this.currentScreen != null) {
				CommandItem var7 = new CommandItem(Strings.get(297), (byte) 9, 55);
				String var8;
				if (Event.recording) {
					var8 = Strings.get(298);
				} else {
					var8 = Strings.get(299);
				}

				String var9;
				if (Event.logging) {
					var9 = Strings.get(301);
				} else {
					var9 = Strings.get(300);
				}

				var7.add(new CommandItem(var8, (byte) 10, 49));
				if (this.currentScreen != null) {
					var7.add(new CommandItem(var9, (byte) 11, 50));
				}

				this.menu.add(var7);
			}

		}
	}

	/**
	 * Steps alert delay 1 through 0, 1, 2 and back to 0; any value of 2 or more becomes 0.
	 */
	private static void cycleOption() {
		byte var1 = Settings.getAlertDelay((byte) 1);
		byte var2;
		if (var1 < 2) {
			var2 = (byte) (var1 + 1);
		} else {
			var2 = 0;
		}

		Settings.setAlertDelay((byte) 1, var2);
	}
}
