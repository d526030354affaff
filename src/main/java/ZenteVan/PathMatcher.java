/*
 * Parses a pattern into one of four modes and then tests tokens against it. In path-segment mode
 * it keeps a stack of ElementMatcher progress entries. updateMatch creates or advances these
 * entries as tokens arrive, and matchesToken extends them. parse calls reset first, so every call
 * starts from empty state and mode 0.
 */
package ZenteVan;

import java.util.Vector;

class PathMatcher {

	private int mode; //0=param, 1=prefix, 2=path segments, 3=match all
	private ByteQueue path;
	private NameSplitter segment;
	private Vector segments;
	private Vector matches;

	public PathMatcher() {
		path = new ByteQueue();
		segment = new NameSplitter();
		segments = new Vector();
		matches = new Vector();
		reset();
	}
	
	public void reset() {
		mode = 0;
		path.clear();
		segment.reset();
		segments.clear();
		matches.clear();
	}
	
	public String getPath() {
		return path.getText();
	}

	/**
	 * Returns 0 on success or the first non-zero error. After an error the mode stays 0 from
	 * reset, and getPath still returns the raw pattern.
	 */
	public int parse(String pattern) {
		int error = 0;
		reset();
		ByteQueue temp = new ByteQueue();

        temp.append(pattern);
        temp.trim();
		path.append(pattern);		
		
		// Mode is chosen from the trimmed text, but parseName receives the untrimmed pattern.
		if (temp.length() == 0 || temp.equalsText("/")) {
			mode = 3;
		} else if (temp.startsWith("@")) {
			error = segment.parseName(pattern);
			if (error==0) 
				mode = 0;
		} else if (temp.startsWith("/")) {
			temp = new ByteQueue();
			// Splits on "/" and drops blank segments, so "/a//b" yields two segments, "a" and "b".
			java.util.StringTokenizer tokens = new java.util.StringTokenizer(pattern, "/");
			while (tokens.hasMoreTokens()) {
				temp.clear();
				temp.append(tokens.nextToken());
                temp.trim();
				
				if (temp.length() > 0) {  //ignore empty segments
		    		NameSplitter pathSegment = new NameSplitter();
		    		error = pathSegment.parseName(temp.getText());
		    		if (error != 0) 
		    			return error;
		    		segments.add(pathSegment);
				}
			}
			if (error==0) 
				mode = 2;
		} else {
			error = segment.parseName(pattern);

			// A plain prefix pattern may not carry a parameter with a value or match terms; either
			// one gives error 1.
			if (segment.hasParamAndValue() || segment.hasMatches()) {
				error = 1;
			}
   			if (error==0) 
   				mode = 1;
		}		
		
		return error;
	}
	
	public boolean matchesToken(TableMapping token) {
		boolean match = false;
		
		if (mode == 3) {
			match = true;
		} else if (mode == 0) {
			match = segment.matchesParam(token);
		} else if (mode == 1) {
			match = segment.matchesPrefix(token);
		} else if (mode == 2) {
			if (matches.size() == 0)
				return false;
			
			// Only the most recent progress entry is tested against each token.
			ElementMatcher last = (ElementMatcher) matches.lastElement();
			
			// An entry with no end matches only once its index has passed the last segment.
			if (last.getEnd()==null) {
				return (last.getIndex() >= segments.size());
			}
			
			if (last.matches(token, (NameSplitter) segments.get(last.getIndex()))) {
				// Matching the final segment succeeds. Matching an earlier one pushes a new entry
				// that starts at this token, points to the next segment and is primed with that
				// segment's prefix text.
				if (last.getIndex() == segments.size() - 1) {
					match = true;
				} else {
					ElementMatcher nextMatch = new ElementMatcher();					
					nextMatch.setStart(token);
					nextMatch.setIndex(last.getIndex()+1);

					if (segments.size() > last.getIndex() + 1) {
						nextMatch.appendText(((NameSplitter) segments.get(last.getIndex()+1)).getPrefix());
					}
					
					matches.add(nextMatch);
				}
			}
		}
		
		return match;
	}
	
	public void updateMatch(TableMapping name, TableMapping next) {
		if (mode != 2)
			return;

		// A null name begins a new match at next. The new entry points to segment 0 when the first
		// segment has a parameter or match terms, or to segment 1 when its prefix matches next.
		// Otherwise no entry is added.
		if (name == null) {
			matches.clear();

			ElementMatcher match = new ElementMatcher();
			match.setStart(next);

			NameSplitter first = (NameSplitter) segments.get(0);
			boolean add = false;

			if (first.hasParamAndValue() || first.hasMatches()) {
				match.setIndex(0);
				add = true;
			} else if (first.matchesPrefix(next)) {
				match.setIndex(1);
				add = true;
			}

			if (segments.size() > 1) {
				match.appendText(((NameSplitter) segments.get(1)).getPrefix());
			}

			if (add)
				matches.add(match);
		} else {
			// Entries are found by reference to their start token. Each one found advances to
			// next, and every later entry is dropped.
			for (int i = 0; i < matches.size(); i++) {
				ElementMatcher match = (ElementMatcher) matches.get(i);
				if (match.getStart() == name) {
					match.advance(next);
					
					for (int e = matches.size() - 1; e > i; e--) {
						matches.removeElementAt(e);
					}
				}
			}
		}
	}
}
