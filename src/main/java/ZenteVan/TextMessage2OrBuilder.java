package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What TextMessage2 and its Builder have in common. */
public interface TextMessage2OrBuilder extends MessageOrBuilder
{
}
