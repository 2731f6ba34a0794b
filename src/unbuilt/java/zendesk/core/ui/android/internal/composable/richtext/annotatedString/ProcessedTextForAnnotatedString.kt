package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import kotlinx.collections.immutable.ImmutableList

/**
 * takeWhile stops at the first mapping past the position, so mappings must be sorted by
 * originalPosition. Example: offsets +2 at 3 and -1 at 10 map position 12 to 13.
 */
internal data class ProcessedTextForAnnotatedString(
    val text: String,
    val positionMappings: ImmutableList<PositionMappingForAnnotatedString>
) {
    // Shifts the position by the offsets of all mappings at or before it.
    fun mapPosition(originalPosition: Int): Int =
        originalPosition + positionMappings
            .takeWhile { it.originalPosition <= originalPosition }
            .sumOf { it.offsetChange }
}
