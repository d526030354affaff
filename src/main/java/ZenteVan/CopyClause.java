package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a COPY statement before its direction: COPY { table [ ( column [, ...] ) ] | ( query ) }.
 * It keeps the text of the source (the table or the query), the tokens that text spans (startIndex,
 * endIndex) and the files a subclass names after it (CopyToClause: TO files).
 */
abstract class CopyClause {

	protected List<String> files;
	protected String source;
	protected int startIndex;
	protected int endIndex;

	protected CopyClause() {
		this.files = new ArrayList<String>();
	}

	protected CopyClause(final SqlParser parser) throws Exception {
		this();
		parser.expect("COPY");
		this.startIndex = parser.getPosition();
		if (parser.accept("(")) {
			parser.parseQuery();
			parser.expect(")");
		} else {
			ExpressionUtil.parseQualifiedName(parser);
			if (parser.accept("(")) {
				parser.parseExpressionList();
				parser.expect(")");
			}
		}
		this.endIndex = parser.getPosition();
		this.source = parser.textFrom(this.startIndex);
	}
}
