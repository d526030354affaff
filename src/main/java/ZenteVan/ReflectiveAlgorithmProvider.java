/*
 * Crypto provider that loads a class by name, creates it with its no-argument constructor, and
 * answers every algorithm request by calling the same-named method on that object reflectively,
 * passing the algorithm id and casting the result.
 */
package ZenteVan;

import java.lang.reflect.Method;
import java.util.List;

class ReflectiveAlgorithmProvider extends CryptoProvider {

  private String providerName = "";
  private Object provider = null;

  private static Object invokeMethod(Object targetObj, String methodName, Object[] argValues)
      throws DriverException2 {

    try {
      // Parameter types come from the arguments' runtime classes, so the target must declare
      // exactly those types, for example String for an algorithm id; null argValues looks up a
      // no-argument method.
      Class[] argTypes = new Class[0];

      if (argValues != null) {
        argTypes = new Class[argValues.length];

        for (int i = 0; i < argValues.length; i++)
          argTypes[i] = argValues[i].getClass();
      }

      Method m = targetObj.getClass().getMethod(methodName, argTypes);
      return m.invoke(targetObj, argValues);
    } catch (Exception e) {
      // Every failure, including an exception thrown by the invoked method itself, ends up with
      // this same message.
      throw new DriverException2("Could not call method \"" + methodName + "\": method does not exist.");
    }
  }

  private static Object createInstance(Object provider, String methodName, String algorithmId, String algorithmType)
      throws DriverException2 {

    Object[] argValues = {algorithmId};

    try {
      return invokeMethod(provider, methodName, argValues);
    } catch (Exception e) {
      // The inner message is wrapped again with the algorithm kind and id.
      throw new DriverException2("Could not create instance of " + algorithmType + " \"" + algorithmId + "\": "
          + DriverException.messageOf(e));
    }
  }

  private static Object newInstance(Class c) throws Exception {
    return c.newInstance();
  }

  public ReflectiveAlgorithmProvider(String providerClass) throws Exception {
    // Class loading and instantiation failures propagate unchanged.
    provider = newInstance(Class.forName(providerClass));
    providerName = providerClass;
  }

  @Override
  public String getProviderName() {
    return providerName;
  }

  @Override
  public List getAsymmetricAlgorithms() throws DriverException2 {
    // The result is cast to a raw List; a result of another type raises ClassCastException here,
    // outside the wrapping above.
    return (List) ReflectiveAlgorithmProvider.invokeMethod(provider, "getAsymmetricAlgorithms", null);
  }

  @Override
  public BufferCursor getAsymmetricAlgorithm(String algorithmId) throws DriverException2 {
    return (BufferCursor) createInstance(provider, "getAsymmetricAlgorithm", algorithmId, "asymmetric algorithm");
  }

  @Override
  public AbstractHasher getHashAlgorithm(String algorithmId) throws DriverException2 {
    return (AbstractHasher) createInstance(provider, "getHashAlgorithm", algorithmId, "hash algorithm");
  }

  @Override
  public KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithmId) throws DriverException2 {
    return (KeyedHashAlgorithm) createInstance(provider, "getKeyedHashAlgorithm", algorithmId, "keyed hash algorithm");
  }

  @Override
  public RandomAlgorithm getRandomNumberGenerator(String algorithmId) throws DriverException2 {
    return (RandomAlgorithm) createInstance(provider, "getRandomNumberGenerator", algorithmId,
        "random number generator");
  }

  @Override
  public BlockCipherBase getSymmetricAlgorithm(String algorithmId) throws DriverException2 {
    return (BlockCipherBase) createInstance(provider, "getSymmetricAlgorithm", algorithmId, "symmetric algorithm");
  }
}
