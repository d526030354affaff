package ZenteVan;

import java.io.File;
import java.sql.Types;

public class FileModifiedTimeFunction extends AbstractFunction
{
  public FileModifiedTimeFunction()
  {
    super("FILEMODIFIEDTIME", Types.TIMESTAMP, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception
  {
    checkArguments(args);

    String path = converter.asString(args[0], (String)null);

    if(StringUtil.isEmpty(path))
      throw ErrorMessages2.formatWithType("Function", "The URI is invalid '{0}'.", "");

    path = StringUtil.toPath(path);
    File file = null;

    try
    {
      file = new File(path);
    }
    catch(Exception ex)
    {
      throw ErrorMessages2.formatWithType("Function", "The URI is invalid '{0}'.", path);
    }

    if(file == null || !StringUtil.isValidFile(file) || !file.isFile())
      throw ErrorMessages2.formatWithType("Function", "The URI is invalid '{0}'.", path);

    return(DateTimeValue.fromMillis(file.lastModified(), false).toValue());
  }
}
