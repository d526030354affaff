package ZenteVan;

public final class StorageProto
{
	static final MessageDescriptor createReadSessionType;

	static final FieldAccessor createReadSessionFields;

	static final MessageDescriptor readRowsType;

	static final FieldAccessor readRowsFields;

	static final MessageDescriptor throttleType;

	static final FieldAccessor throttleFields;

	static final MessageDescriptor progressType;

	static final FieldAccessor progressFields;

	static final MessageDescriptor atResponseTimesType;

	static final FieldAccessor atResponseTimesFields;

	static final MessageDescriptor readRowsResponseType;

	static final FieldAccessor readRowsResponseFields;

	static final MessageDescriptor streamFractionType;

	static final FieldAccessor streamFractionFields;

	static final MessageDescriptor splitReadStreamResponseType;

	static final FieldAccessor splitReadStreamResponseFields;

	static final MessageDescriptor createWriteStreamType;

	static final FieldAccessor createWriteStreamFields;

	static final MessageDescriptor appendRowsRequestType;

	static final FieldAccessor appendRowsRequestFields;

	static final MessageDescriptor protoRowsType;

	static final FieldAccessor protoRowsFields;

	static final MessageDescriptor appendRowsResponseType;

	static final FieldAccessor appendRowsResponseFields;

	static final MessageDescriptor appendResultType;

	static final FieldAccessor appendResultFields;

	static final MessageDescriptor finalizeWriteStreamType;

	static final FieldAccessor finalizeWriteStreamFields;

	static final MessageDescriptor batchCommitType;

	static final FieldAccessor batchCommitFields;

	static final MessageDescriptor batchCommitResponseType;

	static final FieldAccessor batchCommitResponseFields;

	static final MessageDescriptor flushRowsType;

	static final FieldAccessor flushRowsFields;

	static final MessageDescriptor flushRowsResponseType;

	static final FieldAccessor flushRowsResponseFields;

	static final MessageDescriptor writeStreamOffsetType;

	static final FieldAccessor writeStreamOffsetFields;

	static final MessageDescriptor offsetType;

	static final FieldAccessor offsetFields;

	static final MessageDescriptor storageErrorType;

	static final FieldAccessor storageErrorFields;

	private static FileDescriptorSet descriptor;

	public static FileDescriptorSet getFileDescriptor()
	{
		return descriptor;
	}

