/*
 * Wraps a character array as a read-only JDBC Clob: length, substring and reader methods read
 * straight from the array, and every search and write method throws. Positions follow the Clob
 * convention of starting at 1, so getSubString and the positioned reader subtract one before
 * indexing, after checkRange has checked the requested span.
 */
package ZenteVan;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class CharArrayClob implements Clob
{

	/**
	 * Held as passed in rather than copied, so later changes the caller makes to the array show
	 * through every read.
	 */
	private char[] data;

	public CharArrayClob(char[] content)
	{
		this.data = content;
	}

	public long length() throws SQLException
	{
		return data.length;
	}

	public String getSubString(long pos, int length) throws SQLException
	{
		checkRange(pos, length);
		// Position 1 maps to index 0, so for a 5-character array getSubString(2, 3) returns
		// indexes 1 to 3.
		return new String(data, (int)pos - 1, length);
	}

	public Reader getCharacterStream() throws SQLException
	{
		return new CharArrayReader(data);
	}

	public InputStream getAsciiStream() throws SQLException
	{
		String dataAsString = new String(data);
		try
		{
			return new ByteArrayInputStream(StringUtil.toBytes(dataAsString));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public long position(String searchStr, long start) throws SQLException
	{
		throw BigQueryExceptions.createException("position() is not supported.");
	}

	public long position(Clob searchClob, long start) throws SQLException
	{
		throw BigQueryExceptions.createException("position() is not supported.");
	}

	public int setString(long pos, String str) throws SQLException
	{
		throw BigQueryExceptions.createException("setString() is not supported.");
	}

	public int setString(long pos, String str, int offset, int len)
			throws SQLException
	{
		throw BigQueryExceptions.createException("setString() is not supported.");
	}

	public OutputStream setAsciiStream(long pos) throws SQLException
	{
		throw BigQueryExceptions.createException("setAsciiStream() is not supported.");
	}

	public Writer setCharacterStream(long pos) throws SQLException
	{
		throw BigQueryExceptions.createException("setCharacterStream() is not supported.");
	}

	public void truncate(long len) throws SQLException
	{
		throw BigQueryExceptions.createException("truncate() is not supported.");
	}

	/**
	 * Nothing needs releasing, because the object only holds a reference to the array.
	 */
	public void free() throws SQLException
	{
		// nothing
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException
	{
		checkRange(pos, length);
		return new CharArrayReader(data, (int)pos - 1, (int)length);
	}

	private void checkRange(long pos, long length) throws SQLException
	{
		int startIndex = (int)pos - 1;
		if (startIndex < 0 && startIndex >= data.length)
		{
			throw BigQueryExceptions.createException(MessageUtil.format(
					"{0} out of range: The '{1}' must be between {2} and {3}.", "Index",
					"pos", 1, length()));
		}

		// Rejects spans that run past the end. With 10 characters, pos 3 and length 8 give 2 + 8 =
		// 10 and pass, while length 9 gives 11 and throws.
		if (startIndex + length > data.length)
		{
			throw BigQueryExceptions.createException(MessageUtil.format(
					"{0} out of range: The '{1}' must be less than {2}.", "Length", "length",
					data.length));
		}
	}

}
