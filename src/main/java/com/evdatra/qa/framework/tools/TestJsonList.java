/*
 * Reads a fixed device-inventory JSON file and sorts each mac_addrs entry's mac_addr into a list
 * keyed by its operational_mode, either router or ap. It then prints the first address in each
 * list; entries with any other mode are dropped.
 */
package com.evdatra.qa.framework.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TestJsonList {

	public static void main(String[] args) throws Exception {
		String JsonFileName = "./src/test/resources/config/qaAddDeviceInventoryTestOne.json";
		Map<String, List> opTypeToMacAddr = new HashMap<String, List>();
		File file = new File(JsonFileName);
		// The one-argument overload reads the file with the platform default charset.
		String jsonStr = FileUtils.readFileToString(file);
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonStr);
		JSONArray jsonArray = (JSONArray) jsonObject.get("mac_addrs");

		ArrayList<String> macAddrRouter = new ArrayList<String>();
		ArrayList<String> macAddrAp = new ArrayList<String>();

		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject entry = (JSONObject) jsonArray.get(i);

			if (entry.get("operational_mode").equals("router")) {
				macAddrRouter.add(entry.get("mac_addr").toString());
			}

			if (entry.get("operational_mode").equals("ap")) {
				macAddrAp.add(entry.get("mac_addr").toString());
			}
		}

		opTypeToMacAddr.put("router", macAddrRouter);
		opTypeToMacAddr.put("ap", macAddrAp);

		// get(0) throws IndexOutOfBoundsException when the file has no entry of that mode, so the
		// file needs at least one router and one ap.
		System.out.println(opTypeToMacAddr.get("router").get(0));
		System.out.println(opTypeToMacAddr.get("ap").get(0));

	}

}
