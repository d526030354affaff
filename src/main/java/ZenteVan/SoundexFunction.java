package ZenteVan;

public class SoundexFunction extends AbstractFunction {
  public SoundexFunction() {
    super("SOUNDEX", 12, 1, 1);
  }

  /**
   * {@inheritDoc}
   *
   * Returns the Soundex code of the input string: the first letter is kept, the following consonants are replaced
   * with digits, all other characters are dropped, and the result is padded with zeros to four characters.
   *
   * B, F, P, and V = 1
   * C, G, J, K, Q, S, X, and Z = 2
   * D and T = 3
   * L = 4
   * M and N = 5
   * R = 6
   *
   * @param context Expression context.
   * @param arguments Arguments for the function.
   * @return The Soundex code, or "0000" for NULL and the empty string.
   * @throws Exception Generic exception for various reasons.
   */
  @Override
  public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
    checkArguments(arguments);
    // NULL and the empty string both return "0000" before charAt(0), which would throw on an empty
    // string.
    if (arguments[0] == null) {
      return "0000";
    }
    if (arguments[0] instanceof String && ((String) arguments[0]).length() == 0) {
      return "0000";
    }
    // Upper-casing first lets lower-case input match the cases. The first character is kept
    // whatever it is.
    String source = converter.asString(arguments[0], (String)null).toUpperCase();
    String output = source.charAt(0) + "";

    // Iterate over each letter of the string and do the substitution.
    for (int i = 1; i < source.length() && output.length() < 4; i++) {
      switch (source.charAt(i)) {
      case 'B':
      case 'F':
      case 'P':
      case 'V':
        output += '1';
        break;
      case 'C':
      case 'G':
      case 'J':
      case 'K':
      case 'Q':
      case 'S':
      case 'X':
      case 'Z':
        output += '2';
        break;
      case 'D':
      case 'T':
        // Adding an int to a String appends its digit, the same as adding the char '3'.
        output += 3;
        break;
      case 'L':
        output += 4;
        break;
      case 'M':
      case 'N':
        output += 5;
        break;
      case 'R':
        output += 6;
        break;
      default:
        break;
      }
    }

    // Pad zeroes, if necessary.
    for (; output.length() < 4; output += '0') {
    }
    return output;
  }
}
