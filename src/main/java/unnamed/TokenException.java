/*
 * Checked exception; the no-argument form uses the message "Invalid token".
 */
package unnamed;

/**
 * Signals an invalid token.
 */
public final class TokenException extends Exception
{
	public TokenException()
	{
		super("Invalid token");
	}

	public TokenException(String msg)
	{
		super(msg);
	}
}
