package ZenteVan;

/**
 * Parser extensions for unique BigQuery type specifications.
 * 
 * 
 */
public class BigQueryTypeParser extends AbstractExpressionVisitor {

	/**
	 * The standard parser options for this dialect.
	 */
	private static final ParserOptions options = new ParserOptions(
	"",
	/*
	 * The parameter placeholder format.
	 */
	"@{0}",
	true,
	false, 
	true, 
	false, 
	false);

	@Override
	public Expression2 expressionFor(TokenStream stream)
			throws Exception {
		Token token = stream.peek();
		int index = stream.getPosition();
		FunctionCall call = null;
		if (token.kind == TokenKind.Identifier) {
			stream.next();

			// rendering FIRST_VALUE' or 'LAST_VALUE' as FunctionCall
			Token next = stream.peek();
			if ((StringUtil.equalsIgnoreCase("FIRST_VALUE", token.text) || StringUtil
					.equalsIgnoreCase("LAST_VALUE", token.text))
					&& next.matches("(")) {
				stream.next(); // Skip Open

				// read the qualified argument name
				String qualifiedName = parseQualifiedName(stream);

				ExpressionList ellipsis = new ExpressionList();

				Token qualifier = stream.peek();
				if (qualifier.kind == TokenKind.Identifier
						&& (StringUtil.equalsIgnoreCase(qualifier.text, "IGNORE") || StringUtil
								.equalsIgnoreCase(qualifier.text, "RESPECT"))) {
					// Skip IGNORE | RESPECT
					stream.next();

					Token no = stream.peek();
					// Skip NULLS
					if (no.kind == TokenKind.Identifier
							&& StringUtil.equalsIgnoreCase(no.text, "NULLS")) {
						stream.next(); // skip NULLS
						Token end = stream.peek();
						// expect Close
						if (end.matches(")")) {
							// assemble inner String
							StringBuilder sb = new StringBuilder();
							sb.append(qualifiedName).append(" ").append(
									qualifier.text).append(" ").append(no.text);
							ellipsis.add(new Literal(ValueKind.UNKNOWN, sb
									.toString()));
							stream.next(); // skip end
							// render optional over clauses
							String spec = ExpressionUtil.parseOverClause(stream);
							call = new FunctionCall(token.text, ellipsis);
							call.setOver(spec);
						}
					}
				}
			}
		}

		if (call == null) {
			stream.setPosition(index);
		}

		return call;
	}

	/**
	 * Reads a dotted qualified name.
	 * 
	 * @param stream the token stream
	 * @return qualifier name
	 * @throws Exception
	 */
	public String parseQualifiedName(TokenStream stream) throws Exception {

		Token token;

		StringBuilder sb = new StringBuilder();
		sb.append(stream.peek().text);
		stream.next();

		while ((token = stream.peek()).matches(".")) {
			sb.append(token.text);
			stream.next();
			sb.append(stream.peek().text);
			stream.next();
		}

		return sb.toString();
	}

	/**
	 * Maps a column type to the resultType descriptor.
	 * 
	 * @param spec the column specification
	 * @return the mapped column metadata
	 */
	public static ColumnMetadata mapColumnType(ColumnDefinition spec)
			throws SqlException {

		ColumnMetadata md = new ColumnMetadata();
		md.type = spec.typeName;

		// local alias
		String type = spec.typeName;

		// simple conversions
		if (type.equals("STRING") || type.equals("BYTES")) {
			if (!StringUtil.isEmpty(spec.precision))
				md.size = spec.precision;
		} else if (type.equals("UUID")) {
			// UUID is turned into STRING
			md.type = "STRING";
		} else if (type.equals("NUMERIC") || type.equals("BIGNUMERIC")) {
			int precision = -1;
			int scale = 0;
			if (!StringUtil.isEmpty(spec.precision)) {
				precision = StringUtil.toInt(spec.precision, -1);
				md.precision = spec.precision;
			}
			if (!StringUtil.isEmpty(spec.scale)) {
				scale = StringUtil.toInt(spec.scale, 0);
				md.scale = spec.scale;
			}
			if (precision != -1) {
				// check if this is a big numeric
				if (scale > 9 || precision > scale + 29)
					md.type = "BIGNUMERIC";
			}
		}

		return md;
	}

	/** A column's SQL type name as BigQuery names it (renderString); a type BigQuery has not is an error. */
	public static String toBigQueryType(String type) throws SqlException {
		try {
			return type == null ? null : new BigQueryTypeParser().renderString(type);
		} catch (Exception e) {
			throw ExceptionFactory.wrap(e);
		}
	}

