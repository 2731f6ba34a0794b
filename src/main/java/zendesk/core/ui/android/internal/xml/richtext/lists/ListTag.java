/*
 * Contract for list kinds that mark where an item opens, then style it on close at a given depth.
 */
package zendesk.core.ui.android.internal.xml.richtext.lists;

import android.text.Editable;

public interface ListTag {
    void closeItem(Editable text, int indentation);

    void openItem(Editable text);
}
