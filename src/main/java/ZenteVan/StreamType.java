/*
 * Three constants for stream kinds: input, output and string buffer.
 */
package ZenteVan;

public enum StreamType
{
	IN_STREAM, OUT_STREAM, STRING_BUFFER_STREAM
}
