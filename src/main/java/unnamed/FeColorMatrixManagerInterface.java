/*
 * Declares the prop setters for a color-matrix filter view: height, width, x and y take a Dynamic,
 * in1, result and type take a String, and values takes a ReadableArray.
 */
package unnamed;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;

public interface FeColorMatrixManagerInterface extends mib {
    void setHeight(View view, Dynamic value);

    void setIn1(View view, String value);

    void setResult(View view, String value);

    void setType(View view, String value);

    void setValues(View view, ReadableArray value);

    void setWidth(View view, Dynamic value);

    void setX(View view, Dynamic value);

    void setY(View view, Dynamic value);
}
