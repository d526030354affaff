/*
 * Parses XML from one of several sources and writes the raw text of each parser event to an
 * output. parse chooses the source: an input stream, a listener pipe, the pending file, the
 * stashed file, then the in-memory buffer. Every chunk passes through parseChunk, which strips a
 * leading byte order mark, feeds the base parser and calls finishParse on the flushing chunk.
 * Parser callbacks reach write through dispatch and handleEvent. write sends the text to the
 * output stream if one is set; otherwise it goes to the pipe and then to the output file or the
 * in-memory parsed text. Separately, writeFile copies the input text to the pending or stash file,
 * or into the buffer.
 */
package ZenteVan;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class XmlWriter extends XmlParserBase {

	/**
	 * pendingFile, stashedFile and outFiles hold file names rather than content; outFiles empty
	 * means the output is kept in parsed.
	 */
	private TextBuffer pendingFile = new TextBuffer();
	private TextBuffer stashedFile = new TextBuffer();
	private TextBuffer outFiles = new TextBuffer();
	private TextBuffer buffer = new TextBuffer();
	private TextBuffer parsed = new TextBuffer();
	/**
	 * Passed to the handler's onOutput and onFinished; reset sets it to -1.
	 */
	private int depth;
	private boolean writeEnabled;
	private boolean keepParsed;
	private boolean stashEnabled;
	private boolean overwrite;
	/**
	 * Counts the characters fed since the last closeOutput; zero marks the next non-empty chunk as
	 * the first, which is when the byte order mark check applies.
	 */
	private long charCount;
	private XmlOutputListener handler;
	protected InputStream input = null;
	protected OutputStream output = null;
	private OutputStream currentFile = null;
	private OutputStream fileWriter = null;
	public XmlWriter(Object eventHandler, Object lock) {
		super(eventHandler, lock);
		// reset runs at construction, and a DriverException from it is ignored.
		try {
			reset();
		}
		catch (DriverException e) {
			// Ignored
		}
	}

	/**
	 * Reads 4096-character chunks and copies each one through writeFile before parsing it. A final
	 * empty chunk with flush set then closes the copy and finishes the parse.
	 */
	private void parseStream(InputStream stream) {
		InputStreamReader reader = null;
		char[] chars = new char[4096];
		int count;
		try {
			reader = new InputStreamReader(stream, getEncoding());
			while ((count = reader.read(chars, 0, chars.length)) > 0) {
			    writeFile(new String(chars, 0, count), false);
				parseChunk(chars, count, false);
			}

			writeFile("", true);
			parseChunk(chars, 0, true);
		}
		catch (IOException e) {
			throw new DriverException(e, 305, DriverException.messageOf(e));
		}

	}

	
	public String getBuffer() {
		return buffer.getText();
	}
	
	public boolean isOverwrite() {
		return overwrite;
	}
	
	
	public void setStashFile(String file) {
		this.stashedFile.setText(file);
	}
	
	public void setBuffer(String text) {
		buffer.setText(text);
	}
	
	public void setParsed(String text) {
		parsed.setText(text);
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setKeepParsed(boolean keepParsed) {
		this.keepParsed = keepParsed;
	}
	
	public void setStashEnabled(boolean stashEnabled) {
		this.stashEnabled = stashEnabled;
	}
	
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	
	public void setHandler(XmlOutputListener handler) {
		this.handler = handler; 
	}
	
	/**
	 * Copies the text to the pending or stash file first; a true flush then closes that copy and
	 * finishes the parse.
	 */
	public void parseText(String xml, boolean flush) {
		// Write the file to the parsed output path, if any
		writeFile(xml, flush);

		parseString(xml, lengthOf(xml), flush);
	}

	public void parse() {

		// Special case - we have an input stream
		if (input != null)
		{
			int count = -1;
			try
			{
				// available() is normally non-negative; an IOException leaves -1, so parsing falls
				// through to the other sources.
				count = input.available();
			}
			catch (IOException e)
			{
				// Treated as nothing available
			}
			if (count >= 0)
			{
				parseStream(input);
				return;
			}
		}

		XmlPipe pipe = getListener();

		// The pipe is pulled only while its input is not yet marked done; after that the file
		// names and buffer are used.
		if (pipe != null && pipe.isInputSource() && pipe.isInputDone()==false) {
			pullFromListener();
		}
		else if (pendingFile.length() > 0)
			parseFile(pendingFile.getText());
		else if (stashedFile.length() > 0)
			parseFile(stashedFile.getText());
		else if (buffer.length() > 0)
			parseString(buffer.getText(), buffer.length(), true);
	}
	
	
	
	/**
	 * Restores the parser options and clears per-parse state. File names, buffer contents, the
	 * stash and overwrite flags and the output stream are not cleared here.
	 */
	@Override
	public void reset() {
		super.reset();
		setCoalesceText(true);
		setReportComments(true);
		setValidating(false);
		setNotifyOnElementEnd(true);
		depth = -1;
		writeEnabled = true;
		keepParsed = false;
		charCount = 0;
		handler = null;
		listener = null;
	}
	
	/**
	 * length must not exceed the text's length, since it bounds the characters taken from the
	 * array.
	 */
	private void parseString(String text, int length, boolean flush) {
		parseChunk(text.toCharArray(), length, flush);
	}
	
	/**
	 * Reads in 10000-character chunks and calls afterChunk after each one. Unlike parseStream it
	 * makes no writeFile copy. The reader is closed in finally, and close errors are ignored.
	 */
	private void parseFile(String file) throws DriverException {
		BufferedReader reader = null;

		char[] chars = new char[10000];
		int count;
		try {
			reader = SysUtil.newReader(new BufferedInputStream(new FileInputStream(file)), getEncoding());
			while ((count = reader.read(chars, 0, chars.length)) > 0)
			{
				parseChunk(chars, count, false);
				afterChunk();
			}
			parseChunk(chars, 0, true);
		}
		catch (IOException e) {
			throw new DriverException(e, 303, "Could not parse XML file: " + DriverException.messageOf(e));
		}
		finally
		{
			if (reader !=null) {
				try {
					reader.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Each exchange in mode 1 supplies the next input text until the pipe sets done[0]. The pipe
	 * is then marked done, the input copy is closed, and an empty flushing chunk finishes the
	 * parse.
	 */
	private void pullFromListener()
	{
		XmlPipe pipe = getListener();
		if (pipe==null)
			return;

		boolean[] done = new boolean[2];
		done[0] = false;
		while (!done[0])
		{
			// Dequeue the next lot of data
			pipe.setInputText("");
			pipe.exchange(-1, 1, done);
			String text = pipe.getInputText();
			writeFile(text, false);

			// Publish what we have to the parent parser
			parseString(text, lengthOf(text), false); 
		}

		// All done.
		pipe.setInputDone(true);
		writeFile("", true);
		parseString("", 0, true);
	}
	
	
	// Writes to the pending file, or the stash file, if either is set; otherwise appends to the buffer
	private void writeFile(String content, boolean flush) 
	{
		// Writes nothing unless stashing is on or a pending file is set, and the pending file
		// takes precedence. If stashing is on but no stash file is named, the text goes to the
		// buffer instead. The stream opens on the first write and stays open until a flush call
		// closes it, so one parse fills one file, and an existing file is truncated when it opens.
		if (stashEnabled == false && this.pendingFile.length()==0)
			return;
		String fileName = this.pendingFile.length() > 0 ? this.pendingFile.getText() : stashedFile.getText();
		if (lengthOf(fileName)>0)
		{
			try {
				if (fileWriter==null)
					fileWriter = new FileOutputStream(fileName);
				fileWriter.write(TextEncoding.toBytes(content));
				fileWriter.flush();
				if (flush && fileWriter!=null) {
					try {
						fileWriter.close();
					}
					catch (Exception ex) {
						// we tried
					}
					fileWriter = null;
				}
			}
			catch (Exception ex) {
				// On failure the stream is dropped so that the next call opens the file again.
				try {
					fileWriter.close();
				}
				catch (Exception e) {
					// We tried
				}
				fileWriter = null;
				throw new DriverException(607, format("Failed to write XML to file \"{0}\": {1}.", fileName, DriverException.messageOf(ex)));
			}
		}
		else
		{
			buffer.append(content);
		}
	}

	@Override
	public void onText(String text) {
	    dispatch(0, getCurrentXml(), text, null, null);
	}

	@Override
	public void onNamespace(String prefix, String uri) {
	}

	@Override
	public void onEndNamespace(String prefix) {
	}

	@Override
	public void onComment(String text) {
		dispatch(4, getCurrentXml(), text, null, null);
	}

	@Override
	public void onIgnorable(String chunk, StringBuffer parseBuffer) {
	}

	@Override
	public void onStartElement(String prefix, String uri, String name, boolean empty) {
		dispatch(1, getCurrentXml(), prefix, uri, name);
	}

	@Override
	public void onEndElement(String prefix, String uri, String name, boolean empty) {
		dispatch(2, getCurrentXml(), prefix, uri, name);
	}
	
	@Override
	public void onCData(String text) {
		dispatch(5, getCurrentXml(), text, null, null);
	}

	@Override
	public void onWhitespace(String text) {
		dispatch(3, getCurrentXml(), text, null, null);
	}

	@Override
	public void onProcessingInstruction(String target, String data) {
		dispatch(6, getCurrentXml(), target, data, null);
	}
	
	@Override
	public void onDoctype(String text)
	{
		dispatch(7, getCurrentXml(), text, null, null);
	}

	@Override
	public void onEvent(int type, String path) {
	}

	/**
	 * Event codes: 0 text, 1 element start, 2 element end, 3 whitespace, 4 comment, 5 CDATA, 6
	 * processing instruction, 7 doctype; namespace, ignorable and generic events produce no
	 * output.
	 */
	protected void dispatch(int type, String xml, String node, String uri, String name)
	{
		handleEvent(type, xml, node, uri, name);
	}

	protected void handleEvent(int type, String xml, String node, String uri, String name)
	{
		// Only the raw text of the event is written out
		writeEvent(type, xml);
	}

	protected void parseChunk(char[] chunk, int length, boolean flush)
	{
		// Is this the first time?
		int offset = 0;

		if (charCount == 0 && length > 0)
		{
			// Skip a leading byte order mark
			if (chunk[0]==65279)
			{
				offset++;
				length--;
			}
		}

		// The count excludes a skipped byte order mark.
		charCount += length;

		feed(chunk, offset, length);

		// The last chunk finishes the parse
		if (flush)
			finishParse();
	}

	protected void writeEvent(int type, String data)
	{
		write(data);
	}

	/**
	 * Ends the base parse and closes the output file, which resets charCount. It then sends an
	 * empty final exchange with done set to an open pipe output, marks that output closed, and
	 * reports the depth to the handler.
	 */
	protected void finishParse() {
		super.endParse();
		closeOutput();

		XmlPipe pipe = getListener();

		if (pipe != null && pipe.isOutputTarget() && pipe.isOutputOpen()) {

			boolean[] done = new boolean[2];
			done[0] = true;
			pipe.setOutputText("");
			pipe.exchange(-1, 2, done);
			pipe.setOutputOpen(false);
		}

		if (handler != null)
			handler.onFinished(depth);
	}

	protected void closeOutput() {
		if (currentFile != null)
		{
			try {
				currentFile.close();
			}
			catch (Exception ex) {
				// Tried
			}
			currentFile = null;
		}
		charCount = 0;
	}

	/**
	 * writeEnabled gates all output. With an output stream set, the text goes only there and the
	 * method returns before the handler, so onOutput fires only on the other paths or when writing
	 * is disabled.
	 */
	protected void write(String data) {
		// Write unless told not to
		if (writeEnabled)
		{
			// Are we writing to an output stream?
			if (output != null)
			{
				try {
					output.write(TextEncoding.toBytes(data));
					output.flush();
				}
				catch (Exception ex) {
					throw new DriverException(607, format("Failed to write XML to output stream \"{0}\".", DriverException.messageOf(ex)));
				}
				// Are we keeping anything
				if (keepParsed)
					parsed.append(data);
				return;
			}
			else
			{
				XmlPipe pipe = getListener();

				// The text goes to an open pipe output and is also written to the output file or
				// kept in memory.
				if (pipe != null && pipe.isOutputTarget() && pipe.isOutputOpen()) {
					boolean[] done = new boolean[2];
					done[0] = false;
					pipe.setOutputText(data);
					pipe.exchange(-1, 2, done);
				}

				if (outFiles.length() > 0) {
					// Writing to the output file
					if (currentFile==null && !isOverwrite() && new File(outFiles.getText()).exists()) {
						throw new DriverException(111, "OutputFile already exists and Overwrite is False.");
					}

					try {
						if (currentFile == null)
							currentFile = new FileOutputStream(outFiles.getText());
						currentFile.write(TextEncoding.toBytes(data));
						currentFile.flush();
					}
					catch (Exception ex) {
						// closeOutput also resets charCount, so the next chunk is checked for a
						// byte order mark again.
						closeOutput();
						throw new DriverException(607, format("Failed to write XML to file \"{0}\": {1}.", outFiles.getText(),  DriverException.messageOf(ex)));
					}
					// Are we keeping anything
					if (keepParsed)
						parsed.append(data);
				}
				else {
					// Keep the output in memory
					parsed.append(data);
				}
			}
		}

		if (handler != null)
			handler.onOutput(depth, data);
	}
}
