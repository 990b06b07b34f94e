package CyriRex;

/**	Settings handed to a {@link CertificateStore}; the contract names only the type. */
class CertificateConfig
{
}
