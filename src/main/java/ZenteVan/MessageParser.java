/*
 * Contract for building a message from a CodedInputStream or byte array, each with or without an
 * ExtensionRegistryLite, or from a ByteString with a registry; all five methods declare
 * InvalidProtocolBufferException for input that cannot be parsed.
 */
package ZenteVan;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Interface for parsing messages from different kinds of input.
 *
 */
public interface MessageParser<MessageType> {
  MessageType parseFrom(CodedInputStream input)
      throws InvalidProtocolBufferException;
  MessageType parseFrom(CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException;
  MessageType parseFrom(ByteString input,
                        ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException;
  MessageType parseFrom(byte[] data)
      throws InvalidProtocolBufferException;
  MessageType parseFrom(byte[] data,
                        ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException;
}
