/*
 * Thirty shared no-argument providers, one per kind from 0 to 29, whose invoke switches on kind
 * and returns a result built from a fixed class. Kinds 0–4, 12–16, 18, 20–22 and 24–29 call zp8.e,
 * and kinds 6–11, 19 and 23 call zp8.c. Kind 5 instead loads an aw0 implementation through
 * ServiceLoader, and kind 17 builds its result through Outlines.listTypeOf. Several kinds make the
 * same call, and nothing is stored in the object, so each invoke makes its call again.
 */
package unnamed;

import com.facebook.react.bridge.ReadableArray;

import expo.modules.camera.ExpoCameraView;
import expo.modules.camera.PictureRef;
import expo.modules.camera.SavePictureOptions;
import expo.modules.camera.records.BarcodeSettings;
import expo.modules.camera.records.BarcodeType;
import expo.modules.camera.records.DocumentScannerOptions;

import java.util.List;
import java.util.ServiceLoader;

public final class TypeProvider implements qa4 {

    /**
     * Kinds 0 and 4 both return zp8.e(float.class).
     */
    public final static TypeProvider CLASS_FLOAT = new TypeProvider(0);

    /**
     * Kind 1 returns zp8.e(int.class), the primitive int class.
     */
    public final static TypeProvider CLASS_INT = new TypeProvider(1);

    /**
     * Kinds 2, 3 and 12 to 15 all return zp8.e(d28.class).
     */
    public final static TypeProvider CLASS_DOCUMENT_SCANNER_TYPE = new TypeProvider(2);

    public final static TypeProvider CLASS_BUILT_INS_LOADER_TYPE = new TypeProvider(3);

    public final static TypeProvider CLASS_PRIMITIVE_FLOAT = new TypeProvider(4);

    /**
     * Kind 5 is the only one that looks up an implementation at run time rather than passing a
     * class to zp8.
     */
    public final static TypeProvider BUILT_INS_LOADER_SERVICE = new TypeProvider(5);

    /**
     * Kinds 6 and 7 both return zp8.c(Integer.class); kinds 8 and 10 both return
     * zp8.c(Float.class).
     */
    public final static TypeProvider CLASS_BOXED_INT = new TypeProvider(6);

    public final static TypeProvider CLASS_INTEGER = new TypeProvider(7);

    public final static TypeProvider CLASS_BOXED_FLOAT = new TypeProvider(8);

    public final static TypeProvider CLASS_STRING = new TypeProvider(9);

    public final static TypeProvider CLASS_FLOAT_OBJECT = new TypeProvider(10);

    public final static TypeProvider CLASS_READABLE_ARRAY = new TypeProvider(11);

    public final static TypeProvider CLASS_MARKER_1 = new TypeProvider(12);

    public final static TypeProvider CLASS_MARKER_2 = new TypeProvider(13);

    public final static TypeProvider CLASS_MARKER_3 = new TypeProvider(14);

    public final static TypeProvider CLASS_MARKER_4 = new TypeProvider(15);

    /**
     * Kind 16 returns zp8.e(String.class), while kind 9 passes the same class to zp8.c.
     */
    public final static TypeProvider CLASS_PRIMITIVE_STRING = new TypeProvider(16);

    /**
     * Kind 17 skips zp8 and passes BarcodeType and List to Outlines.listTypeOf.
     */
    public final static TypeProvider BARCODE_TYPE_LIST = new TypeProvider(17);

    public final static TypeProvider CLASS_BARCODE_SETTINGS = new TypeProvider(18);

    public final static TypeProvider CLASS_DOCUMENT_SCANNER_OPTIONS = new TypeProvider(19);

    /**
     * Kinds 20 and 22 both return zp8.e(PictureRef.class).
     */
    public final static TypeProvider CLASS_PICTURE_REF = new TypeProvider(20);

    /**
     * Kinds 21 and 24 to 29 all return zp8.e(ExpoCameraView.class).
     */
    public final static TypeProvider CLASS_CAMERA_VIEW = new TypeProvider(21);

    public final static TypeProvider CLASS_PICTURE_REF_2 = new TypeProvider(22);

    public final static TypeProvider CLASS_SAVE_PICTURE_OPTIONS = new TypeProvider(23);

    public final static TypeProvider CLASS_CAMERA_VIEW_2 = new TypeProvider(24);

