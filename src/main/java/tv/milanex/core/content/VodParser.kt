/*
 * Turns Xtream JSON responses into VOD and series catalogs and into the details shown for a single
 * title. parseVodCatalog reads the categories JSON before the streams JSON, so that each stream
 * can be matched to a known category or sent to one shared fallback category. It then drops
 * categories that no item uses and removes items with duplicate ids. parseSeriesDetails and
 * parseMovieDetails each read one details response into VodDetails, and only the series one builds
 * episodes with playable URLs. categoryFor and isVodUrl are helpers for sorting channels into VOD
 * categories, and the object keeps no state beyond its constants.
 */
package tv.milanex.core.content

import org.json.JSONArray
import org.json.JSONObject

/**
 * Парсинг VOD и сериалов из ответов Xtream.
 */
object VodParser {
    /** Расширения файлов, которые считаем VOD, если URL не содержит /movie/. */
    val VIDEO_EXTENSIONS = listOf(".mp4", ".mkv", ".avi", ".mov", ".m4v", ".wmv")

    /** Выделяет название, сезон и серию из строки вида «Название S01E02». */
    val EPISODE_PATTERN = Regex("^(.*?)[\\s._-]*S(\\d{1,2})\\s*E(\\d{1,3})\\b.*$")

    /**
     * Категория VOD для канала: имя берётся из [categoryNames] по категории канала,
     * иначе [otherLabel]; недостающая категория добавляется в [categories].
     */
    fun categoryFor(
        categoryNames: Map<String, String>,
        otherLabel: String,
        type: ContentType,
        categories: LinkedHashMap<String, Category>,
        channel: Channel,
    ): String {
        // A channel with a missing or unmapped categoryId falls back to otherLabel.
        val name = categoryNames[channel.categoryId] ?: otherLabel
        // The id is built from the type and the display name, so different source categories with
        // the same name share one Category, e.g. "vod:VOD:Drama".
        val id = "vod:${type.name}:$name"
        if (categories[id] == null) {
            // position is the map size at insertion, so categories are numbered 0, 1, 2 in the
            // order they are first seen.
            categories[id] = Category(id, channel.sourceId, type, name, categories.size)
        }
        return id
    }

    /** Похож ли URL на VOD: путь /movie/ или видеорасширение (но не путь /series/). */
    fun isVodUrl(u: String): Boolean = when {
        u.contains("/movie/", ignoreCase = true) -> true
        VIDEO_EXTENSIONS.any { u.substringBefore('?').endsWith(it, ignoreCase = true) } ->
            !u.contains("/series/", ignoreCase = true)
        else -> false
    }

    /** Объекты JSON из массива; элементы, не являющиеся объектами, пропускаются. */
    fun JSONArray.toJsonObjects(): ArrayList<JSONObject> {
        val result = ArrayList<JSONObject>()
        for (i in 0 until length()) {
            // optJSONObject yields null for entries that are not objects, and these are skipped
            // instead of failing the whole parse.
            val obj = optJSONObject(i) ?: continue
            result.add(obj)
        }
        return result
    }

