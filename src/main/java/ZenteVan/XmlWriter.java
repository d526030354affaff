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

	private TextBuffer pendingFile = new TextBuffer();
	private TextBuffer stashedFile = new TextBuffer();
	private TextBuffer outFiles = new TextBuffer();
	private TextBuffer buffer = new TextBuffer();
	private TextBuffer parsed = new TextBuffer();
	private int depth;
	private boolean writeEnabled;
	private boolean keepParsed;
	private boolean stashEnabled;
	private boolean overwrite;
	private long charCount;
	private XmlOutputListener handler;
	protected InputStream input = null;
	protected OutputStream output = null;
	private OutputStream currentFile = null;
	private OutputStream fileWriter = null;
	public XmlWriter(Object pvConnDelegateStateObject, Object pvConnListener) {
		super(pvConnDelegateStateObject, pvConnListener);
		try {
			reset();
		}
		catch (DriverException e) {
			// Ignored
		}
	}

	private void parseStream(InputStream Input2) {
		InputStreamReader lvReader = null;
		char[] lvCh = new char[4096];
		int lvHowMany;
		try {
			lvReader = new InputStreamReader(Input2, getEncoding());
			while ((lvHowMany = lvReader.read(lvCh, 0, lvCh.length)) > 0) {
			    writeFile(new String(lvCh, 0, lvHowMany), false);
				parseChunk(lvCh, lvHowMany, false);
			}

			writeFile("", true);
			parseChunk(lvCh, 0, true);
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
	
	
	public void setStashFile(String pvFile) {
		this.stashedFile.setText(pvFile);
	}
	
	public void setBuffer(String pvBuffer) {
		buffer.setText(pvBuffer);
	}
	
	public void setParsed(String pvParsed) {
		parsed.setText(pvParsed);
	}
	
	public void setDepth(int pvDepth) {
		this.depth = pvDepth;
	}
	
	public void setKeepParsed(boolean pvKeepParsedXml) {
		this.keepParsed = pvKeepParsedXml;
	}
	
	public void setStashEnabled(boolean pvStash) {
		this.stashEnabled = pvStash;
	}
	
	public void setOverwrite(boolean pvOverwrite) {
		this.overwrite = pvOverwrite;
	}
	
	public void setHandler(XmlOutputListener pvHandler) {
		this.handler = pvHandler; 
	}
	
	public void parseText(String pvXml, boolean pvFlush) {
		// Write the file to the parsed output path, if any
		writeFile(pvXml, pvFlush);

		parseString(pvXml, lengthOf(pvXml), pvFlush);
	}

	public void parse() {

		// Special case - we have an input stream
		if (input != null)
		{
			int count = -1;
			try
			{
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

		XmlPipe lvBelow = getListener();

		if (lvBelow != null && lvBelow.isInputSource() && lvBelow.isInputDone()==false) {
			pullFromListener();
		}
		else if (pendingFile.length() > 0)
			parseFile(pendingFile.getText());
		else if (stashedFile.length() > 0)
			parseFile(stashedFile.getText());
		else if (buffer.length() > 0)
			parseString(buffer.getText(), buffer.length(), true);
	}
	
	
	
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
	
	private void parseString(String pvText, int pvLength, boolean pvFlush) {
		parseChunk(pvText.toCharArray(), pvLength, pvFlush);
	}
	
	private void parseFile(String pvFile) throws DriverException {
		BufferedReader lvFr = null;

		char[] lvCh = new char[10000];
		int lvHowMany;
		try {
			lvFr = SysUtil.newReader(new BufferedInputStream(new FileInputStream(pvFile)), getEncoding());
			while ((lvHowMany = lvFr.read(lvCh, 0, lvCh.length)) > 0)
			{
				parseChunk(lvCh, lvHowMany, false);
				afterChunk();
			}
			parseChunk(lvCh, 0, true);
		}
		catch (IOException e) {
			throw new DriverException(e, 303, "Could not parse XML file: " + DriverException.messageOf(e));
		}
		finally
		{
			if (lvFr !=null) {
				try {
					lvFr.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	private void pullFromListener()
	{
		XmlPipe lvBelow = getListener();
		if (lvBelow==null)
			return;

		boolean[] lvProcure = new boolean[2];
		lvProcure[0] = false;
		while (!lvProcure[0])
		{
			// Dequeue the next lot of data
			lvBelow.setInputText("");
			lvBelow.exchange(-1, 1, lvProcure);
			String lvResult = lvBelow.getInputText();
			writeFile(lvResult, false);

			// Publish what we have to the parent parser
			parseString(lvResult, lengthOf(lvResult), false); 
		}

		// All done.
		lvBelow.setInputDone(true);
		writeFile("", true);
		parseString("", 0, true);
	}
	
	
	// Writes to the pending file, or the stash file, if either is set; otherwise appends to the buffer
	private void writeFile(String pvFileContent, boolean pvFlush) 
	{
		if (stashEnabled == false && this.pendingFile.length()==0)
			return;
		String lvFileName = this.pendingFile.length() > 0 ? this.pendingFile.getText() : stashedFile.getText();
		if (lengthOf(lvFileName)>0)
		{
			try {
				if (fileWriter==null)
					fileWriter = new FileOutputStream(lvFileName);
				fileWriter.write(TextEncoding.toBytes(pvFileContent));
				fileWriter.flush();
				if (pvFlush && fileWriter!=null) {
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
				try {
					fileWriter.close();
				}
				catch (Exception e) {
					// We tried
				}
				fileWriter = null;
				throw new DriverException(607, format("Failed to write XML to file \"{0}\": {1}.", lvFileName, DriverException.messageOf(ex)));
			}
		}
		else
		{
			buffer.append(pvFileContent);
		}
	}

	@Override
	public void onText(String node) {
	    dispatch(0, getCurrentXml(), node, null, null);
	}

	@Override
	public void onNamespace(String ePrefix, String data) {
	}

	@Override
	public void onEndNamespace(String ePrefix) {
	}

	@Override
	public void onComment(String node) {
		dispatch(4, getCurrentXml(), node, null, null);
	}

	@Override
	public void onIgnorable(String pvChunk, StringBuffer pvParseBuffer) {
	}

	@Override
	public void onStartElement(String ePrefix, String eUri, String eName, boolean closing) {
		dispatch(1, getCurrentXml(), ePrefix, eUri, eName);
	}

	@Override
	public void onEndElement(String pvNs, String pvNsTag, String pvNsNode, boolean pvPrefixed) {
		dispatch(2, getCurrentXml(), pvNs, pvNsTag, pvNsNode);
	}
	
	@Override
	public void onCData(String attrText) {
		dispatch(5, getCurrentXml(), attrText, null, null);
	}

	@Override
	public void onWhitespace(String valueText) {
		dispatch(3, getCurrentXml(), valueText, null, null);
	}

	@Override
	public void onProcessingInstruction(String pvTag, String pvValue) {
		dispatch(6, getCurrentXml(), pvTag, pvValue, null);
	}
	
	@Override
	public void onDoctype(String charText)
	{
		dispatch(7, getCurrentXml(), charText, null, null);
	}

	@Override
	public void onEvent(int pvType, String pvNodePath) {
	}

	protected void dispatch(int pvReadWrite, String pvXml, String pvNode, String pvUri, String pvUriName)
	{
		handleEvent(pvReadWrite, pvXml, pvNode, pvUri, pvUriName);
	}

	protected void handleEvent(int pvType, String pvXml, String pvNode, String pvUri, String pvUriName)
	{
		// Only the raw text of the event is written out
		writeEvent(pvType, pvXml);
	}

	protected void parseChunk(char[] pvNextPart, int pvLength, boolean pvFlush)
	{
		// Is this the first time?
		int lvCurrentPos = 0;

		if (charCount == 0 && pvLength > 0)
		{
			// Skip a leading byte order mark
			if (pvNextPart[0]==65279)
			{
				lvCurrentPos++;
				pvLength--;
			}
		}

		charCount += pvLength;

		feed(pvNextPart, lvCurrentPos, pvLength);

		// The last chunk finishes the parse
		if (pvFlush)
			finishParse();
	}

	protected void writeEvent(int pvReadWrite, String pvData)
	{
		write(pvData);
	}

	protected void finishParse() {
		super.endParse();
		closeOutput();

		XmlPipe lvBelow = getListener();

		if (lvBelow != null && lvBelow.isOutputTarget() && lvBelow.isOutputOpen()) {

			boolean[] lvProcure = new boolean[2];
			lvProcure[0] = true;
			lvBelow.setOutputText("");
			lvBelow.exchange(-1, 2, lvProcure);
			lvBelow.setOutputOpen(false);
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

	protected void write(String pvData) {
		// Write unless told not to
		if (writeEnabled)
		{
			// Are we writing to an output stream?
			if (output != null)
			{
				try {
					output.write(TextEncoding.toBytes(pvData));
					output.flush();
				}
				catch (Exception ex) {
					throw new DriverException(607, format("Failed to write XML to output stream \"{0}\".", DriverException.messageOf(ex)));
				}
				// Are we keeping anything
				if (keepParsed)
					parsed.append(pvData);
				return;
			}
			else
			{
				XmlPipe lvBelow = getListener();

				if (lvBelow != null && lvBelow.isOutputTarget() && lvBelow.isOutputOpen()) {
					boolean[] lvProcure = new boolean[2];
					lvProcure[0] = false;
					lvBelow.setOutputText(pvData);
					lvBelow.exchange(-1, 2, lvProcure);
				}

				if (outFiles.length() > 0) {
					// Writing to the output file
					if (currentFile==null && !isOverwrite() && new File(outFiles.getText()).exists()) {
						throw new DriverException(111, "OutputFile already exists and Overwrite is False.");
					}

					try {
						if (currentFile == null)
							currentFile = new FileOutputStream(outFiles.getText());
						currentFile.write(TextEncoding.toBytes(pvData));
						currentFile.flush();
					}
					catch (Exception ex) {
						closeOutput();
						throw new DriverException(607, format("Failed to write XML to file \"{0}\": {1}.", outFiles.getText(),  DriverException.messageOf(ex)));
					}
					// Are we keeping anything
					if (keepParsed)
						parsed.append(pvData);
				}
				else {
					// Keep the output in memory
					parsed.append(pvData);
				}
			}
		}

		if (handler != null)
			handler.onOutput(depth, pvData);
	}
}
