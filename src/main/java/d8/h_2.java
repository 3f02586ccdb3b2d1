/*
 * Requires a non-null completion's g() to equal b8.i_2.j, throwing IllegalArgumentException
 * otherwise, and always reports b8.i_2.j from its own g().
 */
package d8;

public abstract class h_2 extends a_2 {
    public h_2(b8.c_2 completion) {
        super(completion);
        if (completion != null && completion.g() != b8.i_2.j) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public final b8.h_2 g() {
        return b8.i_2.j;
    }
}
