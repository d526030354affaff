/*
 * Walks the successive matches of a regex matcher over its input, keeping the bounds of the
 * current match and the end of the previous one.
 */
package ZenteVan;

import java.util.regex.Matcher;

class MatcherIterator
{
	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int previousEnd = 0;
	private boolean found = false;
	private String input = "";

	public MatcherIterator(String in, Matcher m)
	{
		input = in;
		matcher = m;
		// reset already performs the first find, so hasCurrent is true right after construction
		// only if there is a match.
		reset();
	}

	public boolean hasCurrent()
	{
		return found;
	}

	public boolean advance()
	{
		boolean matched = false;
		if (matcher != null)
		{
			matched = matcher.find();
			// After a failed find, start and end keep the last match's values.
			if (matched)
			{
				previousEnd = end;
				start = matcher.start();
				end = matcher.end();
			}
		}
		found = matched;
		return matched;
	}

	public String group(int n)
	{
		return matcher.group(n);
	}

	public void reset()
	{
		if (matcher != null)
			matcher.reset();
		start = 0;
		end = 0;
		previousEnd = 0;
		found = advance();
	}
}
