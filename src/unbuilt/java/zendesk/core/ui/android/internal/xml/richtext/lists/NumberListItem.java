/*
 * Zero-width marker that Ol places where a numbered item begins.
 */
package zendesk.core.ui.android.internal.xml.richtext.lists;

public final class NumberListItem implements Mark {
    /**
     * The number shown as this item's label.
     */
    public final int number;

    public NumberListItem(int number) {
        this.number = number;
    }
}
