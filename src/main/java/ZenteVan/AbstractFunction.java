package ZenteVan;

abstract class AbstractFunction implements FunctionDef
{
  private final String  name;
  private final int     argumentCount;
  private final int     category;
  private final int     flags;
  
  public AbstractFunction(String name, int argumentCount, int category, int flags)
  {
    this.name = name;
    this.argumentCount  = argumentCount;
    this.category = category;
    this.flags = flags;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public boolean isAggregate()
  {
    return false;
  }

  @Override
  public boolean isWindowFunction()
  {
    return false;
  }

  @Override
  public boolean isScalar()
  {
    return true;
  }
  
  @Override
  public int getArgumentCount(Object[] params)
  {
    return argumentCount;
  }
  
  @Override
  public int getFlags()
  {
    return flags;
  }

  @Override
  public int getCategory()
  {
    return category;
  }
}
