package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What TokenMessage and its Builder have in common. */
public interface TokenMessageOrBuilder extends MessageOrBuilder
{
}
