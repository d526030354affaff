package ZenteVan;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/** Descriptor of SingleFieldMessage (bytes data). */
public final class CreateWriteStreamProto
{
	static final Descriptors.Descriptor descriptor;

	static final GeneratedMessageV3.FieldAccessorTable fieldAccessors;

	private static final Descriptors.FileDescriptor file;

	public static Descriptors.FileDescriptor getDescriptor()
	{
		return file;
	}

	static
	{
		FileDescriptorProto proto = FileDescriptorProto.newBuilder()
				.setName("zentevan/create_write_stream.proto")
				.setPackage("ZenteVan")
				.setSyntax("proto3")
				.addMessageType(DescriptorProto.newBuilder().setName("SingleFieldMessage")
						.addField(FieldDescriptorProto.newBuilder().setName("data").setNumber(1)
								.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)
								.setType(FieldDescriptorProto.Type.TYPE_BYTES)))
				.build();
		try
		{
			file = Descriptors.FileDescriptor.buildFrom(proto, new Descriptors.FileDescriptor[0]);
		}
		catch (Descriptors.DescriptorValidationException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
		descriptor = file.getMessageTypes().get(0);
		fieldAccessors = new GeneratedMessageV3.FieldAccessorTable(descriptor, new String[] { "Data" });
	}
}
