package SeldeNor;

/**
 * An error of a script: its message is shown to the user. Unchecked, so that evaluate can throw it.
 */
public final class ParseException extends RuntimeException
{
    ParseException(String message)
    {
        super(message);
    }
}
