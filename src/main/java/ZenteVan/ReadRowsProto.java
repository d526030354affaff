/*
 * Declares three protobuf custom options: a repeated string on method options and two strings on
 * service options. The static initializer builds this file's descriptor on top of
 * descriptor.proto, then binds each option to its field.
 */
package ZenteVan;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import java.util.List;

public final class ReadRowsProto {
  public static final GeneratedMessage.GeneratedExtension<DescriptorProtos.MethodOptions, List<String>> repeatedStringKey =
      GeneratedMessage.newFileScopedGeneratedExtension(String.class, null);

  public static final GeneratedMessage.GeneratedExtension<DescriptorProtos.ServiceOptions, String> firstStringKey =
      GeneratedMessage.newFileScopedGeneratedExtension(String.class, null);

  public static final GeneratedMessage.GeneratedExtension<DescriptorProtos.ServiceOptions, String> secondStringKey =
      GeneratedMessage.newFileScopedGeneratedExtension(String.class, null);

  private static Descriptors.FileDescriptor descriptor;
  // Builds the file descriptor, then binds each extension to its field.
  static {
    String[] descriptorData = {
      ""
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
      @Override
      public ExtensionRegistry assignDescriptors(
          Descriptors.FileDescriptor root) {
        descriptor = root;
        // Returning null registers no extra extensions while the descriptor is assigned.
        return null;
      }
    };
    Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
      descriptorData, new Descriptors.FileDescriptor[] {
          DescriptorProtos.getDescriptor()
        }, assigner);
    // Extensions are bound by position, so their order in the descriptor must match these three
    // fields.
    repeatedStringKey.internalInit(descriptor.getExtensions().get(0));
    firstStringKey.internalInit(descriptor.getExtensions().get(1));
    secondStringKey.internalInit(descriptor.getExtensions().get(2));
    DescriptorProtos.getDescriptor();
  }

  /**
   * The descriptor is set during class initialization, so it is ready by the time this returns.
   */
  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
}
