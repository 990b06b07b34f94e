package CyriRex;

/**	A result column: name, JDBC type and the scale its values are converted with. */
public interface ColumnMetadata
{
	String getName();

	int getSqlType();

	int getTypeModifier();
}