    /**
     * Каталог VOD или сериалов из JSON категорий и потоков Xtream.
     * Потоки без известной категории попадают в категорию [otherLabel].
     */
    fun parseVodCatalog(
        type: ContentType,
        categoriesJson: String,
        streamsJson: String,
        base: String,
        username: String,
        password: String,
        otherLabel: String,
    ): VodCatalog {
        // LinkedHashMap keeps categories in the order the source lists them, and that order
        // survives the filtering at the end.
        val catMap = LinkedHashMap<String, Category>()
        val items = ArrayList<VodItem>()

        // Категории
        JSONArray(categoriesJson).toJsonObjects().forEach { obj ->
            val catId = "x:${type.name}:${obj.optString("category_id")}"
            val name = obj.optString("category_name").trim()
            // A repeated category_id replaces the earlier entry but keeps its place in the map,
            // and its position becomes the current map size.
            catMap[catId] = Category(
                id = catId,
                sourceId = "main",
                type = type,
                name = name,
                providerOrder = catMap.size,
            )
        }

        // Элементы
        JSONArray(streamsJson).toJsonObjects().forEach { obj ->
            val catId = "x:${type.name}:${obj.optString("category_id")}"
            // Streams whose category_id was not in the categories JSON, or is missing and so reads
            // as empty, all go to one __other__ category, which is created on first use.
            val category = if (catId in catMap) catId else run {
                val otherId = "x:${type.name}:__other__"
                if (catMap[otherId] == null) {
                    // With position Int.MAX_VALUE, the fallback category sorts after every real
                    // category.
                    catMap[otherId] = Category(
                        id = otherId,
                        sourceId = "main",
                        type = type,
                        name = otherLabel,
                        providerOrder = Int.MAX_VALUE,
                    )
                }
                otherId
            }

            // Blank, "0" and "null" ratings all become null.
            val rating = obj.optString("rating")
                .takeIf { it.isNotBlank() && it != "0" && it != "null" }

            if (type == ContentType.VOD) {
                val vodId = obj.optString("stream_id")
                // Streams without a stream_id cannot get a URL and are skipped.
                if (vodId.isBlank()) return@forEach
                val ext = obj.optString("container_extension").ifBlank { "mp4" }
                val name = obj.optString("name").trim()
                val icon = obj.optString("stream_icon").takeIf { it.startsWith("http") }
                val vod = VodItem(
                    id = "x:v:$vodId",
                    type = type,
                    categoryId = category,
                    name = name,
                    poster = icon,
                    rating = rating,
                    year = null,
                    plot = null,
                    url = "$base/movie/$username/$password/$vodId.$ext",
                    providerOrder = items.size,
                    added = obj.optString("added").toLongOrNull() ?: 0L,
                )
                items.add(vod)
            } else {
                val seriesId = obj.optString("series_id")
                if (seriesId.isBlank()) return@forEach
                val name = obj.optString("name").trim()
                val icon = obj.optString("cover").takeIf { it.startsWith("http") }
                // A releaseDate of "2019-05-01" gives the year "2019".
                val year = obj.optString("releaseDate").take(4).takeIf { it.isNotBlank() }
                val plot = obj.optString("plot").takeIf { it.isNotBlank() && it != "null" }
                // Series carry no stream URL, because their episode URLs come from
                // parseSeriesDetails.
                val vod = VodItem(
                    id = "x:s:$seriesId",
                    type = type,
                    categoryId = category,
                    name = name,
                    poster = icon,
                    rating = rating,
                    year = year,
                    plot = plot,
                    url = null,
                    providerOrder = items.size,
                    added = obj.optString("last_modified").toLongOrNull() ?: 0L,
                )
                items.add(vod)
            }
        }

        // Оставляем только используемые категории
        val usedIds = items.map { it.categoryId }.toHashSet()
        // Categories with no items are dropped, and the rest keep their map order.
        val filtered = catMap.values.filter { it.id in usedIds }
        val result = ArrayList(filtered)
        val seenIds = HashSet<String>()
        // HashSet.add returns false for an id already seen, so the first item with a given id
        // wins, along with its category.
        val dedupedItems = items.filter { seenIds.add(it.id) }

        return VodCatalog(type, result, dedupedItems, emptyMap())
    }

