/*
 * Reads and deletes rows in a Cassandra keyspace for test checks, using the connection settings
 * cHost, cUser, cPassw and cKeyspace loaded from a properties file. All state is static and
 * shared. A setParameter call must come first to load prop and, for the CQL-driven methods, to
 * store the statement in gCqlStr. Most readers build a fresh cluster from prop, run the CQL, and
 * turn each row into a map from column name to value, picking the getter by the column's type
 * string; then they close the cluster. getDataQryBld instead uses the session that
 * setParameterForQryBuilder opened, and it closes that cluster when it is done.
 */
package com.evdatra.qa.framework.tools;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CassandraQuery 
{
	/**
	 * Shared by every method. Each reader except getDataQryBld replaces it with a new cluster and
	 * closes that cluster after reading.
	 */
	private static Cluster cluster;
	private static Session session;

	/**
	 * Set only by getDataQryBld, and it holds the last select that was built.
	 */
	private static Statement statement;
	private static String dbConnProp = "/Users/qauser/qa_test_automation/config/dbConnection.properties";
	private static File file;
	private static FileInputStream fileInputStr; 
	/**
	 * The single-map readers build a new map on each call, so a map already returned to a caller
	 * is not changed by later calls.
	 */
	private static Map<String, Object> genMap;
	/**
	 * Multi-row results, keyed by the key column's value as a string, each holding the other
	 * columns of that row.
	 */
	private static Map<String, Map<String, Object>> genMapRows;
	/**
	 * The connection settings. Every query method reads cHost, cUser, cPassw and cKeyspace from
	 * it, so a setParameter call must load it first; otherwise it is null and the first
	 * getProperty call throws.
	 */
	private static Properties prop;
	/**
	 * The CQL text set by setParameter(String, String). It is run by deleteData,
	 * getCassandraData(), both getCassandraRows overloads and the getCassandraRowsParamerize
	 * overloads.
	 */
	private static String gCqlStr;
	
	/**
	 * Pivoted map-column values from getCassandraRows(String, String): map entry key, then column
	 * name, then value.
	 */
	private static Map<String, Map<String, String>> genMapText;
	
	//set parameters.
	public static void setParameter(String configProp, String cQlString)
	{
		// If the file cannot be opened, the exception is only printed and prop keeps its earlier
		// value. If loading fails, prop is left as a new empty Properties and gCqlStr is not
		// updated.
		try {
			file = new File(configProp);
			fileInputStr = new FileInputStream(file);
			prop = new Properties();
			prop.load(fileInputStr);
			fileInputStr.close();
			gCqlStr = cQlString;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//set parameters.
	public static void setParameter(String configProp)
	{
		// This variant leaves gCqlStr untouched, so a CQL string stored by an earlier call is
		// still the one that runs.
		try {
			file = new File(configProp);
			fileInputStr = new FileInputStream(file);
			prop = new Properties();
			prop.load(fileInputStr);
			fileInputStr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//similar to setParamater but also builds sessions & DB connections.
	public static void setParameterForQryBuilder(
			String configProp) throws IOException 
	{
		try {
			file = new File(configProp);
			fileInputStr = new FileInputStream(file);
			prop = new Properties();
			prop.load(fileInputStr);
			fileInputStr.close();
			// The cluster and session are opened here because getDataQryBld runs on this session
			// without building one. Driver errors such as an unreachable host are unchecked and
			// reach the caller; only file errors are caught.
			cluster = Cluster.builder()
					.addContactPoint(prop.getProperty("cHost"))
					.withCredentials(prop.getProperty("cUser"),
							prop.getProperty("cPassw")).build();
			session = cluster.connect(prop.getProperty("cKeyspace"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//reads the rows of a table whose key column is in the given list.
	public static Map<String, Map<String, Object>> getDataQryBld(String tbl, String key, List<String> inList)
	{
		ResultSet resultSet = null;
		try
		{
			// Builds SELECT * FROM keyspace.tbl WHERE key IN (...). For inList ["a", "b"] this
			// selects the rows whose key column is a or b.
			statement = QueryBuilder.select().from(prop.getProperty("cKeyspace"), tbl).where(QueryBuilder.in(key, inList));
			resultSet = session.execute(statement);
			
			
			// An empty result returns null rather than an empty map, so callers must check for
			// null. The finally block still closes the cluster.
			if (resultSet.isExhausted()) {
				return null;
			} else {
				genMapRows = new HashMap<String, Map<String, Object>>();
				
				for (Row row : resultSet) {
					String rowKey = null;
					Map<String, Object> innerMap = new HashMap<String, Object>(); 
					for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
						// The key column is kept out of the inner map. Only varchar and bigint
						// keys are recognised; a bigint 1500000000000 becomes the key
						// "1500000000000". With any other key type, rowKey stays null and every
						// row lands under the null key, the last row winning.
						if (def.getType().toString().equals("varchar") && def.getName().equals(key)) {
							rowKey = row.getString(def.getName());
							continue;
						} else if (def.getType().toString().equals("bigint") && def.getName().equals(key)) {
							rowKey = Long.toString(row.getLong(def.getName()));
							continue;
						}
						
						// Each column is matched by the string form of its type. Types not listed
						// here, such as double, are left out of the inner map.
						if (def.getType().toString().equals("varchar")) {
							innerMap.put(def.getName(), row.getString(def.getName()));
						}
						if (def.getType().toString().equals("uuid")) {
							innerMap.put(def.getName(), row.getObject(def.getName()));
						}
						if (def.getType().toString().equals("int")) {
							innerMap.put(def.getName(), row.getInt(def.getName()));
						}
						if (def.getType().toString().equals("timestamp")) {
							innerMap.put(def.getName(), row.getTimestamp(def.getName()));
						}
						if (def.getType().toString().equals("bigint")) {
							innerMap.put(def.getName(), row.getLong(def.getName()));
						}
						if (def.getType().toString().equals("list<varchar>")) {
							innerMap.put(def.getName(), row.getObject(def.getName()));
						}
						if (def.getType().toString().equals("map<varchar, varchar>")) {
							innerMap.put(def.getName(), row.getObject(def.getName()));
						}
					}
					
					//outer map
					genMapRows.put(rowKey, innerMap);
				}
			}
		} catch (Exception e) {
			// The failure reaches the caller.
			e.printStackTrace();
			throw e;
		} finally {
			// Closes the cluster on success and on failure alike. A second getDataQryBld call
			// therefore needs a fresh setParameterForQryBuilder call first.
			if (session != null) {
				cluster.close();
			}
		}
		return genMapRows;
	}	

	//delete data based on CQL (delete)
	public static boolean deleteData() throws IOException {
		// Stays true unless building the connection or running gCqlStr throws. In that case the
		// exception is printed and false is returned, which the delete test asserts on.
		boolean rc = true;
		try {
			cluster = Cluster.builder()
					.addContactPoint(prop.getProperty("cHost"))
					.withCredentials(prop.getProperty("cUser"),
							prop.getProperty("cPassw")).build();
			session = cluster.connect(prop.getProperty("cKeyspace"));
			// Runs the stored CQL as it is, with no bound values, so it must be a complete
			// statement.
			session.execute(gCqlStr);
			if (session != null) {
				cluster.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			rc = false;
		}
		return rc;
	}

	//get data based on CQL
	public static Map<String, Object> getCassandraData() throws IOException {
		// Builds a new cluster for this call from prop, so only a setParameter call is needed
		// first. That call must also have stored the CQL to run.
		cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
				.withCredentials(prop.getProperty("cUser"),
						prop.getProperty("cPassw")).build();
		session = cluster.connect(prop.getProperty("cKeyspace"));

		ResultSet results = session.execute(gCqlStr);
		// Every row writes into this one map, so with several rows each column keeps the last
		// row's value. With no rows the map comes back empty.
		genMap = new HashMap<String, Object>();
		for (Row row : results) {
			for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
				if (def.getType().toString().equals("varchar")) {
					genMap.put(def.getName(), row.getString(def.getName()));
				}
				if (def.getType().toString().equals("int")) {
					// The driver's getInt and getLong return 0 for a null cell, so a missing int
					// or bigint reads as 0 here and in the other readers.
					genMap.put(def.getName(), row.getInt(def.getName()));
				}
				if (def.getType().toString().equals("timestamp")) {
					genMap.put(def.getName(), row.getTimestamp(def.getName()));
				}
				if (def.getType().toString().equals("bigint")) {
					genMap.put(def.getName(), row.getLong(def.getName()));
				}
				if (def.getType().toString().equals("list<varchar>")) {
					genMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("map<varchar, varchar>")) {
					genMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("uuid")) {
					genMap.put(def.getName(), row.getObject(def.getName()));
				}				
			}
		}
		if (session != null) {
			cluster.close();
		}
		return genMap;
	}
	
	//get data based on CQL (file)
	public static Map<String, Object> getCassandraData(String sqlFile, String filterKey) 
	throws IOException {
		cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
				.withCredentials(prop.getProperty("cUser"),
						prop.getProperty("cPassw")).build();
		session = cluster.connect(prop.getProperty("cKeyspace"));
		// The whole file is read as UTF-8, and each line is prepared on the server, so a malformed
		// line throws before the first line's statement runs with filterKey bound.
		List<String> lines = Files.readAllLines(Paths.get(sqlFile), StandardCharsets.UTF_8);
		BoundStatement boundStatement = null;
		int i = 0;
		for (String sql : lines)
		{
			PreparedStatement preparedStatement = session.prepare(sql);
			if (i == 0) {
				boundStatement = preparedStatement.bind(filterKey);
			}
			i++;
		}
		
		ResultSet results = session.execute(boundStatement);
		genMap = new HashMap<String, Object>();
		// As in getCassandraData(), every row writes into the one map, so the last row's value
		// wins for each column.
		for (Row row : results) {
			for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
				if (def.getType().toString().equals("varchar")) {
					genMap.put(def.getName(), row.getString(def.getName()));
				}
				if (def.getType().toString().equals("int")) {
					genMap.put(def.getName(), row.getInt(def.getName()));
				}
				if (def.getType().toString().equals("timestamp")) {
					genMap.put(def.getName(), row.getTimestamp(def.getName()));
				}
				if (def.getType().toString().equals("bigint")) {
					genMap.put(def.getName(), row.getLong(def.getName()));
				}
				if (def.getType().toString().equals("list<varchar>")) {
					genMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("map<varchar, varchar>")) {
					genMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("uuid")) {
					genMap.put(def.getName(), row.getObject(def.getName()));
				}				
			}
		}
		if (session != null) {
			cluster.close();
		}
		return genMap;
	}	

	//Reads multiple rows from cassandra.
	public static Map<String, Map<String, Object>> getCassandraRows(String key)
	throws IOException {
		cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
				.withCredentials(prop.getProperty("cUser"),
						prop.getProperty("cPassw")).build();
		session = cluster.connect(prop.getProperty("cKeyspace"));
		
		ResultSet results = session.execute(gCqlStr);
		genMapRows = new HashMap<String, Map<String, Object>>();
		
		for (Row row : results) {
			// The key column is handled as in getDataQryBld: only varchar and bigint keys set
			// rowKey. Otherwise all rows share the null key.
			String rowKey = null;
			Map<String, Object> innerMap = new HashMap<String, Object>(); 
			for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
				if (def.getType().toString().equals("varchar") && def.getName().equals(key)) {
					rowKey = row.getString(def.getName());
					continue;
				} else if (def.getType().toString().equals("bigint") && def.getName().equals(key)) {
					rowKey = Long.toString(row.getLong(def.getName()));
					continue;
				}
				
				if (def.getType().toString().equals("varchar")) {
					// An empty string is stored as null, so "" and a null cell look the same to
					// callers. Only this reader does so.
					if (row.getString(def.getName()) != null && row.getString(def.getName()).isEmpty()) {
						innerMap.put(def.getName(), null);
					} else {
						innerMap.put(def.getName(), row.getString(def.getName()));	
					}
				}
				if (def.getType().toString().equals("int")) {
					innerMap.put(def.getName(), row.getInt(def.getName()));
				}
				if (def.getType().toString().equals("timestamp")) {
					innerMap.put(def.getName(), row.getTimestamp(def.getName()));
				}
				if (def.getType().toString().equals("bigint")) {
					innerMap.put(def.getName(), row.getLong(def.getName()));
				}
				if (def.getType().toString().equals("list<varchar>")) {
					innerMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("map<varchar, varchar>")) {
					innerMap.put(def.getName(), row.getObject(def.getName()));
				}
				// Only this reader keeps double columns; the other readers drop them.
				if (def.getType().toString().equals("double")) {
					innerMap.put(def.getName(), row.getDouble(def.getName()));
				}			
			}
			genMapRows.put(rowKey, innerMap);
		}	
		if (session != null) {
			cluster.close();
		}
		return genMapRows;
	}

	//Reads multiple rows from cassandra.
	public static Map<String, Map<String, Object>> getCassandraRowsParamerize(String key, String QryFilter)
	throws IOException {
		cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
				.withCredentials(prop.getProperty("cUser"),
						prop.getProperty("cPassw")).build();
		session = cluster.connect(prop.getProperty("cKeyspace"));
		// Logs the CQL and the filter value before binding.
		System.out.println(gCqlStr + " : " + QryFilter);
		
		//prepared statements.
		PreparedStatement preparedStatement = session.prepare(gCqlStr);
		// The string fills the statement's first bind marker, so that marker's column must take a
		// text value.
		BoundStatement boundStatement = preparedStatement.bind(QryFilter);		

		ResultSet results = session.execute(boundStatement);
		genMapRows = new HashMap<String, Map<String, Object>>();
		
		for (Row row : results) {
			String rowKey = null;
			Map<String, Object> innerMap = new HashMap<String, Object>(); 
			for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
				if (def.getType().toString().equals("varchar") && def.getName().equals(key)) {
					rowKey = row.getString(def.getName());
					continue;
				} else if (def.getType().toString().equals("bigint") && def.getName().equals(key)) {
					rowKey = Long.toString(row.getLong(def.getName()));
					continue;
				}
				
				if (def.getType().toString().equals("varchar")) {
					innerMap.put(def.getName(), row.getString(def.getName()));	
				}
				// Unlike the int and Long overloads, this overload keeps uuid columns.
				if (def.getType().toString().equals("uuid")) {
					innerMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("int")) {
					innerMap.put(def.getName(), row.getInt(def.getName()));
				}
				if (def.getType().toString().equals("timestamp")) {
					innerMap.put(def.getName(), row.getTimestamp(def.getName()));
				}
				if (def.getType().toString().equals("bigint")) {
					innerMap.put(def.getName(), row.getLong(def.getName()));
				}
				if (def.getType().toString().equals("list<varchar>")) {
					innerMap.put(def.getName(), row.getObject(def.getName()));
				}
				if (def.getType().toString().equals("map<varchar, varchar>")) {
					innerMap.put(def.getName(), row.getObject(def.getName()));
				}

			}
			genMapRows.put(rowKey, innerMap);
		}	
		if (session != null) {
			cluster.close();
		}
		return genMapRows;
	}
	
	//Reads multiple rows from cassandra.
		public static Map<String, Map<String, Object>> getCassandraRowsParamerize(String key, int QryFilter)
		throws IOException {
			cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
					.withCredentials(prop.getProperty("cUser"),
							prop.getProperty("cPassw")).build();
			session = cluster.connect(prop.getProperty("cKeyspace"));
			
			//prepared statements.
			PreparedStatement preparedStatement = session.prepare(gCqlStr);
			// The int is boxed and bound to the first marker, so that marker's column must be a
			// CQL int. A bigint column needs the Long overload.
			BoundStatement boundStatement = preparedStatement.bind(QryFilter);		

			ResultSet results = session.execute(boundStatement);
			genMapRows = new HashMap<String, Map<String, Object>>();
			
			for (Row row : results) {
				String rowKey = null;
				Map<String, Object> innerMap = new HashMap<String, Object>(); 
				for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
					if (def.getType().toString().equals("varchar") && def.getName().equals(key)) {
						rowKey = row.getString(def.getName());
						continue;
					} else if (def.getType().toString().equals("bigint") && def.getName().equals(key)) {
						rowKey = Long.toString(row.getLong(def.getName()));
						continue;
					}
					
					if (def.getType().toString().equals("varchar")) {
						innerMap.put(def.getName(), row.getString(def.getName()));	
					}
					if (def.getType().toString().equals("int")) {
						innerMap.put(def.getName(), row.getInt(def.getName()));
					}
					if (def.getType().toString().equals("timestamp")) {
						innerMap.put(def.getName(), row.getTimestamp(def.getName()));
					}
					if (def.getType().toString().equals("bigint")) {
						innerMap.put(def.getName(), row.getLong(def.getName()));
					}
					if (def.getType().toString().equals("list<varchar>")) {
						innerMap.put(def.getName(), row.getObject(def.getName()));
					}
					if (def.getType().toString().equals("map<varchar, varchar>")) {
						innerMap.put(def.getName(), row.getObject(def.getName()));
					}

				}
				genMapRows.put(rowKey, innerMap);
			}	
			if (session != null) {
				cluster.close();
			}
			return genMapRows;
		}
		
		//Reads multiple rows from cassandra.
		public static Map<String, Map<String, Object>> getCassandraRowsParamerize(String key, Long QryFilter)
		throws IOException {
			cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
					.withCredentials(prop.getProperty("cUser"),
							prop.getProperty("cPassw")).build();
			session = cluster.connect(prop.getProperty("cKeyspace"));
			
			//prepared statements.
			PreparedStatement preparedStatement = session.prepare(gCqlStr);
			// The Long fits a bigint marker, for example a millisecond value such as
			// 1500000000000.
			BoundStatement boundStatement = preparedStatement.bind(QryFilter);

			ResultSet results = session.execute(boundStatement);
			genMapRows = new HashMap<String, Map<String, Object>>();
			
			for (Row row : results) {
				String rowKey = null;
				Map<String, Object> innerMap = new HashMap<String, Object>(); 
				for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
					if (def.getType().toString().equals("varchar") && def.getName().equals(key)) {
						rowKey = row.getString(def.getName());
						continue;
					} else if (def.getType().toString().equals("bigint") && def.getName().equals(key)) {
						rowKey = Long.toString(row.getLong(def.getName()));
						continue;
					}
					
					if (def.getType().toString().equals("varchar")) {
						innerMap.put(def.getName(), row.getString(def.getName()));	
					}
					if (def.getType().toString().equals("int")) {
						innerMap.put(def.getName(), row.getInt(def.getName()));
					}
					if (def.getType().toString().equals("timestamp")) {
						innerMap.put(def.getName(), row.getTimestamp(def.getName()));
					}
					if (def.getType().toString().equals("bigint")) {
						innerMap.put(def.getName(), row.getLong(def.getName()));
					}
					if (def.getType().toString().equals("list<varchar>")) {
						innerMap.put(def.getName(), row.getObject(def.getName()));
					}
					if (def.getType().toString().equals("map<varchar, varchar>")) {
						innerMap.put(def.getName(), row.getObject(def.getName()));
					}

				}
				genMapRows.put(rowKey, innerMap);
			}	
			if (session != null) {
				cluster.close();
			}
			return genMapRows;
		}
		
		//Reads rows from cassandra. Few data type treated different.
		 
		public static Map<String, Map<String, String>> getCassandraRows(String tableField, 
				String dType)
		throws Exception {
			cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
					.withCredentials(prop.getProperty("cUser"), prop.getProperty("cPassw")).build();
			session = cluster.connect(prop.getProperty("cKeyspace"));
					
			ResultSet results = session.execute(gCqlStr);
			Map<String, String> fieldMap = new HashMap<String, String>();
			genMapText = new HashMap<String, Map<String, String>>();
			
			for (Row row : results) {
				for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {

					// Only map<varchar, varchar> columns are read; every other column in the row
					// is ignored.
					if (def.getType().toString().equals("map<varchar, varchar>")) {
						fieldMap = row.getMap(def.getName(), String.class, String.class);
						for (String k : fieldMap.keySet()) {
							// Pivots each map entry: the entry key becomes the outer key and the
							// column name becomes the inner key. A row whose tags column holds
							// {"k1": "v1"} yields {k1={tags=v1}}. A later row with k1 in tags
							// replaces v1, while another map column adds a second inner entry
							// under k1.
							Map<String, String> innerMap = genMapText.containsKey(k) ? genMapText.get(k) : new HashMap<String, String>();
							innerMap.put(def.getName(), fieldMap.get(k));
							// Prints the inner map each time it is updated.
							System.out.println(k + ":" + innerMap);
							genMapText.put(k, innerMap);
						}
					}
				}
			}
			if (session != null) {
				cluster.close();
			}
			return genMapText;
		}
}
