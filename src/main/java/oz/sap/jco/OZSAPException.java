package oz.sap.jco;

/**
 * The error this connector raises, with the numeric code that tells where it came from.
 */
public class OZSAPException extends Exception
{
	/**
	 * Stays 0 when only a message is given.
	 */
	private int code;

	public OZSAPException(String msg)
	{
		super(msg);
	}

	public OZSAPException(int code, String msg)
	{
		super(msg);
		this.code = code;
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public OZSAPException(int code, String msg, Throwable cause)
	{
		super(msg, cause);
		this.code = code;
	}
}
