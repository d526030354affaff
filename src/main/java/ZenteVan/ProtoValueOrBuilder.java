package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What ProtoValue and its Builder have in common. */
public interface ProtoValueOrBuilder extends MessageOrBuilder
{
}
