package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The output of a download run as an operation: the bytes written to it are kept and, on close,
 * given as the "content" of the operation's output item (pushed by flush). Unbuffered, nothing is
 * kept: a subclass sends the bytes elsewhere.
 */
class BaseStreamOutput extends OutputSink {
	protected final ExecutionContext4 context;
	private final ByteArrayOutputStream content;
	private boolean buffered = true;

	public BaseStreamOutput(ExecutionContext4 context) throws SqlException {
		this(context, new ByteArrayOutputStream());
	}

	private BaseStreamOutput(ExecutionContext4 context, ByteArrayOutputStream content) {
		super(content);
		this.context = context;
		this.content = content;
	}

	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) {
		if (buffered) {
			super.write(buffer, offset, count);
		}
	}

	@Override
	public void close() {
		super.close();
		if (buffered) {
			try {
				context.getStoredValue().setValue("content", new String(content.toByteArray(), StandardCharsets.UTF_8));
				context.flush();
			} catch (SqlException e) {
				throw new DriverException(e);
			}
		}
	}
}
