/*
 * Splits an encoded name into a prefix, a positive count, or a parameter name and value, keeping
 * each in its own buffer; the parse methods return 0 when the text is accepted and 1 when it is
 * rejected. parseName clears every buffer and the count first, then branches on "@" and on the
 * values found for "[" and "]". Text without brackets becomes the prefix. A well-ordered bracket
 * pair gives a prefix before "[" and an inner part read as a parameter or as a count. The has and
 * get methods report the last parse, and matchesParam and matchesPrefix test it against a
 * TableMapping.
 */
package ZenteVan;

class NameSplitter {
    private TransformStack paramName = new TransformStack();
    private TransformStack paramValue = new TransformStack();
    private TransformStack prefix = new TransformStack();
    private int count;

    public NameSplitter() {
        reset();
    }

    public void reset() {
        // -1 marks "no count"; hasMatches only reports counts above zero.
        this.count = -1;
        this.paramName.c();
        this.paramValue.c();
        this.prefix.c();
    }

    private void substringInto(TransformStack buffer, int start, int end) {
        buffer.a(start, end);
    }

    private void trimFrom(TransformStack buffer, int index) {
        buffer.c(index);
    }

    public int parseName(String encoding) {
        reset();
        TransformStack transformer = new TransformStack();
        transformer.b(encoding);
        // A whole name that passes the "@" test is parsed as a parameter, skipping the bracket
        // logic.
        if (transformer.f("@")) {
            return parseParameter(transformer.a());
        }
        int bracket1 = transformer.g("[");
        int bracket2 = transformer.g("]");
        // When bracket1 is negative, or bracket2 is not greater than bracket1, the name is
        // rejected if either value is non-negative (a lone or reversed bracket); otherwise the
        // whole text is the prefix.
        if (bracket1 < 0 || bracket2 <= bracket1) {
            if (bracket1 >= 0 || bracket2 >= 0) {
                return 1;
            }
            this.prefix.b(encoding);
            this.prefix.f();
            return 0;
        }
        TransformStack t1 = new TransformStack();
        this.prefix.b(encoding);
        // The prefix is the text from 0 up to bracket1, and the inner part is the slice from
        // bracket1 + 1 to bracket2.
        substringInto(this.prefix, 0, bracket1);
        this.prefix.f();
        t1.b(encoding);
        substringInto(t1, bracket1 + 1, bracket2);
        t1.f();
        trimFrom(transformer, bracket2 + 1);
        transformer.f();
        // Anything left after the closing bracket rejects the name, and the prefix is cleared so
        // hasPrefix is false after this failure.
        if (transformer.d() > 0) {
            this.prefix.c();
            return 1;
        } else if (t1.f("@")) {
            return parseParameter(t1.a());
        } else {
            return parseCount(t1.a());
        }
    }

    public boolean hasMatches() {
        return this.count > 0;
    }

    public boolean hasParamAndValue() {
        return this.paramName.d() > 0 && this.paramValue.d() > 0;
    }

    public boolean hasPrefix() {
        return this.prefix.d() > 0;
    }

    public String getPrefix() {
        return this.prefix.a();
    }

    public int getCount() {
        return this.count;
    }

    public boolean matchesParam(TableMapping mapping) {
        TransformStack valueBuffer = new TransformStack();
        // Succeeds only when the mapping finds an entry for the parameter name and the value it
        // writes into valueBuffer passes c against the parsed value.
        if (mapping.findByPrefix(this.paramName.a(), valueBuffer) && valueBuffer.c(this.paramValue.a())) {
            return true;
        }
        return false;
    }

    public boolean matchesPrefix(TableMapping mapping) {
        if (this.prefix.equals(mapping.getText())) {
            return true;
        }
        TransformStack t1 = new TransformStack();
        t1.a(mapping.getText());
        TransformStack t2 = new TransformStack();
        t2.a(":");
        t2.a(this.prefix.a());
        // Besides an exact match with the mapping text, the prefix also matches when ":" followed
        // by the prefix is strictly shorter than the mapping text and passes t1.e.
        if (t2.d() < t1.d() && t1.e(t2.a())) {
            return true;
        }
        return false;
    }

    private int parseParameter(String encoding) {
        TransformStack transformer = new TransformStack();
        transformer.b(encoding);
        if (transformer.f("@")) {
            int idx = transformer.b('=');
            // idx must be positive. The name is cut from position 1 up to idx, and the value is
            // everything from idx + 1 on.
            if (idx > 0) {
                this.paramName.b(transformer.a());
                this.paramValue.b(transformer.a());
                substringInto(this.paramName, 1, idx);
                trimFrom(this.paramValue, idx + 1);
                this.paramName.f();
                this.paramValue.f();
                // Paired double quotes around the value are handled first and single quotes only
                // otherwise, so just one kind is removed.
                if (this.paramValue.f("\"") && this.paramValue.e("\"")) {
                    this.paramValue.d('\"');
                } else if (this.paramValue.f("'") && this.paramValue.e("'")) {
                    this.paramValue.d('\'');
                }
                return 0;
            }
        }
        // On rejection neither buffer keeps partial text, so hasParamAndValue is false.
        this.paramName.c();
        this.paramValue.c();
        return 1;
    }

    private int parseCount(String encoding) {
        TransformStack transformer = new TransformStack();
        transformer.b(encoding);
        // Only a positive count is kept; an inner part such as "0" resets the count to -1 and
        // rejects the name.
        this.count = transformer.i();
        if (this.count > 0) {
            return 0;
        }
        this.count = -1;
        return 1;
    }
}
