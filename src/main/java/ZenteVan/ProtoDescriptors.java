package ZenteVan;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/** Descriptor of TextPair (two strings). */
public final class ProtoDescriptors
{
	static final Descriptors.Descriptor textPairDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable textPairFieldAccessorTable;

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
				.setName("zentevan/text_pair.proto")
				.setPackage("ZenteVan")
				.setSyntax("proto3")
				.addMessageType(DescriptorProto.newBuilder().setName("TextPair")
						.addField(field("first", 1, FieldDescriptorProto.Type.TYPE_STRING))
						.addField(field("second", 2, FieldDescriptorProto.Type.TYPE_STRING)))
				.build();
		try
		{
			descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]);
		}
		catch (Descriptors.DescriptorValidationException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
		textPairDescriptor = descriptor.getMessageTypes().get(0);
		textPairFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(textPairDescriptor,
				new String[] { "First", "Second" });
	}
}
