package CyriRex;

/**	A text value computed for a row. */
public class TextCell extends CellValue
{
	public TextCell(String text, int sqlType, int precision, int scale)
	{
		super(text);
	}
}
