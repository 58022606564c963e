package com.evdatra.qa.framework.tools;

import java.io.IOException;

import org.testng.Assert;
import org.testng.annotations.Parameters;
import org.testng.annotations.Test;

//delete data from cassandra.
public class DeleteDataFromCassandra
{
	private static CassandraQuery cassandraQuery = null;
	/**
	 * TestNG group name, used to select this test in a run.
	 */
	protected static final String DELETE_DATA = "delete_data";
	private static String[] phone = null;
		
	//delete user info.
	@Test(groups = {DELETE_DATA})
	@Parameters({ "javaConfig", "deleteUserSqlStatement"})
	public void deleteUserInfo(
			String javaConfig, String deleteUserSqlStatement) throws IOException
	{
		// setParameter is static, so this instance holds nothing. The call loads the config and
		// stores the delete CQL in shared static state, which deleteData then runs.
		cassandraQuery = new CassandraQuery();
		cassandraQuery.setParameter(javaConfig, deleteUserSqlStatement);
		Assert.assertTrue(cassandraQuery.deleteData(), "delete failed: " + deleteUserSqlStatement);
	}
}
