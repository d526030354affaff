package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What QueryOptions and its Builder have in common. */
public interface QueryOptionsOrBuilder extends MessageOrBuilder
{
}
