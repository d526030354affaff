package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses an Avro schema in its JSON form (as the Storage Read API's ReadSession gives it) into
 * AvroSchema objects: primitives with their logical types, records, enums, arrays, maps, unions,
 * fixed, and references to named types defined earlier.
 */
public class AvroSchemaParser
{
	/** A record: its fields in order. */
	static final class RecordSchema extends Resource
	{
		final ArrayList<FeedEntry> fields = new ArrayList<FeedEntry>();

		RecordSchema(String name)
		{
			super(AvroType.Records, name);
		}
	}

	/** An enum: its symbols, a value is the index of one. */
	static final class EnumSchema extends Resource
	{
		final String[] symbols;

		EnumSchema(String name, String[] symbols)
		{
			super(AvroType.Enums, name);
			this.symbols = symbols;
		}
	}

	/** A fixed: values of size bytes. */
	static final class FixedSchema extends Resource
	{
		final int size;

		FixedSchema(String name, int size, LogicalType logicalType, int precision, int scale)
		{
			super(name, AvroType.Fixed, logicalType, precision, scale);
			this.size = size;
		}
	}

	/** A map: string keys, values of one schema. */
	static final class MapSchema extends TypedSource
	{
		MapSchema(AvroSchema valueSchema)
		{
			super(AvroType.Maps, valueSchema);
		}
	}

	/** A union: a value is the index of a branch, then a value of that branch. */
	static final class UnionSchema extends AvroSchema
	{
		final ArrayList<AvroSchema> branches = new ArrayList<AvroSchema>();

		UnionSchema()
		{
			super(AvroType.Unions);
		}
	}

	private final HashMap<String, AvroSchema> namedTypes = new HashMap<String, AvroSchema>();

	public AvroSchema parse(String json) throws SqlException
	{
		return parseNode(JsonValueReader.parse(json), null);
	}

	private AvroSchema parseNode(Object node, String namespace) throws SqlException
	{
		if (node instanceof String)
		{
			String name = (String) node;
			AvroSchema named = lookup(name, namespace);
			if (named != null)
			{
				return named;
			}
			return AvroSchema.parsePrimitive(name, Element.CString, null);
		}
		if (node instanceof List)
		{
			UnionSchema union = new UnionSchema();
			for (Object branch : (List) node)
			{
				union.branches.add(parseNode(branch, namespace));
			}
			return union;
		}
		if (!(node instanceof Map))
		{
			throw invalid("unexpected schema " + node);
		}
		Map map = (Map) node;
		Object type = map.get("type");
		if (!(type instanceof String))
		{
			// {"type": {...}} or {"type": [...]}
			return parseNode(type, namespace);
		}
		String typeName = (String) type;
		if (typeName.equals("record") || typeName.equals("error"))
		{
			String fullName = fullName(map, namespace);
			RecordSchema record = new RecordSchema((String) map.get("name"));
			namedTypes.put(fullName, record);
			String recordNamespace = namespaceOf(fullName);
			Object fields = map.get("fields");
			if (!(fields instanceof List))
			{
				throw invalid("record " + fullName + " has no fields");
			}
			for (Object field : (List) fields)
			{
				Map fieldMap = (Map) field;
				record.fields.add(new FeedEntry((String) fieldMap.get("name"), parseNode(fieldMap.get("type"), recordNamespace)));
			}
			return record;
		}
		if (typeName.equals("enum"))
		{
			String fullName = fullName(map, namespace);
			List symbols = (List) map.get("symbols");
			EnumSchema schema = new EnumSchema((String) map.get("name"), (String[]) symbols.toArray(new String[symbols.size()]));
			namedTypes.put(fullName, schema);
			return schema;
		}
		if (typeName.equals("fixed"))
		{
			String fullName = fullName(map, namespace);
			int[] decimal = new int[2];
			LogicalType logicalType = AvroSchema.parseLogicalType(AvroType.Fixed, toProperties(map), decimal);
			FixedSchema schema = new FixedSchema((String) map.get("name"), Integer.parseInt((String) map.get("size")), logicalType, decimal[0], decimal[1]);
			namedTypes.put(fullName, schema);
			return schema;
		}
		if (typeName.equals("array"))
		{
			return new ArrayBackedSource(parseNode(map.get("items"), namespace));
		}
		if (typeName.equals("map"))
		{
			return new MapSchema(parseNode(map.get("values"), namespace));
		}
		AvroSchema named = lookup(typeName, namespace);
		if (named != null)
		{
			return named;
		}
		return AvroSchema.parsePrimitive(typeName, Element.CString, toProperties(map));
	}

	private AvroSchema lookup(String name, String namespace)
	{
		AvroSchema schema = null;
		if (namespace != null && name.indexOf('.') < 0)
		{
			schema = namedTypes.get(namespace + "." + name);
		}
		return schema != null ? schema : namedTypes.get(name);
	}

	private static String fullName(Map map, String namespace)
	{
		String name = (String) map.get("name");
		if (name == null)
		{
			return null;
		}
		if (name.indexOf('.') >= 0)
		{
			return name;
		}
		Object ns = map.get("namespace");
		if (ns instanceof String && ((String) ns).length() > 0)
		{
			return ns + "." + name;
		}
		return namespace != null ? namespace + "." + name : name;
	}

	private static String namespaceOf(String fullName)
	{
		int dot = fullName == null ? -1 : fullName.lastIndexOf('.');
		return dot < 0 ? null : fullName.substring(0, dot);
	}

	/** The string and number attributes of a schema object, as the logical type parsing reads them. */
	private static PropertyMap toProperties(Map map)
	{
		PropertyMap props = new PropertyMap();
		for (Object key : map.keySet())
		{
			Object value = map.get(key);
			if (value instanceof String)
			{
				String text = (String) value;
				NamedItem item = new NamedItem((String) key);
				item.value = new AttributeBase(text.matches("-?[0-9]+") ? Element.Number : Element.CString, text);
				props.items.add(item);
			}
		}
		return props;
	}

	private static SqlException invalid(String message)
	{
		return ExceptionFactory.create(new ErrorInfo2("Invalid Avro schema: " + message));
	}
}
