package CyriRex;

/**	The connection's Presto settings, resolved once by PrestoStatementImpl.initSettings. */
public class PrestoSettings
{
	public String server;
	public int port;
	public String authScheme;
	public String user;
	public String password;
	public String catalog;
	public String schema;
	public boolean useSsl;
	public boolean queryPassthrough;
	public String prestoKind;
	public boolean sortMetadataColumns;
	public String jwtAccessToken;
	public String sessionProperties;
	public String oauthAccessToken;
	public boolean enableCookies;
	public int maxBufferedPages;
	public String kerberosToken;
	/**	The statement endpoint, http[s]://server:port/v1/statement. */
	public String url;
	/**	The transaction the server started for this connection, until commit or rollback; null for none. */
	public volatile String transactionId;
}
