package app.resource

import d1.f_2
import e1.j0_2
import e1.j_2
import app.channel.ui.p_2

// Closes the platform path backing the given path; size and layout direction are ignored.
internal val ResourceCloser: (j0_2, f_2, p_2) -> Unit = { path, _, _ ->
    (path as j_2).a.close()
}
