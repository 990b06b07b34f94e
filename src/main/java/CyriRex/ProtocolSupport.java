package CyriRex;

/**	Receives the output params of an operation run through ConnectionParams.execute. */
public interface ProtocolSupport
{
	void setParamMap(ParamMap paramMap) throws ParseFailureException;
}
