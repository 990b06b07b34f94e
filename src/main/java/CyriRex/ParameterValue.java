package CyriRex;

/** The value bound to a parameter, as ResultListener sees it. */
public interface ParameterValue
{
}
