package ZenteVan;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQL functions an application registers with the driver
 * (GoogleBigQueryConnection.registerFunction), found by name when a query calls them.
 */
public interface FunctionRegistry {
  /** The registered functions, by upper-case name. */
  Map<String, FunctionDef> REGISTERED = new ConcurrentHashMap<String, FunctionDef>();

  static void register(FunctionDef definition) throws Exception {
    if (definition == null || definition.getName() == null || definition.getName().trim().length() == 0) {
      throw new IllegalArgumentException("The function definition must have a name.");
    }
    REGISTERED.put(definition.getName().trim().toUpperCase(Locale.ROOT), definition);
  }

  /** The functions the driver evaluates itself, by upper-case name. */
  Map<String, FunctionDef> BUILTIN = builtins();

  /** The registered function of that name (ignoring case), else the built-in one, or null. */
  static FunctionDef find(String name) {
    if (name == null) {
      return null;
    }
    String key = name.trim().toUpperCase(Locale.ROOT);
    FunctionDef registered = REGISTERED.get(key);
    return registered != null ? registered : BUILTIN.get(key);
  }

  private static Map<String, FunctionDef> builtins() {
    Map<String, FunctionDef> functions = new ConcurrentHashMap<String, FunctionDef>();
    FunctionDef[] all = {
      // string
      new ReplaceFunction(), new SoundexFunction(), new LeftFunction(), new LtrimFunction(), new RtrimFunction(),
      new TrimFunction(), new ReplicateFunction(), new SpaceFunction(), new StuffFunction(), new PositionFunction(),
      new StartsWithFunction(), new LocateFunction(), new StringCompareFunction(), new UnicodeFunction(), new ToStringFunction(),
      new TextDecodeFunction(), new XmlEscapeFunction(), new FixedWidthNumberFunction(), new IsNullFunction(),
      // numeric
      new PowerFunction(), new SinFunction(), new LogFunction(), new LogFunction2(), new SignFunction(),
      new NegateFunction(), new PiFunction(), new RoundFunction(), new TruncFunction(),
      new LeastFunction(), new GreatestFunction.Definition(), new ModFunction.Definition(), new JsonMaxFunction(), new JsonMinFunction(),
      // date
      new HourFunction(), new MinuteFunction(), new YearFunction(), new QuarterFunction(), new LastYearFunction(),
      new LastDayOfWeekFunction(), new ToDaysFunction(), new FromUnixtimeFunction(), new StrToDateFunction(),
      new SmallDateTimeFromPartsFunction(),
      // files
      new FileSizeFunction(), new FileModifiedTimeFunction(),
      // aggregate
      new CountFunction(true), new SumFunction(true), new MaxFunction(true), new StringAggFunction(true)
    };
    for (FunctionDef f : all) {
      functions.put(f.getName().toUpperCase(Locale.ROOT), f);
    }
    return functions;
  }
}
