package com.zoho.livechat.android.parser;

import android.text.SpannableStringBuilder;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the text smileys that visitors and operators type into emoji.
 */
public final class SmileyParser {
    private static final SmileyParser instance = new SmileyParser();
    /**
     * Kept in insertion order, so the smileys are always replaced in the same order.
     */
    private final Map<String, String> smileys = new LinkedHashMap<>();

    private SmileyParser() {
        smileys.put(":-)", "\uD83D\uDE42");
        smileys.put(":)", "\uD83D\uDE42");
        smileys.put(":-(", "\uD83D\uDE41");
        smileys.put(":(", "\uD83D\uDE41");
        smileys.put(":-D", "\uD83D\uDE03");
        smileys.put(":D", "\uD83D\uDE03");
        smileys.put(";-)", "\uD83D\uDE09");
        smileys.put(";)", "\uD83D\uDE09");
    }

    public static SmileyParser getInstance() {
        return instance;
    }

    public CharSequence addSmileySpans(CharSequence text) {
        return addSmileySpans(text, null, true);
    }

    /** A sender's name, with its smileys turned into emoji when it holds any. */
    public CharSequence addSmileySpans(Message.DisplayName name) {
        if (name == null) {
            return null;
        }
        return name.getContainsEmoji() ? addSmileySpans(name.getDisplayName()) : name.getDisplayName();
    }

    /**
     * The text with each smiley replaced by its emoji; null stays null. The other arguments are
     * the callers' view and whether to replace, which this parser doesn't need.
     */
    public CharSequence addSmileySpans(CharSequence text, Object view, boolean replace) {
        if (text == null) {
            return null;
        }
        // The builder keeps any spans that the input text had.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Map.Entry<String, String> smiley : smileys.entrySet()) {
            // Each search resumes after the emoji just inserted (two chars here, a surrogate
            // pair), so that emoji is never rescanned. For "a:):)", the ":)" at 1 becomes two
            // chars and the next search starts at 3, where it finds the second ":)".
            for (int at = builder.toString().indexOf(smiley.getKey()); at >= 0;
                 at = builder.toString().indexOf(smiley.getKey(), at + smiley.getValue().length())) {
                builder.replace(at, at + smiley.getKey().length(), smiley.getValue());
            }
        }
        return builder;
    }
}
