package ZenteVan;

import com.google.protobuf.AnyProto;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Descriptor of the gRPC status message (google.rpc.Status: code, message, details) read
 * from the trailers of a failed Storage Read API call (QueryOptions).
 */
public final class QueryOptionsProto
{
	static final Descriptors.Descriptor queryOptionsDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable queryOptionsFieldAccessorTable;

	private static final Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor()
	{
		return descriptor;
	}

	static
	{
		FileDescriptorProto file = FileDescriptorProto.newBuilder()
				.setName("google/rpc/status.proto")
				.setPackage("google.rpc")
				.setSyntax("proto3")
				.addDependency(AnyProto.getDescriptor().getName())
				.addMessageType(DescriptorProto.newBuilder().setName("Status")
						.addField(FieldDescriptorProto.newBuilder().setName("code").setNumber(1)
								.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)
								.setType(FieldDescriptorProto.Type.TYPE_INT32))
						.addField(FieldDescriptorProto.newBuilder().setName("message").setNumber(2)
								.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)
								.setType(FieldDescriptorProto.Type.TYPE_STRING))
						.addField(FieldDescriptorProto.newBuilder().setName("details").setNumber(3)
								.setLabel(FieldDescriptorProto.Label.LABEL_REPEATED)
								.setType(FieldDescriptorProto.Type.TYPE_MESSAGE)
								.setTypeName(".google.protobuf.Any")))
				.build();
		try
		{
			descriptor = Descriptors.FileDescriptor.buildFrom(file,
					new Descriptors.FileDescriptor[] { AnyProto.getDescriptor() });
		}
		catch (Descriptors.DescriptorValidationException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
		queryOptionsDescriptor = descriptor.getMessageTypes().get(0);
		queryOptionsFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(queryOptionsDescriptor,
				new String[] { "Kind", "Text", "Items" });
	}
}
