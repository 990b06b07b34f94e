package CyriRex;

/**	Type details of a statement's result; Presto reports none. */
public class TypeInfo
{
}
