/*
 * Describes a function-type interface of a given arity to the type system. The constructor builds
 * the type parameters once, and the getters report fixed answers: an abstract public interface
 * with no source, constructors, annotations, companion or static members. The class name comes
 * from the kind via classNameFor(arity). The type constructor and the default type both receive
 * this descriptor while it is being constructed. Member scope queries are answered with the
 * default type, whatever refiner is passed in.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionClassDescriptor extends AbstractClassDescriptor {
    public static final ClassId FUNCTION_CLASS_ID = new ClassId(StandardNames.BUILT_INS_PACKAGE, Name.identifier("Function"));
    public static final ClassId K_FUNCTION_CLASS_ID = new ClassId(StandardNames.K_FUNCTION_PACKAGE, Name.identifier("KFunction"));
    public final int arity;
    public final DefaultType defaultType;
    /**
     * Holds type parameters P1..Pn followed by R, so its size is arity + 1 for any non-negative
     * arity.
     */
    public final List declaredParameters;
    public final FunctionTypeKind functionTypeKind;
    public final PackageFragmentDescriptor containingDeclaration;
    public final StorageManager storageManager;
    public final FunctionTypeConstructor typeConstructor;

    public FunctionClassDescriptor(StorageManager storageManager, BuiltInPackageFragment containingDeclaration, FunctionTypeKind functionTypeKind, int arity) {
        super(storageManager, functionTypeKind.classNameFor(arity));
        // Fails fast on a null containing declaration before any field of this class is set.
        Intrinsics.checkNotNullParameter(containingDeclaration, "containingDeclaration");
        this.storageManager = storageManager;
        this.containingDeclaration = containingDeclaration;
        this.functionTypeKind = functionTypeKind;
        this.arity = arity;
        this.typeConstructor = new FunctionTypeConstructor(this);
        this.defaultType = new DefaultType(storageManager, this);
        // Each parameter's index is the list size at the moment it is added, so indexes run
        // 0..arity in declaration order; arity 2 gives P1 at 0, P2 at 1 and R at 2.
        ArrayList arrayList = new ArrayList();
        // With arity 0 the range 1..0 is empty, the loop adds nothing, and the list ends up
        // holding only R.
        IntProgression range = new IntRange(1, arity, 1);
        ArrayList arrayList2 = new ArrayList(ArraysKt.collectionSizeOrDefault(range, 10));
        Iterator iterator = range.iterator();
        // One contravariant type parameter P1..Pn per function argument.
        while (true) {
            IntProgressionIterator progressionIterator = (IntProgressionIterator) iterator;
            if (!progressionIterator.hasNext) {
                break;
            }
            // Parameter names are numbered from 1, while their indexes start at 0.
            Name identifier = Name.identifier("P" + progressionIterator.nextInt());
            int size = arrayList.size();
            arrayList.add(TypeParameterDescriptorImpl.createWithDefaults(this, Variance.IN_VARIANCE, identifier, size, this.storageManager));
            arrayList2.add(Unit.INSTANCE);
        }
        Name returnName = Name.identifier("R");
        int size = arrayList.size();
        // The return type parameter is added last and is covariant, so it always sits at index
        // arity, after every argument parameter.
        arrayList.add(TypeParameterDescriptorImpl.createWithDefaults(this, Variance.OUT_VARIANCE, returnName, size, this.storageManager));
        // getDeclaredTypeParameters returns this same list on every call, so it is built only
        // once, here.
        this.declaredParameters = ListOps.toReadOnly(arrayList);
        FunctionTypeKind functionTypeKind3 = this.functionTypeKind;
        if (functionTypeKind3.equals(FunctionClassKind.INSTANCE) || functionTypeKind3.equals(SuspendFunctionKind.INSTANCE) || functionTypeKind3.equals(KFunctionKind.INSTANCE)) {
            return;
        }
        // The result of this comparison is not used.
        functionTypeKind3.equals(KSuspendFunctionKind.INSTANCE);
    }

    @Override
    public MemberScope getStaticScope() {
        return StaticScopes.EMPTY;
    }

    @Override
    public SourceElement getSource() {
        return SourceElement.NO_SOURCE;
    }

    @Override
    public ClassDescriptor getCompanionObjectDescriptor() {
        return null;
    }

    @Override
    public Collection getConstructors() {
        return EmptyList.INSTANCE;
    }

    @Override
    public Annotations getAnnotations() {
        return EmptyAnnotations.INSTANCE;
    }

    @Override
    public ClassKind getKind() {
        return ClassKind.INTERFACE;
    }

    @Override
    public DeclarationDescriptor getContainingDeclaration() {
        return this.containingDeclaration;
    }

    @Override
    public MemberScope getMemberScope(KotlinTypeRefiner kotlinTypeRefiner) {
        // The refiner is ignored, and the same default type object is returned for every call.
        return this.defaultType;
    }

    @Override
    public TypeConstructor getTypeConstructor() {
        return this.typeConstructor;
    }

    @Override
    public Modality getModality() {
        return Modality.ABSTRACT;
    }

    @Override
    public DescriptorVisibility getVisibility() {
        DescriptorVisibility descriptorVisibility = DescriptorVisibilities.PUBLIC;
        // Guards the shared constant against null before returning it.
        Intrinsics.checkNotNullExpressionValue(descriptorVisibility, "DescriptorVisibilities.PUBLIC");
        return descriptorVisibility;
    }

    @Override
    public InlineClassRepresentation getInlineClassRepresentation() {
        return null;
    }

    @Override
    public List getDeclaredTypeParameters() {
        return this.declaredParameters;
    }

    @Override
    public boolean isActual() {
        return false;
    }

    @Override
    public boolean isCompanionObject() {
        return false;
    }

    @Override
    public boolean isData() {
        return false;
    }

    @Override
    public boolean isExpect() {
        return false;
    }

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public boolean isFun() {
        return false;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public boolean isNamedObject() {
        return false;
    }

    @Override
    public boolean isValue() {
        return false;
    }

    @Override
    public String toString() {
        // The descriptor prints as its bare class name, the one classNameFor produced for this
        // kind and arity.
        String asString = getName().asString();
        Intrinsics.checkNotNullExpressionValue(asString, "name.asString()");
        return asString;
    }
}
