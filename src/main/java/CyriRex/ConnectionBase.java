package CyriRex;

/**	A connection's life and transactions. */
public interface ConnectionBase
{
	ConnectionBase getParentConnection() throws Exception;

	void setupConnection() throws Exception;

	void close() throws Exception;

	void abort() throws Exception;

	void cancel() throws Exception;

	boolean getAutoCommit() throws Exception;

	void setAutoCommit(boolean autoCommit) throws Exception;

	void beginTransaction() throws Exception;

	void commitTransaction() throws Exception;

	void rollbackTransaction() throws Exception;

	void setTransactionIsolation(int level) throws Exception;
}
