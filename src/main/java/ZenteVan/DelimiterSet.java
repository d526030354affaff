/*
 * Holds the separator, quote and escape characters of a delimited text standard and answers
 * whether a given character plays one of those roles. Each role starts as the null character,
 * which means unset, so a fresh or reset set matches nothing but line breaks. Two roles fall back
 * when unset: the subcomponent delimiter reuses the field delimiter, and the row terminator
 * accepts either CR or LF. The escape method writes a value into a builder, putting the escape
 * character before every special character, and fails when one is needed but none is set.
 */
package ZenteVan;

public class DelimiterSet extends BaseDelimiterSet
{
    /**
     * Each of the seven fields uses '\0' to mean not set; getters return it unchanged except for
     * the subcomponent delimiter.
     */
    private char rowDelimiter;
    private char fieldDelimiter;
    private char componentDelimiter;
    private char quoteCharacter;
    private char repetitionDelimiter;
    private char escapeCharacter;
    private char subcomponentDelimiter;
    
    public DelimiterSet() {
        this.reset();
    }
    
    /**
     * Clears every role back to '\0', after which isUnset returns true.
     */
    public void reset() {
        this.rowDelimiter = '\0';
        this.fieldDelimiter = '\0';
        this.componentDelimiter = '\0';
        this.quoteCharacter = '\0';
        this.repetitionDelimiter = '\0';
        this.escapeCharacter = '\0';
        this.subcomponentDelimiter = '\0';
    }
    
    public char getEscapeCharacter() {
        return this.escapeCharacter;
    }
    
    public void setEscapeCharacter(final char c) {
        this.escapeCharacter = c;
    }
    
    public char getRepetitionDelimiter() {
        return this.repetitionDelimiter;
    }
    
    public void setRepetitionDelimiter(final char c) {
        this.repetitionDelimiter = c;
    }
    
    public char getComponentDelimiter() {
        return this.componentDelimiter;
    }
    
    public void setComponentDelimiter(final char c) {
        this.componentDelimiter = c;
    }
    
    public char getQuoteCharacter() {
        return this.quoteCharacter;
    }
    
    public void setQuoteCharacter(final char c) {
        this.quoteCharacter = c;
    }
    
    public char getFieldDelimiter() {
        return this.fieldDelimiter;
    }
    
    public void setFieldDelimiter(final char c) {
        this.fieldDelimiter = c;
    }
    
    public char getRowDelimiter() {
        return this.rowDelimiter;
    }
    
    public void setRowDelimiter(final char c) {
        this.rowDelimiter = c;
    }
    
    /**
     * Falls back to the field delimiter when unset, so with field '|' and no subcomponent set this
     * returns '|', and isDelimiter and isSpecialCharacter treat the two roles as one.
     */
    public char getSubcomponentDelimiter() {
        return (this.subcomponentDelimiter == '\0') ? this.getFieldDelimiter() : this.subcomponentDelimiter;
    }
    
    public void setSubcomponentDelimiter(final char c) {
        this.subcomponentDelimiter = c;
    }
    
    /**
     * The component delimiter, quote and escape characters are not counted here;
     * isComponentOrDelimiter and isQuoteOrDelimiter widen the test step by step.
     */
    public boolean isDelimiter(final char c) {
        return this.isRowTerminator(c) || c == this.getFieldDelimiter() || c == this.getRepetitionDelimiter() || c == this.getSubcomponentDelimiter();
    }
    
    /**
     * Reads the raw fields, so an unset subcomponent delimiter counts as unset even though its
     * getter falls back.
     */
    public boolean isUnset() {
        return this.rowDelimiter == '\0' && this.fieldDelimiter == '\0' && this.componentDelimiter == '\0' && this.quoteCharacter == '\0' && this.repetitionDelimiter == '\0' && this.escapeCharacter == '\0' && this.subcomponentDelimiter == '\0';
    }
    
    public boolean isComponentOrDelimiter(final char c) {
        return this.isComponentDelimiter(c) || this.isDelimiter(c);
    }
    
    public boolean isQuoteOrDelimiter(final char c) {
        return this.isQuoteCharacter(c) || this.isComponentOrDelimiter(c);
    }
    
    /**
     * With no row delimiter set, both '\r' and '\n' end a row; once one is set, only that
     * character does.
     */
    public boolean isRowTerminator(final char c) {
        return c == this.getRowDelimiter() || (this.getRowDelimiter() == '\0' && (c == '\r' || c == '\n'));
    }
    
    public boolean isEscapeCharacter(final char c) {
        return c == this.getEscapeCharacter();
    }
    
    public boolean isComponentDelimiter(final char c) {
        return c == this.getComponentDelimiter();
    }
    
    public boolean isQuoteCharacter(final char c) {
        return c == this.getQuoteCharacter();
    }
    
    /**
     * Any role still at '\0' makes '\0' itself count as special, so a null character in a value
     * then needs escaping.
     */
    public boolean isSpecialCharacter(final char c) {
        return c == this.getRowDelimiter() || c == this.getFieldDelimiter() || c == this.getRepetitionDelimiter() || c == this.getEscapeCharacter() || c == this.getComponentDelimiter() || c == this.getQuoteCharacter() || c == this.getSubcomponentDelimiter();
    }
    
    /**
     * A null input appends nothing. For each special character the escape character is written
     * first, so with escape '?' and field '+' the value "a+b" becomes "a?+b".
     */
    public void escape(final String s, final StringBuilder sb) {
        if (s == null) {
            return;
        }
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char ch = s.charAt(i);
            if (this.isSpecialCharacter(ch)) {
                // Without an escape character a special character cannot be written, so the whole
                // call stops with error 1099; characters already appended stay in the builder.
                if (this.getEscapeCharacter() == '\0') {
                    final String message = "A delimiter is present in the document (" + ch + "), but no release character has been set, or this standard does not support it. If the standard allows for a release character, define it, or remove the delimiter (" + ch + ") from the values to translate this document.";
                    throw new DriverException(1099, message);
                }
                sb.append(this.getEscapeCharacter());
            }
            sb.append(ch);
        }
    }
    
    /**
     * Copies the base settings first, then every role character, reading the raw fields so unset
     * roles stay unset rather than taking their fallbacks.
     */
    public void copyFrom(final DelimiterSet delimiterSet) {
        super.copySettingsFrom(delimiterSet);
        this.rowDelimiter = delimiterSet.rowDelimiter;
        this.fieldDelimiter = delimiterSet.fieldDelimiter;
        this.componentDelimiter = delimiterSet.componentDelimiter;
        this.quoteCharacter = delimiterSet.quoteCharacter;
        this.repetitionDelimiter = delimiterSet.repetitionDelimiter;
        this.escapeCharacter = delimiterSet.escapeCharacter;
        this.subcomponentDelimiter = delimiterSet.subcomponentDelimiter;
    }
}