	@Override
	public String renderString(String type) throws Exception {

		String u = type.toUpperCase();

		// Main types
		if (u.equals("STRING")) {
			return "STRING";
		} else if (u.equals("VARCHAR")) {
			return "STRING";
		} else if (u.equals("TEXT")) {
			return "STRING";
		} else if (u.equals("NVARCHAR")) {
			return "STRING";
		} else if (u.equals("LONGTEXT")) {
			return "STRING";
		} else if (u.equals("CHAR")) {
			return "STRING";
		} else if (u.equals("TINYINT")) {
			return "INT64";
		} else if (u.equals("SMALLINT")) {
			return "INT64";
		} else if (u.equals("INT")) {
			return "INT64";
		} else if (u.equals("INTEGER")) {
			return "INT64";
		} else if (u.equals("BIGINT")) {
			return "INT64";
		} else if (u.equals("INT64")) {
			return "INT64";
		} else if (u.equals("FLOAT")) {
			return "FLOAT64";
		} else if (u.equals("FLOAT64")) {
			return "FLOAT64";
		} else if (u.equals("DOUBLE")) {
			return "FLOAT64";
		} else if (u.equals("REAL")) {
			return "FLOAT64";
		} else if (u.equals("NUMERIC")) {
			return "NUMERIC";
		} else if (u.equals("DECIMAL")) {
			return "NUMERIC";
		} else if (u.equals("BIGNUMERIC")) {
			return "BIGNUMERIC";
		} else if (u.equals("BOOLEAN")) {
			return "BOOL";
		} else if (u.equals("BOOL")) {
			return "BOOL";
		} else if (u.equals("BIT")) {
			return "BOOL";
		} else if (u.equals("BYTES")) {
			return "BYTES";
		} else if (u.equals("BINARY")) {
			return "BYTES";
		} else if (u.equals("VARBINARY")) {
			return "BYTES";
		} else if (u.equals("DATE")) {
			return "DATE";
		} else if (u.equals("TIME")) {
			return "TIME";
		} else if (u.equals("DATETIME")) {
			return "DATETIME";
		} else if (u.equals("TIMESTAMP")) {
			return "TIMESTAMP";
		} else if (u.equals("GEOGRAPHY")) {
			return "GEOGRAPHY";
		} else if (u.equals("JSON")) {
			return "JSON";
		} else if (u.equals("INTERVAL")) {
			return "INTERVAL";
		} else if (u.equals("RANGE_DATE")) {
			return "RANGE<DATE>";
		} else if (u.equals("RANGE_TIMESTAMP")) {
			return "RANGE<TIMESTAMP>";
		} else if (u.equals("RANGE_DATETIME")) {
			return "RANGE<DATETIME>";
		} else if (u.equals("UUID")) {
			return "UUID";
		} else {
			throw ExceptionFactory.create(
					new ErrorInfo2(ErrorCategory.SQL,
							393220,
							"Unknown or unsupported BigQuery type: " + u));
		}
	}

	/**
	 * Answers the standard set of parser options for this dialect.
	 */

	@Override
	public ParserOptions getDialect() {
		return options;
	}

	/**
	 * Recognizes statements that are specific to BigQuery ecosystem.
	 * 
	 * @param stream
	 *            the stream containing tokens to be parsed
	 * @return a command or <b>null</b>
	 * @throws Exception
	 */
	@Override
	public Command2 renderNode(TokenStream stream) throws Exception {

		Command2 node = null;

		// peek at the token - do not consume
		Token tok = stream.peek();

		if (tok.kind == TokenKind.Identifier) {
			if (StringUtil.equalsIgnoreCase(tok.text, "PUT")) {
				// UPLOAD OBJECT
				UploadParser parser = new UploadParser(stream); 
				
				ConnectionHandle2 conn = ConnectionHandle2
						.of("UploadObject").build();
				ExpressionList parms = new ExpressionList();
				parms.add(new ColumnExpression("LocalFilePath", new Literal(
						ValueKind.STRING, parser.getLocalPath())));
				parms.add(new ColumnExpression("RemotePath", new Literal(
						ValueKind.STRING, parser.getRemotePath())));
				node = new StorageCommand(conn, parms, this);
			} else if (StringUtil.equalsIgnoreCase(tok.text, "DELETE")) {
				// consume DELETE
				stream.next(); 
				Token t2 = stream.next();
				if (t2.matches("REMOTE") && !t2.quoted) {
					Token t3 = stream.next();
					if (t3.matches("PATH") && !t3.quoted) {
						// DELETE OBJECT
						DeleteParser parser = new DeleteParser(stream);
						
						ConnectionHandle2 conn = ConnectionHandle2
								.of("DeleteObject").build();
						ExpressionList parms = new ExpressionList();
						parms.add(new ColumnExpression("RemotePath",
								new Literal(ValueKind.STRING, parser.getRemotePath())));
						node = new StorageCommand(conn, parms, this);
					} else {
						stream.setPosition(0);
					}
				} else {
					stream.setPosition(0);
				}
			} else if (StringUtil.equalsIgnoreCase(tok.text, "EXECUTE")) {
				// consume EXECUTE
				stream.next();
				Token imm = stream.next();
				if (StringUtil.equalsIgnoreCase(imm.text, "IMMEDIATE")) {
					node = new ExecuteImmediate(stream, this);
				} else {
					stream.setPosition(0);
				}
			}
		}

		return node;

	}
}
