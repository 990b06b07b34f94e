package CyriRex;

/**	Common base of the text processors. */
public class ProcessorBase
{
}
