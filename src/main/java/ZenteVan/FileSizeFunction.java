/*
 * Returns the size in bytes of the local file named by the FILESIZE function's single argument,
 * after turning that URI into a file path; an empty URI, a path that cannot become a File, or a
 * missing or non-regular file raises the same invalid-URI error.
 */
package ZenteVan;

import java.io.File;

public class FileSizeFunction extends AbstractFunction {

	public FileSizeFunction() {
		super("FILESIZE", -5, 1, 1); // -5: BIGINT
	}

	@Override
	public Object evaluate(EvalContext context, Object[] operands)
			throws Exception {
		checkArguments(operands);

		String path;
		String uri = converter.asString(operands[0], (String) null);
		if (StringUtil.isEmpty(uri)) {
			throw ErrorMessages2.formatWithType(
					"Function",
					"The URI is invalid '{0}'.", new Object[] { "" });
		}

		path = StringUtil.toFilePath(uri);
		File file = null;
		try {
			file = new File(path);
		} catch (Exception e) {
			throw ErrorMessages2.formatWithType(
					"Function",
					"The URI is invalid '{0}'.", new Object[] { path });
		}
		// A directory fails here as well: only an existing regular file yields a length, which is
		// returned as a boxed long.
		if (StringUtil.exists(file) && file.isFile()) {
			return file.length();
		} else {
			throw ErrorMessages2.formatWithType(
					"Function",
					"The URI is invalid '{0}'.", new Object[] { path });
		}
	}

}
