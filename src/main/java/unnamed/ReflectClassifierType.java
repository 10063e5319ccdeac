/*
 * Wraps a reflected Java type that must be a class, a type variable or a parameterized type, and
 * fixes its classifier at construction. Its type arguments are wrapped on request, each by a
 * wrapper matching its kind.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;

public final class ReflectClassifierType extends ReflectType {
  public final Type javaType;
  public final TypeClassifier classifier;

  public ReflectClassifierType(Type javaType) {
    super();
    this.javaType = javaType;

    TypeClassifier result = null;
    // A parameterized type is classified by its raw class, and any other kind of type, such as a
    // wildcard or generic array, fails construction.
    if (this.javaType instanceof Class) {
      result = new ClassClassifier((Class) this.javaType);
    } else if (this.javaType instanceof TypeVariable) {
      result = new TypeVariableClassifier((TypeVariable) this.javaType);
    } else if (this.javaType instanceof ParameterizedType) {
      Type rawType = ((ParameterizedType) this.javaType).getRawType();
      result = new ClassClassifier((Class) rawType);
    } else {
      Failures.fail("Not a classifier type (", this.javaType.getClass(), "): ", this.javaType);
      throw null;
    }

    this.classifier = result;
  }

  @Override
  public final ResolvedTypeArg lookupSubstitution(ReflectionContext context) {
    return null;
  }

  @Override
  public final Type getJavaType() {
    return this.javaType;
  }

  public final ArrayList<ReflectType> getArguments() {
    Iterable<Type> typeArguments = (Iterable<Type>) TypeUtils.argumentsOf(this.javaType);
    // Sizes the list from the argument collection, falling back to 10 when its size is unknown.
    ArrayList<ReflectType> arguments = new ArrayList<>(CollectionSizes.sizeOrDefault(typeArguments, 10));

    for(Type t: typeArguments) {
      ReflectType argument;
      // Primitive classes become PrimitiveType, and generic arrays and array classes become
      // GenericArrayTypeWrapper. Wildcards get their own wrapper, and every other argument is
      // wrapped recursively in this class.
      if (t instanceof Class && ((Class<?>)t).isPrimitive()) {
        argument = new PrimitiveType((Class<?>)t);
      } else if (!(t instanceof GenericArrayType) && ((!(t instanceof Class)) || (!((Class<?>)t).isArray()))) {
        argument = t instanceof WildcardType?
          new WildcardTypeWrapper((WildcardType)t):
          new ReflectClassifierType(t);
      } else {
        argument = new GenericArrayTypeWrapper(t);
      }

      arguments.add(argument);
    }

    return arguments;
  }

  @Override
  public final Collection getAnnotations() {
    return EmptyCollections.INSTANCE;
  }

  /**
   * True only for a plain Class that declares type parameters, so a ParameterizedType such as
   * List<String> returns false here.
   */
  public final boolean isParameterized() {
    Type type = this.javaType;

    boolean result;
    if (type instanceof Class) {
      TypeVariable[] typeParameters = ((Class)type).getTypeParameters();
      boolean empty = typeParameters.length == 0;
      if (!empty) {
        result = true;
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }
}
