/*
 * Wraps a JSON object whose brands array decodes into a list of BrandDto.
 */
package zendesk.guidekit.android.internal.rest.model

import kotlinx.serialization.Serializable

@Serializable
internal data class BrandsDto(
    val brands: List<BrandDto>,
)
