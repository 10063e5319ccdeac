/*
 * Setter contract for a view manager delegate. Width, height, x and y arrive as bridge Dynamic
 * values, nodes arrive as a ReadableArray, and the result arrives as a string.
 */
package unnamed;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;

public interface ViewPropertySetter extends ViewManagerDelegate {
    void setHeight(View view, Dynamic dynamic);

    void setNodes(View view, ReadableArray readableArray);

    void setResult(View view, String str);

    void setWidth(View view, Dynamic dynamic);

    void setX(View view, Dynamic dynamic);

    void setY(View view, Dynamic dynamic);
}
