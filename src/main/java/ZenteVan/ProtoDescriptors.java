package ZenteVan;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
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

	static
	{
		descriptor = AppendRowsProto.buildFile("zentevan/text_pair.proto",
				DescriptorProto.newBuilder().setName("TextPair")
						.addField(AppendRowsProto.field("first", 1, FieldDescriptorProto.Type.TYPE_STRING))
						.addField(AppendRowsProto.field("second", 2, FieldDescriptorProto.Type.TYPE_STRING)));
		textPairDescriptor = descriptor.getMessageTypes().get(0);
		textPairFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(textPairDescriptor,
				new String[] { "First", "Second" });
	}
}
