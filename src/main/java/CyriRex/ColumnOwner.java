package CyriRex;

/**	What a ColumnSpec belongs to (a table or a result). */
public interface ColumnOwner
{
}
