package CyriRex;

/**	A property catalogue: 19 strings a property, name first and default value fourth. */
interface ConnectionPropertySource
{
	String[] getConnectionProperties();
}
