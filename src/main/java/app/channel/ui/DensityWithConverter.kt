/*
 * Holds a density, a font scale and an s2.a_2 converter behind r2.d_2, with equality based on the
 * values of all three fields.
 */
package app.channel.ui

class DensityWithConverter(
    @JvmField val density: Float,
    @JvmField val fontScale: Float,
    @JvmField val converter: s2.a_2
) : r2.d_2 {

    override fun E(value: Long): Float {
        // v packs its result with the unit 4294967296L, the same one this check requires, so
        // values produced by v convert back without throwing.
        if (!r2.s_2.a(r2.r_2.b(value), 4294967296L)) {
            throw IllegalStateException("Only Sp can convert to Px")
        }
        return converter.b(r2.r_2.c(value))
    }

    override fun b(): Float {
        return density
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DensityWithConverter) {
            return false
        }
        // compareTo treats NaN as equal to NaN and keeps 0.0f and -0.0f unequal, which matches
        // Float.hashCode.
        if (density.compareTo(other.density) != 0) {
            return false
        }
        if (fontScale.compareTo(other.fontScale) != 0) {
            return false
        }
        if (converter != other.converter) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val result = density.hashCode() * 31
        val combined = s.a_2.a(fontScale, result, 31)
        return converter.hashCode() + combined
    }

    override fun o(): Float {
        return fontScale
    }

    override fun toString(): String {
        return "DensityWithConverter(density=$density, fontScale=$fontScale, converter=$converter)"
    }

    override fun v(value: Float): Long {
        return r2.c_2.v(4294967296L, converter.a(value))
    }
}