    public final static TypeProvider CLASS_CAMERA_VIEW_3 = new TypeProvider(25);

    public final static TypeProvider CLASS_CAMERA_VIEW_4 = new TypeProvider(26);

    public final static TypeProvider CLASS_CAMERA_VIEW_5 = new TypeProvider(27);

    public final static TypeProvider CLASS_CAMERA_VIEW_6 = new TypeProvider(28);

    public final static TypeProvider CLASS_CAMERA_VIEW_7 = new TypeProvider(29);

    /**
     * Chooses the invoke branch. The public constructor accepts any int, and every value outside 0
     * to 28 falls to the default branch.
     */
    public final int kind;

    public TypeProvider(int i) {
        this.kind = i;
    }

    // Returns the type descriptor for this variant.
    @Override
    public final Object invoke() {
        int kind = this.kind;

        switch(kind) {
            case 0: {
                Object a = zp8.e(float.class);

                return a;
            }

            case 1: {
                Object b = zp8.e(int.class);

                return b;
            }

            case 2: {
                Object c = zp8.e(d28.class);

                return c;
            }


            case 3: {
                Object c_ = zp8.e(d28.class);

                return c_;
            }

            case 4: {
                Object d = zp8.e(float.class);

                return d;
            }

            case 5: {
                zv0 companion = zv0.a;
                // The loader is built with aw0's own class loader and passed to bp1.I, whose
                // result is cast to aw0.
                ServiceLoader loader = ServiceLoader.load(aw0.class, aw0.class.getClassLoader());
                aw0 builtInsLoader = (aw0) bp1.I(loader);
                // A null result calls Failures.fail with a message about stripped
                // META-INF/services entries or a security manager; if that call returns, null is
                // returned.
                if (builtInsLoader == null) {
                    Failures.fail("No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager");
                    builtInsLoader = null;
                }
                return builtInsLoader;
            }

            case 6: {
                Object b = zp8.c(Integer.class);

                return b;
            }

            case 7: {
                Object c = zp8.c(Integer.class);

                return c;
            }

            case 8: {
                Object d = zp8.c(Float.class);

                return d;
            }

            case 9: {
                Object e = zp8.c(String.class);

                return e;
            }

            case 10: {
                Object f = zp8.c(Float.class);

                return f;
            }

            case 11: {
                Object g = zp8.c(ReadableArray.class);

                return g;
            }

            case 12: {
                Object h = zp8.e(d28.class);

                return h;
            }

            case 13: {
                Object h_ = zp8.e(d28.class);

                return h_;
            }

            case 14: {
                Object h__ = zp8.e(d28.class);

                return h__;
            }

            case 15: {
                Object h___ = zp8.e(d28.class);

                return h___;
            }

            case 16: {
                Object h____ = zp8.e(String.class);

                return h____;
            }

            case 17: {
                em5 companion = em5.c;
                return Outlines.listTypeOf(BarcodeType.class, List.class);
            }

            case 18: {
                Object h______ = zp8.e(BarcodeSettings.class);

                return h______;
            }

            case 19: {
                Object h_______ = zp8.c(DocumentScannerOptions.class);

                return h_______;
            }

            case 20: {
                Object i = zp8.e(PictureRef.class);

                return i;
            }

            case 21: {
                Object j = zp8.e(ExpoCameraView.class);

                return j;
            }

            case 22: {
                Object j_ = zp8.e(PictureRef.class);

                return j_;
            }

            case 23: {
                Object k = zp8.c(SavePictureOptions.class);

                return k;
            }

            case 24: {
                Object k_ = zp8.e(ExpoCameraView.class);

                return k_;
            }

            case 25: {
                Object k__ = zp8.e(ExpoCameraView.class);

                return k__;
            }

            case 26: {
                Object k___ = zp8.e(ExpoCameraView.class);

                return k___;
            }

            case 27: {
                Object k____ = zp8.e(ExpoCameraView.class);

                return k____;
            }


            case 28: {
                Object k_____ = zp8.e(ExpoCameraView.class);

                return k_____;
            }

            // Reached by kind 29 and by any other kind not listed above, including negative
            // values.
            default: {
                Object k______ = zp8.e(ExpoCameraView.class);

                return k______;
            }
        }
    }
}
