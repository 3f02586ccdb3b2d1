/*
 * Pairs an r0_2 group with a row index and label.
 */
package app.vod

import z3.r0_2

data class OptionItem(val group: r0_2, val index: Int, val label: String) {
    override fun toString(): String = "Opt(group=$group, index=$index, label=$label)"
}
