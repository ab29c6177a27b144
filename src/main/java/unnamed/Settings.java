/*
 * Keeps the application's settings as static fields and persists them as one binary record through
 * DataOutputStream and DataInputStream. writeSettings and readSettings walk the fields in the same
 * fixed order, so the two must change together; save and load wrap them as the Persistable
 * methods, and save then asks the display to apply the new values. The index getters and setters
 * translate list positions to stored values for the record distance, update interval and history
 * size, and raise settingsChanged when a value moves. The flag, option and layer-name accessors
 * index straight into arrays whose lengths readSettings fixes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Settings implements Persistable {

    public static boolean tracking;
    public static boolean showAlerts;
    public static int fontSize;
    public static boolean autoCenter = true;
    /**
     * GeoLookupTask prefixes its request path with this text directly, adding no separator.
     */
    public static String lookupServer = "maps.example/lake.rte";
    public static byte language = -1;
    public static int mapX = 127;
    public static int mapY = 127;
    public static int mapZoom = 1;
    public static boolean fullScreenOn;
    public static String userName = "";
    /** Путь по умолчанию для сохранения файлов */
    public static String saveDir = "c:/other/";
    /**
     * Measured once at class load as a total heap under 500000 bytes; loading a saved record
     * overwrites it.
     */
    public static boolean lowMemory = Runtime.getRuntime().totalMemory() < 500000L;
    public static byte textSize = 1;
    public static byte textStyle;
    /** Интервал обновления в миллисекундах */
    public static long updateIntervalMs = 60000L;
    public static int lastWaypointIndex = -1;
    public static int selectedLayer = 1;
    /**
     * Holds one of the values setRecordDistanceIndex assigns; the default 0.1 maps to index 3.
     */
    public static double recordDistance = 0.1;
    public static byte recordMode = 3;
    public static String lastMapName = "";
    public static String imHereTemplate = "I am here [your name]";
    public static int selectedCache = -1;
    public static int selectedRoute = -1;
    public static int selectedTrack = -1;
    public static String defaultMapPath = "c:/other/map.mnm";
    public static byte mapFormat = 2;
    public static byte pointFormat = 1;
    public static boolean gpsEnabled;
    public static boolean lightsOn = true;
    public static boolean showCoordinates = true;
    public static String exportDir = "c:/other/";
    public static boolean showScale = true;
    public static boolean showLabels = true;
    public static long backlightMs = 9000L;
    public static boolean vibrateOnAlert = true;
    public static boolean beepOnAlert = true;
    public static String gpxHeader = "";
    public static String gpxFooter = "";
    public static String lastSearch = "";
    public static boolean autoSave = true;
    public static String radarServer = "";
    public static String radarPassword = "";
    public static boolean fullScreen;
    public static String importDir = "c:/other/";
    public static boolean routeVisible;
    public static boolean radarRunning;
    public static float odometerTotal;
    public static int recordingId = -1;
    public static boolean headingUp;
    public static boolean showWaypoints = true;
    public static boolean recordTrack = true;
    public static boolean showPath;
    /**
     * The default 50 maps to index 1 in getHistorySizeIndex.
     */
    public static int historySize = 50;
    public static boolean showDistance = true;
    public static boolean showCompass;
    public static boolean showSpeed = true;
    public static boolean showAltitude;
    /**
     * Values 0, 1 and 2 are tested by isNoConnection, isBluetoothConnection and
     * isSerialConnection; the default 0 makes isNoConnection true.
     */
    public static byte connectionType;
    public static String serialPort = "COM0";
    public static String receiverUrl = "";
    public static String bluetoothAddress = "";
    public static boolean gpsAutoConnect;
    public static int gpsBaudIndex = 1;
    public static boolean logEnabled;
    public static int deltaX;
    public static int deltaY;
    /** Выбранный файл */
    public static int activeMapIndex = 1;
    public static boolean lightsDimmed;
    public static int labelSize = 3;
    public static int lineWidth = 1;
    public static int offsetX;
    public static int offsetY;
    public static String altMapPath = "E:/others/map.mnm";
    public static boolean keepTracks = true;
    public static boolean debugMode;
    /**
     * Saved as a separate list from mapNames, each with its own count, so nothing here keeps their
     * lengths equal.
     */
    public static String[] mapFiles = new String[0];
    public static String[] mapNames = new String[0];
    public static int tileSize = 1;
    public static int pageIndex;
    public static int statisticsIndex;
    public static int dialStyleIndex;
    public static int trackViewIndex;
    public static int speedStyleIndex;
    public static byte alertDistance;
    public static byte alertType;
    public static String alertSound = "";
    public static byte alertRepeat;
    public static boolean autoRotate;
    /**
     * Holds 23 entries, indexed by isEnabled and setEnabled. readSettings always
     * replaces it with a fresh array of 23 entries.
     */
    public static boolean[] enabledFlags = {false, true, true, false, false, false, false, true, false, true, true, false, true,
            false, false, false, false, false, false, true, false, false, true};
    /**
     * Twelve entries reached through getOption and setOption; readSettings restores these same
     * defaults for positions missing from a record.
     */
    public static byte[] options = {0, 0, 0, 1, 3, 5, 0, 0, 0, 0, 100, 0};
    public static String[] waypointNames = new String[0];
    public static String[] routeNames = new String[0];
    /** Массив названий слоев */
    public static String[] layerNames = {"", "", "", "", "", "", ""};
    public static int textColor = 16777215;
    public static int shadowColor = 0;
    public static byte unitSystem;
    public static int speedLimit = 90;
    /**
     * Not part of the saved record, so it starts from these values on every run.
     */
    public static short[] shortTable = {188, 240, 334, 333, 38, 14, 242, 30, 337, 166, 298, 161, 274, 338, 336, -2, -3, 25};
    public static byte[] keyActions = {7, 1, 2, 3, 4, 5, 17, 10, 0, 0, 0, 0, 0, 11, 14};
    public static int minDistance = 10000;
    public static float odometer;
    public static boolean showHints = true;
    public static long odometerTime;
    public static short listIndex;
    public static long startTime;
    public static String[] extraMapFiles = new String[0];
    public static String[] extraMapNames = new String[0];
    /** Признак того, что настройки были изменены */
    public static boolean settingsChanged = false;
    /** While on, the direction keys nudge the map calibration instead of panning. */
    public static boolean calibrationMode;
    /** Whether the backlight task may drive the phone's backlight. */
    public static boolean backlightEnabled = true;

    /**
     * The order of these writes is the record format. New fields go at the end, with the version
     * raised, so that readSettings can skip them for older records. The counts for mapFiles,
     * mapNames, waypointNames, routeNames and the extra map arrays are written as one byte each.
     * The counts for the flags, options, layer names and key actions are written as ints.
     */
    public static void writeSettings(DataOutputStream outputstream) throws IOException {
        // версия формата настроек
        outputstream.writeInt(119);
        // Every write must keep the type and position of the matching read in readSettings; one
        // mismatch shifts all later fields.
        outputstream.writeBoolean(tracking);
        outputstream.writeBoolean(showAlerts);
        outputstream.writeInt(fontSize);
        outputstream.writeBoolean(autoCenter);
        outputstream.writeUTF(lookupServer);
        outputstream.writeByte(language);
        outputstream.writeInt(mapX);
        outputstream.writeInt(mapY);
        outputstream.writeInt(mapZoom);
        outputstream.writeBoolean(fullScreenOn);
        outputstream.writeUTF(userName);
        outputstream.writeUTF(saveDir);
        outputstream.writeBoolean(lowMemory);
        outputstream.writeByte(textSize);
        outputstream.writeByte(textStyle);
        outputstream.writeLong(updateIntervalMs);
        outputstream.writeInt(lastWaypointIndex);
        outputstream.writeInt(selectedLayer);
        outputstream.writeByte(recordMode);
        outputstream.writeDouble(recordDistance);
        outputstream.writeUTF(lastMapName);
        outputstream.writeUTF(imHereTemplate);
        outputstream.writeInt(selectedCache);
        outputstream.writeInt(selectedRoute);
        outputstream.writeInt(Settings.selectedTrack);
        outputstream.writeUTF(defaultMapPath);
        outputstream.writeByte(mapFormat);
        outputstream.writeByte(pointFormat);
        outputstream.writeBoolean(gpsEnabled);
        outputstream.writeBoolean(lightsOn);
        outputstream.writeBoolean(showCoordinates);
        outputstream.writeUTF(exportDir);
        outputstream.writeBoolean(showScale);
        outputstream.writeBoolean(showLabels);
        outputstream.writeLong(backlightMs);
        outputstream.writeBoolean(vibrateOnAlert);
        outputstream.writeBoolean(beepOnAlert);
        outputstream.writeUTF(gpxHeader);
        outputstream.writeUTF(gpxFooter);
        outputstream.writeUTF(lastSearch);
        outputstream.writeBoolean(autoSave);
        outputstream.writeUTF(radarServer);
        outputstream.writeUTF(radarPassword);
        outputstream.writeBoolean(fullScreen);
        outputstream.writeUTF(importDir);
        outputstream.writeBoolean(routeVisible);
        outputstream.writeBoolean(radarRunning);
        outputstream.writeFloat(odometerTotal);
        outputstream.writeInt(recordingId);
        outputstream.writeBoolean(headingUp);
        outputstream.writeBoolean(showWaypoints);
        outputstream.writeBoolean(recordTrack);
        outputstream.writeBoolean(showPath);
        outputstream.writeInt(historySize);
        outputstream.writeBoolean(showDistance);
        outputstream.writeBoolean(showCompass);
        outputstream.writeBoolean(showSpeed);
        outputstream.writeBoolean(showAltitude);
        outputstream.writeByte(connectionType);
        outputstream.writeUTF(serialPort);
        outputstream.writeUTF(receiverUrl);
        outputstream.writeUTF(bluetoothAddress);
        outputstream.writeBoolean(gpsAutoConnect);
        outputstream.writeInt(gpsBaudIndex);
        outputstream.writeBoolean(logEnabled);
        outputstream.writeInt(deltaX);
        outputstream.writeInt(deltaY);
        outputstream.writeInt(activeMapIndex);
        outputstream.writeBoolean(lightsDimmed);
        outputstream.writeInt(labelSize);
        outputstream.writeInt(lineWidth);
        outputstream.writeInt(offsetX);
        outputstream.writeInt(offsetY);
        outputstream.writeUTF(altMapPath);
        outputstream.writeBoolean(keepTracks);
        outputstream.writeBoolean(debugMode);
        outputstream.writeByte(mapFiles.length);
        for (int i = 0; i < mapFiles.length; i++) {
            outputstream.writeUTF(mapFiles[i]);
        }
        outputstream.writeByte(mapNames.length);
        for (int i = 0; i < mapNames.length; i++) {
            outputstream.writeUTF(mapNames[i]);
        }
        outputstream.writeInt(tileSize);
        outputstream.writeInt(pageIndex);
        outputstream.writeInt(statisticsIndex);
        outputstream.writeInt(dialStyleIndex);
        outputstream.writeInt(trackViewIndex);
        outputstream.writeInt(speedStyleIndex);
        outputstream.writeByte(alertDistance);
        outputstream.writeByte(alertType);
        outputstream.writeUTF(alertSound);
        outputstream.writeByte(alertRepeat);
        outputstream.writeBoolean(autoRotate);
        // readSettings copies this many entries into fixed arrays of 23, 12, 7 and 15 for the
        // flags, options, layer names and key actions, so those arrays must not grow past those
        // lengths.
        outputstream.writeInt(enabledFlags.length);
        for (int i = 0; i < enabledFlags.length; i++) {
            outputstream.writeBoolean(enabledFlags[i]);
        }
        outputstream.writeInt(options.length);
        for (int i = 0; i < options.length; i++) {
            outputstream.writeByte(options[i]);
        }
        outputstream.writeByte(waypointNames.length);
        for (int i = 0; i < waypointNames.length; i++) {
            outputstream.writeUTF(waypointNames[i]);
        }
        outputstream.writeByte(routeNames.length);
        for (int i = 0; i < routeNames.length; i++) {
            outputstream.writeUTF(routeNames[i]);
        }
        outputstream.writeInt(layerNames.length);
        for (int i = 0; i < layerNames.length; i++) {
            outputstream.writeUTF(layerNames[i]);
        }
        outputstream.writeInt(textColor);
        outputstream.writeInt(shadowColor);
        outputstream.writeByte(unitSystem);
        outputstream.writeInt(speedLimit);
        outputstream.writeInt(keyActions.length);
        for (int i = 0; i < keyActions.length; i++) {
            outputstream.writeByte(keyActions[i]);
        }
        outputstream.writeInt(minDistance);
        outputstream.writeFloat(odometer);
        outputstream.writeBoolean(showHints);
        outputstream.writeLong(odometerTime);
        outputstream.writeShort(listIndex);
        outputstream.writeLong(startTime);
        outputstream.writeByte(extraMapFiles.length);
        for (int i = 0; i < extraMapFiles.length; i++) {
            outputstream.writeUTF(extraMapFiles[i]);
        }
        outputstream.writeByte(extraMapNames.length);
        for (int i = 0; i < extraMapNames.length; i++) {
            outputstream.writeUTF(extraMapNames[i]);
        }
    }

    public static void readSettings(DataInputStream inputstream) throws IOException {
        // Only the final block depends on version; every field up to startTime is read whatever
        // the stored number.
        int version = inputstream.readInt();
        tracking = inputstream.readBoolean();
        showAlerts = inputstream.readBoolean();
        fontSize = inputstream.readInt();
        autoCenter = inputstream.readBoolean();
        lookupServer = inputstream.readUTF();
        language = inputstream.readByte();
        mapX = inputstream.readInt();
        mapY = inputstream.readInt();
        mapZoom = inputstream.readInt();
        fullScreenOn = inputstream.readBoolean();
        userName = inputstream.readUTF();
        saveDir = inputstream.readUTF();
        // The stored flag replaces the one measured when the class loaded.
        lowMemory = inputstream.readBoolean();
        textSize = inputstream.readByte();
        textStyle = inputstream.readByte();
        updateIntervalMs = inputstream.readLong();
        lastWaypointIndex = inputstream.readInt();
        selectedLayer = inputstream.readInt();
        recordMode = inputstream.readByte();
        recordDistance = inputstream.readDouble();
        lastMapName = inputstream.readUTF();
        imHereTemplate = inputstream.readUTF();
        selectedCache = inputstream.readInt();
        selectedRoute = inputstream.readInt();
        Settings.selectedTrack = inputstream.readInt();
        defaultMapPath = inputstream.readUTF();
        mapFormat = inputstream.readByte();
        pointFormat = inputstream.readByte();
        gpsEnabled = inputstream.readBoolean();
        lightsOn = inputstream.readBoolean();
        showCoordinates = inputstream.readBoolean();
        exportDir = inputstream.readUTF();
        showScale = inputstream.readBoolean();
        showLabels = inputstream.readBoolean();
        backlightMs = inputstream.readLong();
        vibrateOnAlert = inputstream.readBoolean();
        beepOnAlert = inputstream.readBoolean();
        gpxHeader = inputstream.readUTF();
        gpxFooter = inputstream.readUTF();
        lastSearch = inputstream.readUTF();
        autoSave = inputstream.readBoolean();
        radarServer = inputstream.readUTF();
        radarPassword = inputstream.readUTF();
        fullScreen = inputstream.readBoolean();
        importDir = inputstream.readUTF();
        routeVisible = inputstream.readBoolean();
        radarRunning = inputstream.readBoolean();
        odometerTotal = inputstream.readFloat();
        recordingId = inputstream.readInt();
        headingUp = inputstream.readBoolean();
        showWaypoints = inputstream.readBoolean();
        recordTrack = inputstream.readBoolean();
        showPath = inputstream.readBoolean();
        historySize = inputstream.readInt();
        showDistance = inputstream.readBoolean();
        showCompass = inputstream.readBoolean();
        showSpeed = inputstream.readBoolean();
        showAltitude = inputstream.readBoolean();
        connectionType = inputstream.readByte();
        serialPort = inputstream.readUTF();
        receiverUrl = inputstream.readUTF();
        bluetoothAddress = inputstream.readUTF();
        gpsAutoConnect = inputstream.readBoolean();
        gpsBaudIndex = inputstream.readInt();
        logEnabled = inputstream.readBoolean();
        deltaX = inputstream.readInt();
        deltaY = inputstream.readInt();
        activeMapIndex = inputstream.readInt();
        lightsDimmed = inputstream.readBoolean();
        labelSize = inputstream.readInt();
        lineWidth = inputstream.readInt();
        offsetX = inputstream.readInt();
        offsetY = inputstream.readInt();
        altMapPath = inputstream.readUTF();
        keepTracks = inputstream.readBoolean();
        debugMode = inputstream.readBoolean();
        // Counts are read as signed bytes, so these lists round-trip only with at most 127
        // entries; a larger saved list makes this allocation throw.
        mapFiles = new String[inputstream.readByte()];
        for (int i = 0; i < mapFiles.length; i++) {
            mapFiles[i] = inputstream.readUTF();
        }
        mapNames = new String[inputstream.readByte()];
        for (int i = 0; i < mapNames.length; i++) {
            mapNames[i] = inputstream.readUTF();
        }
        tileSize = inputstream.readInt();
        pageIndex = inputstream.readInt();
        statisticsIndex = inputstream.readInt();
        dialStyleIndex = inputstream.readInt();
        trackViewIndex = inputstream.readInt();
        speedStyleIndex = inputstream.readInt();
        alertDistance = inputstream.readByte();
        alertType = inputstream.readByte();
        alertSound = inputstream.readUTF();
        alertRepeat = inputstream.readByte();
        autoRotate = inputstream.readBoolean();
        // флаги, отсутствующие в сохраненных данных, получают значения по умолчанию
        int flagCount = inputstream.readInt();
        // Entries past the stored count keep these defaults, true only at 7, 12, 19 and 22, while
        // the field initializer is also true at 1, 2, 9 and 10; a record holding 20 flags yields
        // 20 and 21 false and 22 true. The stored count must not exceed 23.
        boolean[] flags = new boolean[23];
        flags[7] = true;
        flags[12] = true;
        flags[19] = true;
        flags[22] = true;
        for (int i = 0; i < flagCount; i++) {
            flags[i] = inputstream.readBoolean();
        }
        // The new array is assigned only after all stored flags are read, so an exception midway
        // leaves the previous enabledFlags in place; options, layerNames and keyActions follow the
        // same pattern.
        enabledFlags = flags;
        int optionCount = inputstream.readInt();
        // Unstored positions get the same defaults as the field initializer; a record holding 8
        // options yields 0, 0, 100, 0 at positions 8 to 11. The stored count must not exceed 12.
        byte[] values = new byte[12];
        values[3] = 1;
        values[4] = 3;
        values[5] = 5;
        values[10] = 100;
        for (int i = 0; i < optionCount; i++) {
            values[i] = inputstream.readByte();
        }
        options = values;
        waypointNames = new String[inputstream.readByte()];
        for (int i = 0; i < waypointNames.length; i++) {
            waypointNames[i] = inputstream.readUTF();
        }
        routeNames = new String[inputstream.readByte()];
        for (int i = 0; i < routeNames.length; i++) {
            routeNames[i] = inputstream.readUTF();
        }
        int layerNameCount = inputstream.readInt();
        // Seven names, each preset to Defaults.defaultLayerName rather than the empty strings of
        // the initializer, then overwritten by as many stored names as the record holds, at most
        // 7.
        String[] names = new String[7];
        for (int i = 0; i < names.length; i++) {
            names[i] = Defaults.defaultLayerName;
        }
        for (int i = 0; i < layerNameCount; i++) {
            names[i] = inputstream.readUTF();
        }
        layerNames = names;
        textColor = inputstream.readInt();
        shadowColor = inputstream.readInt();
        unitSystem = inputstream.readByte();
        speedLimit = inputstream.readInt();
        int keyActionCount = inputstream.readInt();
        // Unlike options, unstored key actions are left 0 instead of the initializer's values; the
        // stored count must not exceed 15.
        byte[] actions = new byte[15];
        for (int i = 0; i < keyActionCount; i++) {
            actions[i] = inputstream.readByte();
        }
        keyActions = actions;
        minDistance = inputstream.readInt();
        odometer = inputstream.readFloat();
        showHints = inputstream.readBoolean();
        odometerTime = inputstream.readLong();
        listIndex = inputstream.readShort();
        startTime = inputstream.readLong();
        // поля, появившиеся в версии 119
        if (version > 118) {
            // For a record with version 118 or lower, extraMapFiles and extraMapNames are not
            // touched and keep whatever they held before the call.
            extraMapFiles = new String[inputstream.readByte()];
            for (int i = 0; i < extraMapFiles.length; i++) {
                extraMapFiles[i] = inputstream.readUTF();
            }
            extraMapNames = new String[inputstream.readByte()];
            for (int i = 0; i < extraMapNames.length; i++) {
                extraMapNames[i] = inputstream.readUTF();
            }
        }
    }

    /**
     * Exact double comparison works here because setRecordDistanceIndex assigns these same literals
     * and readDouble restores the stored bits. Any value not listed, including 5.0, gives 6.
     */
    public static byte getRecordDistanceIndex() {
        if (recordDistance == 0.01) {
            return 0;
        }
        if (recordDistance == 0.03) {
            return 1;
        }
        if (recordDistance == 0.06) {
            return 2;
        }
        if (recordDistance == 0.1) {
            return 3;
        }
        if (recordDistance == 0.5) {
            return 4;
        }
        if (recordDistance == 1.0) {
            return 5;
        }
        return 6;
    }

    /**
     * Any index outside 0 to 5 selects 5.0. For example, setRecordDistanceIndex(9) followed by
     * getRecordDistanceIndex() returns 6. settingsChanged is raised only when the new value differs from
     * the old one.
     */
    public static void setRecordDistanceIndex(int index) {
        double oldScale = recordDistance;
        if (index == 0) {
            recordDistance = 0.01;
        } else if (index == 1) {
            recordDistance = 0.03;
        } else if (index == 2) {
            recordDistance = 0.06;
        } else if (index == 3) {
            recordDistance = 0.1;
        } else if (index == 4) {
            recordDistance = 0.5;
        } else if (index == 5) {
            recordDistance = 1.0;
        } else {
            recordDistance = 5.0;
        }
        if (oldScale != recordDistance) {
            settingsChanged = true;
        }
    }

    /**
     * Reverse of setIntervalIndex: 1000, 5000, 10000, 30000 and 60000 ms give 0 to 4, and any
     * other value, including the 300000 the setter uses for index 5, gives 5; the default 60000
     * gives 4.
     */
    public static byte getIntervalIndex() {
        if (updateIntervalMs == 1000L) {
            return 0;
        }
        if (updateIntervalMs == 5000L) {
            return 1;
        }
        if (updateIntervalMs == 10000L) {
            return 2;
        }
        if (updateIntervalMs == 30000L) {
            return 3;
        }
        if (updateIntervalMs == 60000L) {
            return 4;
        }
        return 5;
    }

    /**
     * Indices 0 to 4 select 1, 5, 10, 30 or 60 seconds and any other index 300000 ms, so
     * setIntervalIndex(7) followed by getIntervalIndex() returns 5. settingsChanged is set only
     * when the interval actually changes and is never cleared here.
     */
    public static void setIntervalIndex(int index) {
        long oldInterval = updateIntervalMs;
        if (index == 0) {
            updateIntervalMs = 1000L;
        } else if (index == 1) {
            updateIntervalMs = 5000L;
        } else if (index == 2) {
            updateIntervalMs = 10000L;
        } else if (index == 3) {
            updateIntervalMs = 30000L;
        } else if (index == 4) {
            updateIntervalMs = 60000L;
        } else {
            updateIntervalMs = 300000L;
        }
        if (oldInterval != updateIntervalMs) {
            settingsChanged = true;
        }
    }

    /**
     * Maps 10, 50, 100, 250 and 500 to 0 to 4; any other size, including the 1000 the setter uses
     * outside that range, gives 5.
     */
    public static byte getHistorySizeIndex() {
        if (historySize == 10) {
            return 0;
        }
        if (historySize == 50) {
            return 1;
        }
        if (historySize == 100) {
            return 2;
        }
        if (historySize == 250) {
            return 3;
        }
        if (historySize == 500) {
            return 4;
        }
        return 5;
    }

    /**
     * Any index outside 0 to 4 gives 1000, so setHistorySizeIndex(-1) followed by
     * getHistorySizeIndex() returns 5; settingsChanged is raised only when the size changes.
     */
    public static void setHistorySizeIndex(int index) {
        int oldHistorySize = historySize;
        if (index == 0) {
            historySize = 10;
        } else if (index == 1) {
            historySize = 50;
        } else if (index == 2) {
            historySize = 100;
        } else if (index == 3) {
            historySize = 250;
        } else if (index == 4) {
            historySize = 500;
        } else {
            historySize = 1000;
        }
        if (oldHistorySize != historySize) {
            settingsChanged = true;
        }
    }

    /**
     * Any connectionType other than 0, 1 or 2 makes all three of these tests false.
     */
    public static final boolean isNoConnection() {
        return connectionType == 0;
    }

    public static final boolean isBluetoothConnection() {
        return connectionType == 1;
    }

    public static final boolean isSerialConnection() {
        return connectionType == 2;
    }

    /**
     * With the default serialPort of COM0 this returns comm:COM0.
     */
    public static final String getCommPortUri() {
        return new StringBuffer().append("comm:").append(serialPort).toString();
    }

    /**
     * flag must be 0 to 22. The index is not checked, and a larger value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isEnabled(byte flag) {
        return enabledFlags[flag];
    }

    /**
     * Takes the same 0 to 22 range as isEnabled; it changes memory only and does not set
     * settingsChanged, so the change reaches storage only on the next save.
     */
    public static void setEnabled(byte flag, boolean enable) {
        enabledFlags[flag] = enable;
    }

    /**
     * option must be 0 to 11, the length that readSettings always gives this array.
     */
    public static byte getOption(byte option) {
        return options[option];
    }

    /**
     * Same 0 to 11 range as getOption, and like setEnabled it leaves settingsChanged untouched.
     */
    public static void setOption(byte option, byte value) {
        options[option] = value;
    }

    /**
     * layer must be 0 to 6, the seven names that the initializer and readSettings both provide.
     */
    public static String getLayerName(byte layer) {
        return layerNames[layer];
    }

    public static void setLayerName(byte layer, String name) {
        layerNames[layer] = name;
    }

    /**
     * applySettings runs only after writeSettings returns without error; the finally closes dos,
     * which also closes os, even when either call throws.
     */
    public final void save(OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        try {
            writeSettings(dos);
            Display.instance.applySettings();
        } finally {
            dos.close();
        }
    }

    /**
     * Fields are assigned as they are read, so a stream that fails partway leaves the earlier
     * fields replaced and the later ones unchanged; the finally closes is as well.
     */
    public final void load(InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        try {
            readSettings(dis);
        } finally {
            dis.close();
        }
    }

    public final void handleEvent(Event event) {
    }

    /**
     * Both this and handleEvent do nothing, so neither alters any setting.
     */
    public final void reset() {
    }
}
