/*
 * Tests how settings are persisted. All settings are written into one byte stream and read back
 * into the static fields. Values typed into the network settings form must survive a reload
 * through a fresh DataStore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class SettingsTest {

    @Test
    public void settingsAreWrittenAsOneRecordAndReadBack() throws Exception {
        Phone.start();
        Settings.userName = "anna";
        Settings.setEnabled((byte) 22, false);
        Settings.setOption((byte) 10, (byte) 60);
        Settings.mapFiles = new String[] {"a.map", "b.map"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Settings.writeSettings(new DataOutputStream(bytes));
        // Overwrites every value written above with a different one, so the assertions can pass
        // only if readSettings restored the values from the bytes.
        Settings.userName = "";
        Settings.setEnabled((byte) 22, true);
        Settings.setOption((byte) 10, (byte) 100);
        Settings.mapFiles = new String[0];

        Settings.readSettings(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("anna", Settings.userName);
        assertTrue(!Settings.isEnabled((byte) 22));
        assertEquals(60, Settings.getOption((byte) 10));
        assertEquals("b.map", Settings.mapFiles[1]);
    }

    @Test
    public void theNetworkSettingsFormSavesWhatWasTypedInTheStore() throws Exception {
        Phone.start();
        // From the start screen, Back and then the "Network settings" entry lead to the form.
        Phone.command("Back");
        Phone.select("Network settings");
        Phone.waitFor(() -> Phone.current() instanceof Form, 3000);
        // The form's text fields are taken by position: 0 server address, 1 user name, 2 password,
        // 3 lookup URL.
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString("radar.example:5555");
        ((TextField) form.get(1)).setString("bob");
        ((TextField) form.get(2)).setString("pw");
        ((TextField) form.get(3)).setString("http://lookup.example/");
        Phone.command("Save");
        // Clears two of the saved fields, so loadSettings has to bring them back from the store.
        Settings.radarServer = "";
        Settings.userName = "";

        new DataStore().loadSettings();
        assertEquals("radar.example:5555", Settings.radarServer);
        assertEquals("bob", Settings.userName);
        assertEquals("pw", Settings.radarPassword);
        assertEquals("http://lookup.example/", Settings.lookupServer);
    }
}
