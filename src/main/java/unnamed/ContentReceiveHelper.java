/*
 * Pastes the items of a received clip into a TextView's editable text, returns null once it has
 * handled them, and hands back the payload unchanged when its source is 2. The first non-null item
 * replaces the current selection, and each later item is added after a newline at the selection
 * end.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class ContentReceiveHelper {
    public static ContentPayload onReceiveContent(View view, ContentPayload payload) {
        // Level 3 is Log.DEBUG, so the payload is only formatted when debug logging is on for this
        // tag.
        if (Log.isLoggable("ReceiveContent", 3)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        PayloadImpl impl = payload.impl;
        if (impl.getSource() == 2) {
            return payload;
        }
        ClipData clip = impl.getClip();
        int flags = impl.getFlags();
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean inserted = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item itemAt = clip.getItemAt(i);
            CharSequence text;
            // With flag bit 1 set, styling is dropped by turning any Spanned text into a plain
            // String.
            if ((flags & 1) != 0) {
                text = itemAt.coerceToText(context);
                if (text instanceof Spanned) {
                    text = text.toString();
                }
            } else {
                text = itemAt.coerceToStyledText(context);
            }
            if (text != null) {
                if (!inserted) {
                    int selectionStart = Selection.getSelectionStart(editable);
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    // Clamping covers a missing selection, where both ends are -1, so the text
                    // goes in at offset 0. A reversed selection with start 7 and end 3 still
                    // replaces offsets 3 to 7.
                    int max = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int max2 = Math.max(0, Math.max(selectionStart, selectionEnd));
                    Selection.setSelection(editable, max2);
                    editable.replace(max, max2, text);
                    inserted = true;
                } else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                }
            }
        }
        return null;
    }
}
