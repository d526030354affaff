package ZenteVan;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/** Descriptor of TextMessage2 (string text). */
public final class BatchCommitProto
{
	static final Descriptors.Descriptor textMessageDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable textMessageFieldAccessorTable;

	private static final Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor()
	{
		return descriptor;
	}

	private static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type)
	{
		return FieldDescriptorProto.newBuilder().setName(name).setNumber(number)
				.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).setType(type).build();
	}

	static
	{
		FileDescriptorProto file = FileDescriptorProto.newBuilder()
				.setName("zentevan/batch_commit.proto")
				.setPackage("ZenteVan")
				.setSyntax("proto3")
				.addMessageType(DescriptorProto.newBuilder().setName("TextMessage2")
						.addField(field("text", 1, FieldDescriptorProto.Type.TYPE_STRING)))
				.build();
		try
		{
			descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]);
		}
		catch (Descriptors.DescriptorValidationException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
		textMessageDescriptor = descriptor.getMessageTypes().get(0);
		textMessageFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(textMessageDescriptor,
				new String[] { "Text" });
	}
}