	static
	{
		String[] dependencies = { "" };
		FileDescriptorSet.buildFrom(dependencies, new FileDescriptorSet[] { CreateReadSessionProto.getDescriptor(),
				ReadRowsProto.getDescriptor(), SplitReadStreamProto.getDescriptor(), StreamStatsProto.getDescriptor(),
				CreateWriteStreamProto.getDescriptor(), AppendRowsProto.getDescriptor(),
				FinalizeWriteStreamProto.getDescriptor(), BatchCommitProto.getDescriptor(),
				FlushRowsProto.getDescriptor(), StorageErrorProto.getDescriptor(), TableProto.getDescriptor(),
				ProtoSchemaProto.getDescriptor() }, new DescriptorSetCallback()
		{
			@Override
			public DescriptorRegistry assign(FileDescriptorSet root)
			{
				descriptor = root;
				return null;
			}
		});
		createReadSessionType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(0);
		createReadSessionFields = new FieldAccessor(createReadSessionType,
				new String[] { "Parent", "ReadSession", "MaxStreamCount" });
		readRowsType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(1);
		readRowsFields = new FieldAccessor(readRowsType, new String[] { "ReadStream", "Offset" });
		throttleType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(2);
		throttleFields = new FieldAccessor(throttleType, new String[] { "ThrottlePercent" });
		progressType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(3);
		progressFields = new FieldAccessor(progressType, new String[] { "Progress" });
		atResponseTimesType = (MessageDescriptor) progressType.getNestedTypes().get(0);
		atResponseTimesFields = new FieldAccessor(atResponseTimesType,
				new String[] { "AtResponseStart", "AtResponseEnd" });
		readRowsResponseType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(4);
		readRowsResponseFields = new FieldAccessor(readRowsResponseType,
				new String[] { "AvroRows", "ArrowRecordBatch", "RowCount", "Stats", "ThrottleState", "AvroSchema",
						"ArrowSchema", "Rows", "Schema" });
		streamFractionType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(5);
		streamFractionFields = new FieldAccessor(streamFractionType, new String[] { "Name", "Fraction" });
		splitReadStreamResponseType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(6);
		splitReadStreamResponseFields = new FieldAccessor(splitReadStreamResponseType,
				new String[] { "PrimaryStream", "RemainderStream" });
		createWriteStreamType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(7);
		createWriteStreamFields = new FieldAccessor(createWriteStreamType, new String[] { "Parent", "WriteStream" });
		appendRowsRequestType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(8);
		appendRowsRequestFields = new FieldAccessor(appendRowsRequestType,
				new String[] { "WriteStream", "Offset", "ProtoRows", "TraceId", "Rows" });
		protoRowsType = (MessageDescriptor) appendRowsRequestType.getNestedTypes().get(0);
		protoRowsFields = new FieldAccessor(protoRowsType, new String[] { "WriterSchema", "Rows" });
		appendRowsResponseType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(9);
		appendRowsResponseFields = new FieldAccessor(appendRowsResponseType,
				new String[] { "AppendResult", "Error", "UpdatedSchema", "Response" });
		appendResultType = (MessageDescriptor) appendRowsResponseType.getNestedTypes().get(0);
		appendResultFields = new FieldAccessor(appendResultType, new String[] { "Offset" });
		finalizeWriteStreamType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(10);
		finalizeWriteStreamFields = new FieldAccessor(finalizeWriteStreamType, new String[] { "Name" });
		batchCommitType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(11);
		batchCommitFields = new FieldAccessor(batchCommitType, new String[] { "Parent", "WriteStreams" });
		batchCommitResponseType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(12);
		batchCommitResponseFields = new FieldAccessor(batchCommitResponseType,
				new String[] { "CommitTime", "StreamErrors" });
		flushRowsType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(13);
		flushRowsFields = new FieldAccessor(flushRowsType, new String[] { "Name" });
		flushRowsResponseType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(14);
		flushRowsResponseFields = new FieldAccessor(flushRowsResponseType, new String[] { "RowCount" });
		writeStreamOffsetType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(15);
		writeStreamOffsetFields = new FieldAccessor(writeStreamOffsetType, new String[] { "WriteStream", "Offset" });
		offsetType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(16);
		offsetFields = new FieldAccessor(offsetType, new String[] { "Offset" });
		storageErrorType = (MessageDescriptor) getFileDescriptor().getMessageTypes().get(17);
		storageErrorFields = new FieldAccessor(storageErrorType, new String[] { "Code", "Entity", "ErrorMessage" });
		DescriptorRegistry registry = DescriptorRegistry.newInstance();
		registry.add(ReadRowsProto.secondExtension);
		registry.add(SplitReadStreamProto.extension);
		registry.add(CreateReadSessionProto.extension);
		registry.add(ReadRowsProto.firstExtension);
		registry.add(ReadRowsProto.thirdExtension);
		registry.add(StreamStatsProto.secondExtension);
		registry.add(StreamStatsProto.firstExtension);
		FileDescriptorSet.update(descriptor, registry);
		CreateReadSessionProto.getDescriptor();
		ReadRowsProto.getDescriptor();
		SplitReadStreamProto.getDescriptor();
		StreamStatsProto.getDescriptor();
		CreateWriteStreamProto.getDescriptor();
		AppendRowsProto.getDescriptor();
		FinalizeWriteStreamProto.getDescriptor();
		BatchCommitProto.getDescriptor();
		FlushRowsProto.getDescriptor();
		StorageErrorProto.getDescriptor();
		TableProto.getDescriptor();
		ProtoSchemaProto.getDescriptor();
	}
}
