package CyriRex;

/**	Base of the script engine's formatter functions (CapitalizeFunction). */
public abstract class BaseFunction
{
}
