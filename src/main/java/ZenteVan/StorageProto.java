/*
 * Resolves, once at class load, protobuf message descriptors and reflection accessor tables and
 * exposes them to the package through these static fields. Most descriptors are picked by position
 * from the BigQuery Storage v1 file descriptor, either from its top-level message list or from the
 * nested types of an already resolved message. One more describes a PageRequest message assembled
 * at runtime. Each accessor table pairs one descriptor with the camel-case names of its members,
 * and getFileDescriptor exposes the library file descriptor itself.
 */
package ZenteVan;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.GeneratedMessageV3;

public final class StorageProto
{
	/**
	 * Descriptors and accessor tables come in pairs, and each table below is built over the
	 * descriptor declared just before it.
	 */
	static final Descriptors.Descriptor createReadSessionType;

	static final GeneratedMessageV3.FieldAccessorTable createReadSessionFields;

	static final Descriptors.Descriptor readRowsType;

	static final GeneratedMessageV3.FieldAccessorTable readRowsFields;

	static final Descriptors.Descriptor throttleType;

	static final GeneratedMessageV3.FieldAccessorTable throttleFields;

	static final Descriptors.Descriptor progressType;

	static final GeneratedMessageV3.FieldAccessorTable progressFields;

	/**
	 * Taken from the first nested type of progressType rather than from the file's top-level list.
	 */
	static final Descriptors.Descriptor atResponseTimesType;

	static final GeneratedMessageV3.FieldAccessorTable atResponseTimesFields;

	static final Descriptors.Descriptor readRowsResponseType;

	static final GeneratedMessageV3.FieldAccessorTable readRowsResponseFields;

	static final Descriptors.Descriptor streamFractionType;

	static final GeneratedMessageV3.FieldAccessorTable streamFractionFields;

	static final Descriptors.Descriptor splitReadStreamResponseType;

	static final GeneratedMessageV3.FieldAccessorTable splitReadStreamResponseFields;

	static final Descriptors.Descriptor createWriteStreamType;

	static final GeneratedMessageV3.FieldAccessorTable createWriteStreamFields;

	static final Descriptors.Descriptor appendRowsRequestType;

	static final GeneratedMessageV3.FieldAccessorTable appendRowsRequestFields;

	/**
	 * Nested inside appendRowsRequestType as its first nested message.
	 */
	static final Descriptors.Descriptor protoRowsType;

	static final GeneratedMessageV3.FieldAccessorTable protoRowsFields;

	static final Descriptors.Descriptor appendRowsResponseType;

	static final GeneratedMessageV3.FieldAccessorTable appendRowsResponseFields;

	/**
	 * Nested inside appendRowsResponseType as its first nested message.
	 */
	static final Descriptors.Descriptor appendResultType;

	static final GeneratedMessageV3.FieldAccessorTable appendResultFields;

	static final Descriptors.Descriptor finalizeWriteStreamType;

	static final GeneratedMessageV3.FieldAccessorTable finalizeWriteStreamFields;

	static final Descriptors.Descriptor batchCommitType;

	static final GeneratedMessageV3.FieldAccessorTable batchCommitFields;

	static final Descriptors.Descriptor batchCommitResponseType;

	static final GeneratedMessageV3.FieldAccessorTable batchCommitResponseFields;

	static final Descriptors.Descriptor flushRowsType;

	static final GeneratedMessageV3.FieldAccessorTable flushRowsFields;

	static final Descriptors.Descriptor flushRowsResponseType;

	static final GeneratedMessageV3.FieldAccessorTable flushRowsResponseFields;

	static final Descriptors.Descriptor writeStreamOffsetType;

	static final GeneratedMessageV3.FieldAccessorTable writeStreamOffsetFields;

	static final Descriptors.Descriptor offsetType;

	static final GeneratedMessageV3.FieldAccessorTable offsetFields;

	static final Descriptors.Descriptor storageErrorType;

	static final GeneratedMessageV3.FieldAccessorTable storageErrorFields;

	/**
	 * The only descriptor here not taken from the library file; it describes a message assembled
	 * during class load.
	 */
	static final Descriptors.Descriptor pageRequestDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable pageRequestFieldAccessorTable;

	/**
	 * Assigned first in the static block, because every index lookup there reads it back through
	 * getFileDescriptor.
	 */
	private static Descriptors.FileDescriptor descriptor;

	/**
	 * Returns the library file descriptor stored during class initialization; the static block
	 * also uses it for every top-level lookup.
	 */
	public static Descriptors.FileDescriptor getFileDescriptor()
	{
		return descriptor;
	}