    /**
     * Детали сериала Xtream.
     * Возвращает описание плюс полный плоский список серий [Episode].
     */
    fun parseSeriesDetails(
        json: String,
        base: String,
        username: String,
        password: String,
    ): VodDetails {
        val root = JSONObject(json)
        val info = root.optJSONObject("info")
        val result = ArrayList<Episode>()

        // Список эпизодов: объект {season_num: [...]}
        val episodesObj = root.optJSONObject("episodes")
        // The keys of episodes are season strings such as "1". The later sort sets the final
        // order, so the order of these keys does not matter.
        episodesObj?.keys()?.forEach { seasonStr ->
            val arr = episodesObj.optJSONArray(seasonStr) ?: return@forEach
            arr.toJsonObjects().forEach { obj ->
                val epId = obj.optString("id")
                val ext = obj.optString("container_extension").ifBlank { "mp4" }
                val epInfo = obj.optJSONObject("info")
                // If season is absent, it comes from the key, and a key that is not a number gives
                // 1. If episode_num is absent, the number is the count of episodes collected so
                // far across all seasons plus one. Episode URLs use the /series/ path.
                result += Episode(
                    id = "x:e:$epId",
                    season = obj.optInt("season", seasonStr.toIntOrNull() ?: 1),
                    number = obj.optInt("episode_num", result.size + 1),
                    title = obj.optString("title").trim(),
                    url = "$base/series/$username/$password/$epId.$ext",
                    image = epInfo?.optString("movie_image")
                        ?.takeIf { it.startsWith("http") },
                    plot = epInfo?.optString("plot")
                        ?.takeIf { it.isNotBlank() })
            }
        }

        // Уникальные серии, упорядоченные по сезону и номеру
        val seen = HashSet<String>()
        // Duplicate episode ids are removed before sorting by season and then by number.
        val uniqueResult = result.filter { seen.add(it.id) }
            .sortedWith(compareBy({ it.season }, { it.number }))

        val plot = info?.firstNonEmptyString("plot", "description")
        // The same releaseDate/releasedate keys give both year, cut to four characters, and the
        // full released value.
        val year = info?.firstNonEmptyString("releaseDate", "releasedate")?.take(4)
        val genre = info?.firstNonEmptyString("genre")
        val durationRaw = info?.firstNonEmptyString("episode_run_time")
        // A value made only of digits gets " min" added, so "45" becomes "45 min", while "45m" is
        // kept as it is.
        val duration =
            durationRaw?.let { if (it.all { ch -> ch.isDigit() }) "$it min" else it }

        // Without an info object every descriptive field is null, but the episodes are still
        // returned.
        return VodDetails(
            plot, year, genre, duration, uniqueResult,
            backdrop = info?.firstNonEmptyString("backdrop_path", "cover_big", "cover"),
            castText = info?.firstNonEmptyString("cast", "actors"),
            director = info?.firstNonEmptyString("director"),
            trailer = info?.firstNonEmptyString("youtube_trailer"),
            rating = info?.firstNonEmptyString("rating_5based", "rating"),
            released = info?.firstNonEmptyString("releaseDate", "releasedate"),
            tmdbId = info?.firstNonEmptyString("tmdb", "tmdb_id"),
        )
    }

    /** Детали VOD-фильма. Серий нет — [VodDetails.episodes] = []. */
    fun parseMovieDetails(json: String): VodDetails {
        // The movie info keys differ from the series ones, e.g. releasedate/release_date and
        // mpaa_rating. Malformed JSON makes the JSONObject constructor throw JSONException.
        val info = JSONObject(json).optJSONObject("info")
        return VodDetails(
            plot = info?.firstNonEmptyString("plot", "description"),
            year = info?.firstNonEmptyString("releasedate", "release_date")?.take(4),
            genre = info?.firstNonEmptyString("genre"),
            duration = info?.firstNonEmptyString("duration"),
            episodes = emptyList(),
            backdrop = info?.firstNonEmptyString("backdrop_path", "cover_big"),
            castText = info?.firstNonEmptyString("cast", "actors"),
            director = info?.firstNonEmptyString("director"),
            trailer = info?.firstNonEmptyString("youtube_trailer", "trailer"),
            country = info?.firstNonEmptyString("country"),
            age = info?.firstNonEmptyString("mpaa_rating", "age"),
            rating = info?.firstNonEmptyString("rating"),
            released = info?.firstNonEmptyString("releasedate", "release_date"),
            tmdbId = info?.firstNonEmptyString("tmdb_id", "tmdb"),
        )
    }
}
