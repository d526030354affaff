package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What TextMessage and its Builder have in common. */
public interface TextMessageOrBuilder extends MessageOrBuilder
{
}
