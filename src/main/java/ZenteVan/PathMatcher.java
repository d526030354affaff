package ZenteVan;

import java.util.Vector;

class PathMatcher {

	private int mode; //0=param, 1=prefix, 2=path segments, 3=match all
	private ByteQueue tokenizer;
	private NameSplitter segment;
	private Vector segments;
	private Vector matches;

	public PathMatcher() {
		tokenizer = new ByteQueue();
		segment = new NameSplitter();
		segments = new Vector();
		matches = new Vector();
		reset();
	}
	
	public void reset() {
		mode = 0;
		tokenizer.clear();
		segment.reset();
		segments.clear();
		matches.clear();
	}
	
	public String getPath() {
		return tokenizer.getText();
	}

	public int parse(String pattern) {
		int error = 0;
		reset();
		ByteQueue temp = new ByteQueue();

        temp.append(pattern);
        temp.trim();
		tokenizer.append(pattern);		
		
		if (temp.length() == 0 || temp.equalsText("/")) {
			mode = 3;
		} else if (temp.startsWith("@")) {
			error = segment.parseName(pattern);
			if (error==0) 
				mode = 0;
		} else if (temp.startsWith("/")) {
			temp = new ByteQueue();
			java.util.StringTokenizer st = new java.util.StringTokenizer(pattern, "/");
			while (st.hasMoreTokens()) {
				temp.clear();
				temp.append(st.nextToken());
                temp.trim();
				
				if (temp.length() > 0) {  //ignore empty segments
		    		NameSplitter ns = new NameSplitter();
		    		error = ns.parseName(temp.getText());
		    		if (error != 0) 
		    			return error;
		    		segments.add(ns);
				}
			}
			if (error==0) 
				mode = 2;
		} else {
			error = segment.parseName(pattern);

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
			
			ElementMatcher pm = (ElementMatcher) matches.lastElement();
			
			if (pm.getEnd()==null) {
				return (pm.getIndex() >= segments.size());
			}
			
			if (pm.matches(token, (NameSplitter) segments.get(pm.getIndex()))) {
				if (pm.getIndex() == segments.size() - 1) {
					match = true;
				} else {
					ElementMatcher am = new ElementMatcher();					
					am.setStart(token);
					am.setIndex(pm.getIndex()+1);

					if (segments.size() > pm.getIndex() + 1) {
						am.appendText(((NameSplitter) segments.get(pm.getIndex()+1)).getPrefix());
					}
					
					matches.add(am);
				}
			}
		}
		
		return match;
	}
	
	public void updateMatch(TableMapping name, TableMapping next) {
		if (mode != 2)
			return;

		if (name == null) {
			matches.clear();

			ElementMatcher am = new ElementMatcher();
			am.setStart(next);

			NameSplitter ns = (NameSplitter) segments.get(0);
			boolean add = false;

			if (ns.hasParamAndValue() || ns.hasMatches()) {
				am.setIndex(0);
				add = true;
			} else if (ns.matchesPrefix(next)) {
				am.setIndex(1);
				add = true;
			}

			if (segments.size() > 1) {
				am.appendText(((NameSplitter) segments.get(1)).getPrefix());
			}

			if (add)
				matches.add(am);
		} else {
			for (int i = 0; i < matches.size(); i++) {
				ElementMatcher am = (ElementMatcher) matches.get(i);
				if (am.getStart() == name) {
					am.advance(next);
					
					for (int e = matches.size() - 1; e > i; e--) {
						matches.removeElementAt(e);
					}
				}
			}
		}
	}
}
