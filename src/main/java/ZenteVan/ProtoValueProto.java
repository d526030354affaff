package ZenteVan;

import com.google.cloud.bigquery.storage.v1.ReadSession;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Descriptors of the Storage Read API requests: CreateReadSessionRequest (ProtoValue)
 * and ReadRowsRequest (RecordMessage2), built from their field lists.
 */
public final class ProtoValueProto
{
	static final Descriptors.Descriptor protoValueDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable protoValueFieldAccessorTable;

	static final Descriptors.Descriptor readRowsType;

	static final GeneratedMessageV3.FieldAccessorTable readRowsFields;

	private static final Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor()
	{
		return descriptor;
	}

	private static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type, String typeName)
	{
		FieldDescriptorProto.Builder f = FieldDescriptorProto.newBuilder().setName(name).setNumber(number)
				.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).setType(type);
		if (typeName != null)
		{
			f.setTypeName(typeName);
		}
		return f.build();
	}

	static
	{
		Descriptors.FileDescriptor sessionFile = ReadSession.getDescriptor().getFile();
		FileDescriptorProto file = FileDescriptorProto.newBuilder()
				.setName("zentevan/storage_read.proto")
				.setPackage("google.cloud.bigquery.storage.v1")
				.setSyntax("proto3")
				.addDependency(sessionFile.getName())
				.addMessageType(DescriptorProto.newBuilder().setName("CreateReadSessionRequest")
						.addField(field("parent", 1, FieldDescriptorProto.Type.TYPE_STRING, null))
						.addField(field("read_session", 2, FieldDescriptorProto.Type.TYPE_MESSAGE,
								"." + ReadSession.getDescriptor().getFullName()))
						.addField(field("max_stream_count", 3, FieldDescriptorProto.Type.TYPE_INT32, null)))
				.addMessageType(DescriptorProto.newBuilder().setName("ReadRowsRequest")
						.addField(field("read_stream", 1, FieldDescriptorProto.Type.TYPE_STRING, null))
						.addField(field("offset", 2, FieldDescriptorProto.Type.TYPE_INT64, null)))
				.build();
		try
		{
			descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[] { sessionFile });
		}
		catch (Descriptors.DescriptorValidationException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
		protoValueDescriptor = descriptor.getMessageTypes().get(0);
		protoValueFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(protoValueDescriptor,
				new String[] { "Value", "Options", "Priority" });
		readRowsType = descriptor.getMessageTypes().get(1);
		readRowsFields = new GeneratedMessageV3.FieldAccessorTable(readRowsType, new String[] { "Text", "Count" });
	}
}
