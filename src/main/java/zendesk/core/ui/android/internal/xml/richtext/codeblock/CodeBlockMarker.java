/*
 * A stateless final class whose shared INSTANCE serves as a marker.
 */
package zendesk.core.ui.android.internal.xml.richtext.codeblock;

public final class CodeBlockMarker {
    public static final CodeBlockMarker INSTANCE = new CodeBlockMarker();
}
