package CyriRex;

/**	Key state handed to a {@link SecureChannel}; the contract names only the type. */
class KeyMaterial
{
}
