package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What SingleFieldMessage and its Builder have in common. */
public interface SingleFieldMessageOrBuilder extends MessageOrBuilder
{
}
