/*
 * Splits a path string into tokens that nextToken hands out one by one, with hasNext reporting
 * whether any remain; setPath replaces the tokens and restarts from the first.
 */
package ZenteVan;

import java.util.Vector;

class PathTokenizer
{
	private Vector<String> tokens;
	private int index;

	public PathTokenizer()
	{
		tokens = null;
		index = 0;
	}

	public void setPath(String sr)
	{
		tokens = tokenize(sr);
		index = 0;
	}

	public String nextToken()
	{
		if(tokens == null || !hasNext())
			return null;
		
		return tokens.get(index++);
	}

	public boolean hasNext()
	{
		return tokens != null && index < tokens.size();
	}

	private static Vector<String> tokenize(String sr)
	{
		Vector<String> tokens = new Vector<String>();

		int i;
		int l;
		char lastChar;
		char c;
		
		i = 0;
		l = sr.length();
		// Starting lastChar at '0' keeps a leading dot from producing a ".." token.
		lastChar = '0';
		int mark = 0;

		if(l <= 0)
			return tokens;

		while(i < l)
		{
			c = sr.charAt(i);
			switch(c)
			{
			case 46: // '.'
				// Two dots in a row emit "..": "a..b" gives "a", "..", "b".
				if(lastChar == '.')
					tokens.add("..");
				else
				if(i - mark > 0)
					tokens.add(PathUtil.substring(sr, mark, i));

				mark = i + 1;
				break;

			case 93: // ']'
				// A quoted bracket such as ['b c'] yields only the text between the quotes; an
				// unquoted one keeps its brackets.
				if(lastChar == '\'')
					tokens.add(PathUtil.substring(sr, mark + 2, i - 1));
				else
					tokens.add(PathUtil.substring(sr, mark, i + 1));
				mark = i + 1;
				break;

			case 91: // '['
				if(i - mark > 0)
					tokens.add(PathUtil.substring(sr, mark, i));

				mark = i;
				break;
			}

			lastChar = c;
			i++;
		}
		
		if(mark < l)
			tokens.add(PathUtil.substring(sr, mark));

		return tokens;
	}
}
