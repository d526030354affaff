package ZenteVan;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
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

	static
	{
		descriptor = AppendRowsProto.buildFile("zentevan/batch_commit.proto",
				DescriptorProto.newBuilder().setName("TextMessage2")
						.addField(AppendRowsProto.field("text", 1, FieldDescriptorProto.Type.TYPE_STRING)));
		textMessageDescriptor = descriptor.getMessageTypes().get(0);
		textMessageFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(textMessageDescriptor,
				new String[] { "Text" });
	}
}
