/*
 * Empty zero-width marker that Ul places where a bullet item begins.
 */
package zendesk.core.ui.android.internal.xml.richtext.lists;

public final class BulletListItem implements Mark {
}
