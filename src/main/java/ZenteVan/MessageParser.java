package ZenteVan;

/**
 * Interface for parsing messages from different kinds of input.
 *
 */
public interface MessageParser<MessageType> {
  MessageType parseFrom(MessageInput input)
      throws MessageParseException;
  MessageType parseFrom(MessageInput input,
                        ExtensionRegistry extensionRegistry)
      throws MessageParseException;
  MessageType parseFrom(ByteSequence input,
                        ExtensionRegistry extensionRegistry)
      throws MessageParseException;
  MessageType parseFrom(byte[] data)
      throws MessageParseException;
  MessageType parseFrom(byte[] data,
                        ExtensionRegistry extensionRegistry)
      throws MessageParseException;
}