	/**
	 * Assignments run top to bottom, so descriptor must be set before any lookup, and each parent
	 * descriptor before its nested types are read. An exception here surfaces as
	 * ExceptionInInitializerError and leaves the class unusable.
	 */
	static
	{
		// the descriptor of google/cloud/bigquery/storage/v1/storage.proto, as generated in proto-google-cloud-bigquerystorage-v1
		descriptor = com.google.cloud.bigquery.storage.v1.StorageProto.getDescriptor();
		// Positions count top-level message types in their declaration order within the proto
		// file. A different order in the library binds these fields to other messages, and an
		// index past the end fails class initialization.
		createReadSessionType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(0);
		// Names are matched by position: the first entries go to the message's fields in
		// declaration order and the rest to its oneofs. Each name later becomes part of a method
		// name, such as getParent, once ensureFieldAccessorsInitialized is called with the message
		// and builder classes.
		createReadSessionFields = new GeneratedMessageV3.FieldAccessorTable(createReadSessionType,
				new String[] { "Parent", "ReadSession", "MaxStreamCount" });
		readRowsType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(1);
		readRowsFields = new GeneratedMessageV3.FieldAccessorTable(readRowsType, new String[] { "ReadStream", "Offset" });
		throttleType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(2);
		throttleFields = new GeneratedMessageV3.FieldAccessorTable(throttleType, new String[] { "ThrottlePercent" });
		progressType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(3);
		progressFields = new GeneratedMessageV3.FieldAccessorTable(progressType, new String[] { "Progress" });
		// Depends on progressType already being set by the assignment just above.
		atResponseTimesType = (Descriptors.Descriptor) progressType.getNestedTypes().get(0);
		atResponseTimesFields = new GeneratedMessageV3.FieldAccessorTable(atResponseTimesType,
				new String[] { "AtResponseStart", "AtResponseEnd" });
		readRowsResponseType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(4);
		// Nine names: the array needs one entry per field and then one per oneof, so names past
		// the field count are read as oneof names.
		readRowsResponseFields = new GeneratedMessageV3.FieldAccessorTable(readRowsResponseType,
				new String[] { "AvroRows", "ArrowRecordBatch", "RowCount", "Stats", "ThrottleState", "AvroSchema",
						"ArrowSchema", "Rows", "Schema" });
		streamFractionType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(5);
		streamFractionFields = new GeneratedMessageV3.FieldAccessorTable(streamFractionType, new String[] { "Name", "Fraction" });
		splitReadStreamResponseType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(6);
		splitReadStreamResponseFields = new GeneratedMessageV3.FieldAccessorTable(splitReadStreamResponseType,
				new String[] { "PrimaryStream", "RemainderStream" });
		createWriteStreamType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(7);
		createWriteStreamFields = new GeneratedMessageV3.FieldAccessorTable(createWriteStreamType, new String[] { "Parent", "WriteStream" });
		appendRowsRequestType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(8);
		appendRowsRequestFields = new GeneratedMessageV3.FieldAccessorTable(appendRowsRequestType,
				new String[] { "WriteStream", "Offset", "ProtoRows", "TraceId", "Rows" });
		// Index 0 of the nested types of appendRowsRequestType; reordering nested messages in the
		// proto would change which one is bound.
		protoRowsType = (Descriptors.Descriptor) appendRowsRequestType.getNestedTypes().get(0);
		protoRowsFields = new GeneratedMessageV3.FieldAccessorTable(protoRowsType, new String[] { "WriterSchema", "Rows" });
		appendRowsResponseType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(9);
		appendRowsResponseFields = new GeneratedMessageV3.FieldAccessorTable(appendRowsResponseType,
				new String[] { "AppendResult", "Error", "UpdatedSchema", "Response" });
		appendResultType = (Descriptors.Descriptor) appendRowsResponseType.getNestedTypes().get(0);
		appendResultFields = new GeneratedMessageV3.FieldAccessorTable(appendResultType, new String[] { "Offset" });
		finalizeWriteStreamType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(10);
		finalizeWriteStreamFields = new GeneratedMessageV3.FieldAccessorTable(finalizeWriteStreamType, new String[] { "Name" });
		batchCommitType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(11);
		batchCommitFields = new GeneratedMessageV3.FieldAccessorTable(batchCommitType, new String[] { "Parent", "WriteStreams" });
		batchCommitResponseType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(12);
		batchCommitResponseFields = new GeneratedMessageV3.FieldAccessorTable(batchCommitResponseType,
				new String[] { "CommitTime", "StreamErrors" });
		flushRowsType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(13);
		flushRowsFields = new GeneratedMessageV3.FieldAccessorTable(flushRowsType, new String[] { "Name" });
		flushRowsResponseType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(14);
		flushRowsResponseFields = new GeneratedMessageV3.FieldAccessorTable(flushRowsResponseType, new String[] { "RowCount" });
		writeStreamOffsetType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(15);
		writeStreamOffsetFields = new GeneratedMessageV3.FieldAccessorTable(writeStreamOffsetType, new String[] { "WriteStream", "Offset" });
		offsetType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(16);
		offsetFields = new GeneratedMessageV3.FieldAccessorTable(offsetType, new String[] { "Offset" });
		// Index 17 is the highest position read here, so the library file needs at least eighteen
		// top-level message types for initialization to succeed.
		storageErrorType = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(17);
		storageErrorFields = new GeneratedMessageV3.FieldAccessorTable(storageErrorType, new String[] { "Code", "Entity", "ErrorMessage" });
		// Builds a one-message file named zentevan/page_request.proto through AppendRowsProto
		// helpers, with message PageRequest holding field page_size, number 1, type int32. The
		// first message type of that file is the descriptor kept.
		pageRequestDescriptor = AppendRowsProto.buildFile("zentevan/page_request.proto",
				DescriptorProto.newBuilder().setName("PageRequest")
						.addField(AppendRowsProto.field("page_size", 1, FieldDescriptorProto.Type.TYPE_INT32)))
				.getMessageTypes().get(0);
		// PageSize is the camel-case form of page_size, which gives accessor methods such as
		// getPageSize and setPageSize.
		pageRequestFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(pageRequestDescriptor, new String[] { "PageSize" });
	}
}
