/*
 * Declares the operations of a certificate store. Most of them look up certificate chains, key
 * entries, private and public keys, passwords and CRLs by alias. The rest configure the store, add
 * certificates or raw key data, count entries and sign data.
 */
package CyriRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

interface CertificateStore
{
	Certificate[] getCertificateChain(String alias);
	/**
	 * Declared to throw any Exception, so callers must handle a general checked failure when
	 * applying a configuration.
	 */
	void setConfig(CertificateConfig config)
		throws Exception;
	KeyEntry getKeyEntry(String alias);
	KeyEntry getKeyEntryWithBytes(String alias, byte[] password);
	KeyEntry getKeyEntryWithPassword(String alias, String password);
	CrlInfo[] getCrls(String caCertAlias);
	X509Certificate getCertificate();
	int getEntryCount();
	String getAlias(String name);
	boolean containsAlias(String alias);
	String getPassword(String alias);
	PrivateKey getPrivateKey(String alias);
	String signData(String alias, byte[] signAlgo);
	PublicKey getPublicKey(String alias, byte[] value);
	void setKeyData(int type, byte[] rawOrData, String password);
	void addCertificate(X509Certificate certificate);
	Hashtable getAliases();
}
