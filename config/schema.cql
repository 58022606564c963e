CREATE KEYSPACE IF NOT EXISTS qa_data WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
CREATE TABLE IF NOT EXISTS qa_data.latest_node_data (tag_id uuid, node_id text, status text, node_name text, PRIMARY KEY (tag_id, node_id));
