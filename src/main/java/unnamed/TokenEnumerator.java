/*
 * Splits a string into tokens using two delimiter sets: plain delimiters are skipped, and
 * characters in the second set come back as one-character tokens. Each token method loops on
 * scanNext, which advances one step and reports whether that step produced a token. The loop ends
 * once a token appears or the state stops changing. hasMoreTokens and countTokens restore the
 * saved position afterwards, and a known count is cached until the delimiters change.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class TokenEnumerator implements Enumeration
{
	private String input;
	private String delimiters;
	private boolean returnDelimiters;
	/**
	 * Number of tokens still ahead, or negative when unknown; nextToken decrements it even when it
	 * is unknown, which keeps it negative.
	 */
	private int cachedCount;
	/**
	 * Index of the next character to scan, or -1 once the end is reached; an empty input starts at
	 * -1.
	 */
	private int position;
	private int inputLength;
	/**
	 * Highest character in either set, used as a cheap bound checked before the indexOf lookups.
	 */
	private char maxDelimChar;
	private int currentStart;
	private String moreDelimiters;
	/**
	 * Set after an empty token is reported at the current spot, so that spot is not reported
	 * twice.
	 */
	private boolean atDelimiter;

	private TokenEnumerator (String value, String delim, String moreDelim,
		boolean returnD)
	{
		// Runs while position still holds its default 0, so currentStart becomes 0.
		this.setDelimiters(delim,moreDelim);
		this.input = value;
		if (value == null)
		{
			throw new NullPointerException();
		}
		this.inputLength = value.length();
		this.atDelimiter = false;
		this.position = inputLength > 0 ? 0 : -1;
		this.currentStart = 0;
		cachedCount = -1;
		returnDelimiters = returnD;
	}

	private TokenEnumerator(String value, String delim, String moreDelim)
	{
		this(value,delim,moreDelim,false);
	}

	/**
	 * The delim argument becomes the second set, so its characters come back as tokens; no plain
	 * delimiters are set, and returnDelimiters stays false.
	 */
	public TokenEnumerator(String value, String delim, boolean returnDelim)
	{
		this(value,(String)null,delim);
	}

	public TokenEnumerator(String value, String delim)
	{
		this(value,delim,(String)null);
	}

	public TokenEnumerator(String value)
	{
		this(value, " \t\n\r\f", (String) null);
	}

	private void setDelimiters(String delim, String moreDelim)
	{
		this.delimiters = delim;
		this.moreDelimiters = moreDelim;
		this.currentStart = this.position != -1 ? this.position :
			this.inputLength;

		this.maxDelimChar = (char)0;

		for (int i = 0; delim != null && i < delim.length(); i++)
		{
			if (this.maxDelimChar < delim.charAt(i))
			{
				this.maxDelimChar = delim.charAt(i);
			}
		}

		for (int i = 0; moreDelim != null && i < moreDelim.length(); i++)
		{
			if (this.maxDelimChar < moreDelim.charAt(i))
			{
				this.maxDelimChar = moreDelim.charAt(i);
			}
		}
		// Counts depend on the delimiter sets, so any cached count is dropped.
		this.cachedCount = -1;
	}

	public final boolean hasMoreTokens()
	{
		if (this.cachedCount == 0)
		{
			return false;
		}
		else if (this.cachedCount > 0)
		{
			return true;
		}

		int startPos = this.position;
		boolean atStartDelim = this.atDelimiter;

		int prevPosition = this.position;
		boolean prevAtDelim = this.atDelimiter;
		boolean hasToken = this.scanNext();

		// Loops while a step still moves position or flips atDelimiter. An empty token leaves
		// position in place, so the flag must be compared too; a step that changes neither means
		// the text is used up.
		while ((this.position != prevPosition) || (this.atDelimiter != prevAtDelim))
		{
			if (hasToken)
			{
				this.position = startPos;
				this.atDelimiter = atStartDelim;
				return true;
			}
			prevPosition = this.position;
			prevAtDelim = this.atDelimiter;
			hasToken = this.scanNext();
		}
		this.position = startPos;
		this.atDelimiter = atStartDelim;
		return false;
	}

	public final String nextToken()
	{
		int prevPosition = this.position;
		boolean prevAtDelim = this.atDelimiter;
		boolean hasToken = this.scanNext();

		while ((this.position != prevPosition) || (this.atDelimiter != prevAtDelim))
		{
			if (hasToken)
			{
				this.cachedCount--;
				if (this.atDelimiter)
				{
					return "";
				}
				// The token runs from where this call began up to the delimiter now at position,
				// or to the end if position is -1. For example, "a,b" with "," yields "a" as
				// substring(0,1).
				return input.substring(prevPosition,this.position != -1 ?
					this.position : this.inputLength);
			}
			prevPosition = this.position;
			prevAtDelim = this.atDelimiter;
			hasToken = this.scanNext();
		}

		// Reached when scanning makes no further progress, which includes empty input.
		throw new NoSuchElementException();
	}

	public final int countTokens()
	{
		if (this.cachedCount >= 0)
		{
			return this.cachedCount;
		}
		int count = 0;
		int startPos = this.position;
		boolean atStartDelim = this.atDelimiter;

		int prevPosition = this.position;
		boolean prevAtDelim = this.atDelimiter;
		boolean hasToken = this.scanNext();

		while ((this.position != prevPosition) || (this.atDelimiter != prevAtDelim))
		{
			if (hasToken)
			{
				count++;
			}
			prevPosition = this.position;
			prevAtDelim = this.atDelimiter;
			hasToken = this.scanNext();
		}
		this.position = startPos;
		this.atDelimiter = atStartDelim;
		this.cachedCount = count;
		return count;
	}

	private boolean scanNext()
	{
		char ch;
		// With returnDelimiters on, these checks yield empty tokens in four places: for an empty
		// remainder, before a leading delimiter, between adjacent delimiters and after a trailing
		// one. Each sets atDelimiter without moving position.
		if (this.returnDelimiters && (!this.atDelimiter) && ((this.currentStart ==
			this.position) || ((this.position == -1) && (this.inputLength ==
			this.currentStart))))
		{
			if (this.inputLength == this.currentStart)
			{
				this.atDelimiter = true;
				return true;
			}
			if (((ch = this.input.charAt(this.position)) <= this.maxDelimChar
				&& this.delimiters != null && this.delimiters.indexOf(ch) !=
					-1) ||
				(this.moreDelimiters != null && this.moreDelimiters.indexOf(ch)
					!= -1))
			{
				this.atDelimiter = true;
				return true;
			}
		}

		if (this.position != -1)
		{
			ch = this.input.charAt(this.position);
			if (this.returnDelimiters && (!this.atDelimiter) && (this.position >
				this.currentStart))
			{
				char prev = this.input.charAt(this.position - 1);
				if ((ch <= this.maxDelimChar && prev <= this.maxDelimChar) &&
					((this.delimiters != null && this.delimiters.indexOf(ch) !=
					-1 || (this.moreDelimiters != null && this.moreDelimiters.indexOf(ch) !=
						-1)) && ((this.delimiters != null && this.delimiters.indexOf(prev)
							!= -1) || (this.moreDelimiters != null && this.moreDelimiters.indexOf(prev) != -1))))
				{
					this.atDelimiter = true;
					return true;
				}
			}

			// index of the next delimiter after the current position, or -1
			int next = -1;
			// Finds the next delimiter from either set after the current character; the do-while
			// stops after checking the last index.
			if (this.position < this.inputLength - 1)
			{
				int index = this.position + 1;
				do
				{
					char ch2 = this.input.charAt(index);
					if (ch2 <= this.maxDelimChar && ((this.delimiters != null &&
						this.delimiters.indexOf(ch2) != -1) ||
						(this.moreDelimiters != null &&
						this.moreDelimiters.indexOf(ch2) != -1)))
					{
						next = index;
						break;
					}
				}
				while (index++ != this.inputLength - 1);
			}

			if (ch <= this.maxDelimChar && ((this.delimiters != null &&
				this.delimiters.indexOf(ch) != -1) || (this.moreDelimiters != null
					&& this.moreDelimiters.indexOf(ch) != -1)))
			{
				// For a second-set delimiter, step past it and report a token; nextToken then
				// returns that single character, such as "+" in "x+1".
				if (this.moreDelimiters != null && this.moreDelimiters.indexOf(ch)
					!= -1)
				{
					this.atDelimiter = false;
					this.position = this.position < this.inputLength - 1 ? this.position + 1 : -1;
					return true;
				}
				else
				{
					// plain delimiter: skip it without producing a token
					this.atDelimiter = false;
					this.position = this.position < this.inputLength - 1 ? this.position + 1 : -1;
					return false;
				}
			}
			// For an ordinary character, jump to the next delimiter, or to -1 at the end, so the
			// token is the whole run up to it.
			this.position = next;
			this.atDelimiter = false;
			return true;
		}
		else
		{
			if (this.returnDelimiters && (!this.atDelimiter) && (this.inputLength >
				0) && (((ch = this.input.charAt(this.inputLength - 1)) <=
				this.maxDelimChar && this.delimiters != null && this.delimiters.indexOf(ch)
					!= -1) || (this.moreDelimiters != null && this.moreDelimiters.indexOf(ch) != -1)))
			{
				this.atDelimiter = true;
				return true;
			}
		}
		return false;
	}

	public final boolean hasMoreElements()
	{
		return this.hasMoreTokens();
	}

	public final Object nextElement()
	{
		return this.nextToken();
	}
}
