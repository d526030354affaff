package ZenteVan;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/** Descriptors of the single-value messages TextMessage (string value) and TokenMessage (bytes payload, int64 timestamp). */
public final class AppendRowsProto
{
	static final Descriptors.Descriptor textMessageDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable textMessageFieldAccessorTable;

	static final Descriptors.Descriptor tokenMessageDescriptor;

	static final GeneratedMessageV3.FieldAccessorTable tokenMessageFieldAccessorTable;

	private static final Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor()
	{
		return descriptor;
	}

	static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type)
	{
		return FieldDescriptorProto.newBuilder().setName(name).setNumber(number)
				.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).setType(type).build();
	}

	/** A proto3 file of package ZenteVan holding the messages given (also used by BatchCommitProto and ProtoDescriptors). */
	static Descriptors.FileDescriptor buildFile(String name, DescriptorProto.Builder... messages)
	{
		FileDescriptorProto.Builder file = FileDescriptorProto.newBuilder().setName(name).setPackage("ZenteVan")
				.setSyntax("proto3");
		for (DescriptorProto.Builder message : messages)
			file.addMessageType(message);
		try
		{
			return Descriptors.FileDescriptor.buildFrom(file.build(), new Descriptors.FileDescriptor[0]);
		}
		catch (Descriptors.DescriptorValidationException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
	}

	static
	{
		descriptor = buildFile("zentevan/append_rows.proto",
				DescriptorProto.newBuilder().setName("TextMessage")
						.addField(field("value", 1, FieldDescriptorProto.Type.TYPE_STRING)),
				DescriptorProto.newBuilder().setName("TokenMessage")
						.addField(field("payload", 1, FieldDescriptorProto.Type.TYPE_BYTES))
						.addField(field("timestamp", 2, FieldDescriptorProto.Type.TYPE_INT64)));
		textMessageDescriptor = descriptor.getMessageTypes().get(0);
		textMessageFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(textMessageDescriptor,
				new String[] { "Value" });
		tokenMessageDescriptor = descriptor.getMessageTypes().get(1);
		tokenMessageFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(tokenMessageDescriptor,
				new String[] { "Payload", "Timestamp" });
	}
}
