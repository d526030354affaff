package ZenteVan;

import com.google.protobuf.MessageOrBuilder;

/** What RecordMessage2 and its Builder have in common. */
public interface RecordMessage2OrBuilder extends MessageOrBuilder
{
}
