package ZenteVan;

import java.util.List;

public final class ReadRowsProto {
  public static final txb.e<kxb.y, List<String>> repeatedStringKey =
      txb.a(String.class, null);

  public static final txb.e<kxb.ga, String> firstStringKey =
      txb.a(String.class, null);

  public static final txb.e<kxb.ga, String> secondStringKey =
      txb.a(String.class, null);

  private static lxb.g descriptor;
  // Builds the file descriptor, then binds each extension to its field.
  static {
    String[] descriptorData = {
      ""
    };
    lxb.g.a assigner =
        new lxb.g.a() {
      @Override
      public pxb a(
          lxb.g root) {
        descriptor = root;
        return null;
      }
    };
    lxb.g.a(
      descriptorData, new lxb.g[] {
          kxb.a()
        }, assigner);
    repeatedStringKey.a((lxb.f) descriptor.h().get(0));
    firstStringKey.a((lxb.f) descriptor.h().get(1));
    secondStringKey.a((lxb.f) descriptor.h().get(2));
    kxb.a();
  }

  public static lxb.g getDescriptor() {
    return descriptor;
  }
}
