package CyriRex;

/**	A key entry of a {@link CertificateStore}; the contract names only the type. */
class KeyEntry
{
}
