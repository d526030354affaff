/*
 * An XML attribute node holding name, namespace, prefix and value, all empty by default. Compared
 * with a String, it matches by qualified or local name; compared with another attribute, by
 * namespace and local name.
 */
package ZenteVan;

public class XmlAttribute extends XmlNode {
	String name = "";
	String namespace = "";
	String prefix = "";
	String value = "";
	
	public XmlAttribute(String name, String namespace, String prefix, String value) {
		this.name = name;
		this.namespace = namespace;
		this.prefix =  prefix;
		this.value = value;
	}
	
	public XmlAttribute() {
	}

	public String getName()
	{ return this.name; }
	
	public String getPrefix()
	{ return this.prefix; }
	
	public String getValue()
	{ return this.value; }
	
	/**
	 * A colon after the first character means a qualified name: "x:id" matches prefix x and name
	 * id. A name with no colon, or one starting with a colon, is compared with the local name
	 * only.
	 */
	public boolean matchesName(String s) {
		if (s.indexOf(':')>0)
			return s.equals(this.prefix+":"+this.name);
		else
			return s.equals(this.name);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof String)
			return matchesName((String)obj);
		else if (obj instanceof XmlAttribute){
			XmlAttribute a = (XmlAttribute)obj;
			return namespace.equals(a.namespace) &&  name.equals(a.name);
		}
		else
			return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public String toString() {
		// The value is written between the chosen quotes as it is: a value of a"b gives
		// name='a"b'.
		StringBuffer sb = new StringBuffer();
		if (prefix.length()>0) {
			sb.append(prefix+":");
		}
		// single quotes when the value contains a double quote
		int vDelim = ((value.indexOf(34) >= 0)?39:34);
		sb.append(name+"="+(char)vDelim + value + (char)vDelim);
		return sb.toString();
	}
    @Override public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
