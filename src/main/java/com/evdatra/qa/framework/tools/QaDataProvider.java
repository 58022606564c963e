/*
 * Supplies test data. It splits a JSON object's mac_addrs entries into router and ap address
 * lists, and in main it reads the status, node id and name of the nodes for one tag id from
 * Cassandra through CassandraQuery, keyed by node_id.
 */
package com.evdatra.qa.framework.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * this class provides the QA data (json array) used for test data.
 *
 */
public class QaDataProvider {
	
	private static Map <String, List> opTypeToMacAddr;
	private static Map<String, Map<String, Object>> nodeIdStatusMap = null;
	
	/**
	 * This method produces mac addresses as ap and router.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, List> getOpModeToMacAddrMapping(JSONObject jsonObj) throws Exception{
		
		// Each call builds a new map in which both keys are always present, each with an empty
		// list when no entry has that mode.
		Map<String, List> opTypeToMacAddr = new HashMap<String, List>();
		JSONArray jsonArray = (JSONArray) jsonObj.get("mac_addrs");
		ArrayList<String> macAddrRouter = new ArrayList<String>();
		ArrayList<String> macAddrAp = new ArrayList<String>();
		for(int i=0; i < jsonArray.size(); i++) {
			JSONObject entry = (JSONObject) jsonArray.get(i);		
			// Entries with any other operational_mode are skipped. An entry without
			// operational_mode throws a NullPointerException here.
			if (entry.get("operational_mode").equals("router")) {			
				macAddrRouter.add(entry.get("mac_addr").toString());
			}
			if (entry.get("operational_mode").equals("ap")) {
				macAddrAp.add(entry.get("mac_addr").toString());
			}
		}
		opTypeToMacAddr.put("router", macAddrRouter);
		opTypeToMacAddr.put("ap", macAddrAp);
		
		return opTypeToMacAddr;
	}

	public static void main(String[] args) throws Exception {
		opTypeToMacAddr = new HashMap<String, List>();
		String tgUuid = "f9131ff2-4fc9-4fa0-976f-ea31e081745b";
		String statusInfoSql = "select status, node_id, node_name from latest_node_data where tag_id = ";		
		// The tag id is appended unquoted, as a CQL uuid literal is written. The config path is
		// relative to the working directory.
		CassandraQuery.setParameter("./config/dbConnection.properties", statusInfoSql + tgUuid);
		nodeIdStatusMap = new HashMap<String, Map<String, Object>>();
		// Rows are keyed by the node_id value when that column is varchar or bigint, and each
		// inner map holds status and node_name.
		nodeIdStatusMap = CassandraQuery.getCassandraRows("node_id");
		System.out.println(nodeIdStatusMap);
	}
}
