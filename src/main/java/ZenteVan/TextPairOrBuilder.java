package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What TextPair and its Builder have in common. */
public interface TextPairOrBuilder extends MessageOrBuilder
{
}
