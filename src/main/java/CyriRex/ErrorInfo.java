package CyriRex;

/**	An error's category, code and message, before it is thrown. */
public class ErrorInfo
{
	final ErrorCategory category;
	final int code;
	final String message;

	public ErrorInfo(String message)
	{
		this(ErrorCategory.CORE, 0, message);
	}

	public ErrorInfo(ErrorCategory category, String message)
	{
		this(category, 0, message);
	}

	public ErrorInfo(ErrorCategory category, int code, String message)
	{
		this.category = category;
		this.code = code;
		this.message = message;
	}

	/**	The code as text: the category's name, a colon and the number, or the category alone. */
	public String getCode()
	{
		String name = category.name().toLowerCase();
		return code == 0 ? name : name + ":" + code;
	}

	public String getMessage()
	{
		return message;
	}

	public static class Builder
	{
		private String message;

		public Builder format(String fmt, Object... args)
		{
			this.message = MessageUtil.format(fmt, args);
			return this;
		}

		public Builder setMessage(String fmt, Object... args)
		{
			return format(fmt, args);
		}

		public ErrorInfo build()
		{
			return new ErrorInfo(message);
		}
	}
}
