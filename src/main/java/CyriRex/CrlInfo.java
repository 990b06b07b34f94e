package CyriRex;

/**	A certificate revocation list of a {@link CertificateStore}; the contract names only the type. */
class CrlInfo
{
}
