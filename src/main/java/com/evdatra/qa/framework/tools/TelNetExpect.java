/*
 * Drives a power switch over telnet, turning outlets on or off by sending its command-line text
 * and waiting for the expected prompts. Each method opens a new connection to switchHost and wraps
 * its streams in an Expect session that copies received text into a buffer. The session is closed
 * and the client disconnected in a finally block. One method sets a single named port; the other
 * walks a JSON device list and sets each eligible port in turn.
 */
package com.evdatra.qa.framework.tools;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectBuilder;
import net.sf.expectit.matcher.Matchers;

import org.apache.commons.net.telnet.TelnetClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TelNetExpect {
	
/**
 * Each call replaces this, so it refers only to the most recent connection.
 */
private static TelnetClient telnetClient = null;
/**
 * The power switch's address; the system property powerswitch.host replaces the default.
 */
private static final String switchHost = System.getProperty("powerswitch.host", "10.10.0.2");
	
	
	public static void controlPowerSwitch(String port,String onoffVal) throws Exception{
		
		telnetClient = new TelnetClient();
        telnetClient.connect(switchHost);
        StringBuilder inpBuffer=new StringBuilder();
        StringBuilder outBuffer=new StringBuilder();

		// withExceptionOnFailure makes every expect call throw when its pattern is not seen before
		// the timeout, instead of returning a failed result.
		Expect expect = new ExpectBuilder()
		        .withOutput(telnetClient.getOutputStream())
				.withInputs(telnetClient.getInputStream())
				.withEchoOutput(outBuffer)
				.withEchoInput(inpBuffer)
				.withExceptionOnFailure()
				.build();
		
		
		try {
			expect.sendLine("\r\n");
			expect.expect(Matchers.contains(">"));		
			// inpBuffer is never cleared, so each print shows the whole transcript received so
			// far.
			System.out.println(inpBuffer.toString());
			
			expect.sendLine("pshow\r\n");
			expect.expect(Matchers.contains("Environment"));
			System.out.println(inpBuffer.toString());
		
			expect.sendLine("pset "+port+" "+onoffVal+"\r\n");
		
			expect.sendLine("logout\r\n");
			System.out.println(inpBuffer.toString());
		} finally {
			expect.close();
			telnetClient.disconnect();
		}
	
	}
	
	
	
	

	public static void controlPowerSwitch(JSONObject jsonObject, String onoffVal) throws Exception {
		
		telnetClient = new TelnetClient();
		telnetClient.connect(switchHost);
	
		StringBuilder inpBuffer = new StringBuilder();
		StringBuilder outBuffer = new StringBuilder();

		Expect expect = new ExpectBuilder().withOutput(telnetClient.getOutputStream())
				.withInputs(telnetClient.getInputStream()).withEchoOutput(outBuffer).withEchoInput(inpBuffer)
				.withExceptionOnFailure().build();

		try {
			expect.sendLine("\r");
			expect.expect(Matchers.contains(">"));

			System.out.println("****** Input Buffer :"+inpBuffer.toString());
			System.out.println(inpBuffer.toString());

			JSONArray jsonArray = (JSONArray) jsonObject.get("mac_addrs");

			for (int i = 0; i < jsonArray.size(); i++) {
			
				JSONObject entry = (JSONObject) jsonArray.get(i);
			
				// Only switch devices that are not skipped and have a power port assigned
				if (entry.get("skip").equals("no") && !entry.get("powerPort").equals("n/a")) {
					System.out.println(entry.get("mac_addr")+" : "+entry.get("powerPort"));
					// Waiting for the prompt after each pset means the next command is sent only
					// once the switch shows its prompt again.
					expect.sendLine("pset " + entry.get("powerPort") + " " + onoffVal + "\r\n");
					expect.expect(Matchers.contains(">"));
				}
			
			}

			expect.sendLine("pshow\r\n");
			expect.expect(Matchers.contains("Environment"));
		
			expect.sendLine("logout\r");
			expect.expect(Matchers.contains("Goodbye!"));
			System.out.println(inpBuffer.toString());
		} finally {
			expect.close();
			telnetClient.disconnect();
		}

	}
}
