package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What PageRequest and its Builder have in common. */
public interface PageRequestOrBuilder extends MessageOrBuilder
{
}
