/*
 * Tests QaDataProvider's inventory mapping, TestJsonList's output and TelNetExpect's power-switch
 * control against the device at the powerswitch.host system property, port 23. switchOn talks to
 * the switch over a raw socket: it writes the given commands, then pshow and logout, and reads
 * every line until the connection closes, collecting the ports reported ON. Before each test all
 * eight ports are set off and that is asserted, so each test starts with no port on.
 */
package com.evdatra.qa.framework.tools;

import static org.testng.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The shipped inventory, and the power-switch stand-in (stubs/power_switch.py) on the
 * powerswitch.host address, port 23.
 */
public class InventoryAndPowerSwitchTest {

    /**
     * Inventory read by both the mapping test and the inventory switching test.
     */
    private static final String INVENTORY = "./src/test/resources/config/qaAddDeviceInventoryTestOne.json";

    private static JSONObject inventory() throws Exception {
        return (JSONObject) new JSONParser().parse(FileUtils.readFileToString(new File(INVENTORY), "UTF-8"));
    }

    /** Sends the lines to the switch and returns the ports that pshow lists as ON. */
    private static List<String> switchOn(String... lines) throws Exception {
        List<String> on = new ArrayList<String>();
        try (Socket socket = new Socket(System.getProperty("powerswitch.host"), 23)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            for (String line : lines) {
                out.print(line + "\r\n");
            }
            // readLine returns null only when the switch closes the connection, which the trailing
            // logout is sent to bring about; the loop below waits for that.
            out.print("pshow\r\nlogout\r\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ASCII"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Only lines ending in "Port N: ON" count; the number is kept as text, in the
                // order pshow prints it.
                if (line.matches(".*Port \\d+: ON")) {
                    on.add(line.replaceAll(".*Port (\\d+): ON", "$1"));
                }
            }
        }
        return on;
    }

    @BeforeMethod
    public void allPortsOff() throws Exception {
        List<String> off = new ArrayList<String>();
        // Turns off ports 1 to 8; the same call's pshow must then list none as ON.
        for (int port = 1; port <= 8; port++) {
            off.add("pset " + port + " 0");
        }
        assertEquals(switchOn(off.toArray(new String[0])), Arrays.asList());
    }

    @Test
    public void opModeMappingKeepsRoutersAndApsApart() throws Exception {
        Map<String, List> mapping = QaDataProvider.getOpModeToMacAddrMapping(inventory());
        // Each op mode maps to its MAC addresses in inventory order, and only the two modes router
        // and ap appear.
        assertEquals(mapping.get("router"), Arrays.asList("00:1a:2b:3c:4d:01", "00:1a:2b:3c:4d:04"));
        assertEquals(mapping.get("ap"), Arrays.asList("00:1a:2b:3c:4d:02", "00:1a:2b:3c:4d:03"));
        assertEquals(mapping.size(), 2);
    }

    @Test
    public void testJsonListPrintsFirstRouterAndFirstAp() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            TestJsonList.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Splitting on \R accepts any line ending; exactly two lines, first router then first ap,
        // are expected.
        assertEquals(printed.toString().split("\\R"), new String[] { "00:1a:2b:3c:4d:01", "00:1a:2b:3c:4d:02" });
    }

    @Test
    public void portIsSwitched() throws Exception {
        // Port "4" with state "1" turns it on, "0" turns it off again, checked through pshow each
        // time.
        TelNetExpect.controlPowerSwitch("4", "1");
        assertEquals(switchOn(), Arrays.asList("4"));
        TelNetExpect.controlPowerSwitch("4", "0");
        assertEquals(switchOn(), Arrays.asList());
    }

    @Test
    public void inventorySwitchesEntriesNotSkippedWithAPort() throws Exception {
        TelNetExpect.controlPowerSwitch(inventory(), "1");
        // Given the whole inventory, only entries not skipped and having a port are switched,
        // which yields ports 1, 2 and 5.
        assertEquals(switchOn(), Arrays.asList("1", "2", "5"));
    }
}
