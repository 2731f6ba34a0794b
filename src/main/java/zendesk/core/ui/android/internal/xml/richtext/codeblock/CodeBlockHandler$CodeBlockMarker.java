package zendesk.core.ui.android.internal.xml.richtext.codeblock;

/**
 * Stateless singleton marker for code blocks.
 */
public final class CodeBlockHandler$CodeBlockMarker {
    public static final CodeBlockHandler$CodeBlockMarker INSTANCE = new CodeBlockHandler$CodeBlockMarker();
}
