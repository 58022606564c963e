import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Runs each statement of a CQL file (statements end with ';') against the Cassandra of a
 * dbConnection.properties file. Usage: java -cp CLASSPATH scripts/ApplySchema.java SCHEMA PROPERTIES
 */
public class ApplySchema {

    public static void main(String[] args) throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream(args[1]));
        try (Cluster cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
                .withCredentials(prop.getProperty("cUser"), prop.getProperty("cPassw")).build();
             Session session = cluster.connect()) {
            for (String statement : new String(Files.readAllBytes(Paths.get(args[0]))).split(";")) {
                if (!statement.trim().isEmpty()) {
                    session.execute(statement);
                }
            }
        }
    }
}
