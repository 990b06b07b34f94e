/*
 * Builds the first SPNEGO token for the server's Kerberos service: getToken picks the service
 * name, opens a GSS context, takes its initial token and disposes the context.
 */
package CyriRex;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**	A SPNEGO token for the server's Kerberos service (KerberosSPN, else HTTP@Server), from the JDK's GSS-API. */
class KerberosToken
{
	private final ConnectionProperties connection;

	KerberosToken(ConnectionProperties connection)
	{
		this.connection = connection;
	}

	byte[] getToken() throws Exception
	{
		String spn = SettingsUtil.orDefault(connection.getString("KerberosSPN"), "HTTP@" + connection.getString("Server"));
		GSSManager manager = GSSManager.getInstance();
		GSSName service = manager.createName(spn, GSSName.NT_HOSTBASED_SERVICE);
		// The Oid selects SPNEGO; a null credential uses the default initiator.
		GSSContext context = manager.createContext(service, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
		try
		{
			return context.initSecContext(new byte[0], 0, 0);
		}
		finally
		{
			// In finally, so the context is freed even when initSecContext throws.
			context.dispose();
		}
	}
}
