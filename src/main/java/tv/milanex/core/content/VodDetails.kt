package tv.milanex.core.content

/** Результат загрузки «Подробнее». [episodes] — полный список серий (только для сериалов). */
data class VodDetails(
    val plot: String?,
    val year: String?,
    val genre: String?,
    val duration: String?,
    val episodes: List<Episode>,
    // расширенные поля «экрана описания» (все опциональные — для Xtream заполняются «как есть»):
    val backdrop: String? = null,
    val cast: List<CastMember> = emptyList(),
    /** cast as the provider writes it, kept when no cast list was found. */
    val castText: String? = null,
    val director: String? = null,
    val trailer: String? = null,
    val country: String? = null,
    val age: String? = null,
    val rating: String? = null,
    val released: String? = null,
    val tmdbId: String? = null,
    val people: List<String> = emptyList(),
    /** «подзаголовок» (tagline) из источника, если отдаёт. */
    val tagline: String? = null,
)
