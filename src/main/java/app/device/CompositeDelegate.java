/*
 * Forwards each event to every wrapped delegate in array order; an exception from one delegate
 * stops delivery to the later ones.
 */
package app.device;

public final class CompositeDelegate implements l2.i_2 {
    public final l2.i_2[] delegates;

    public CompositeDelegate(l2.i_2[] delegates) {
        this.delegates = delegates;
    }

    @Override
    public final void a(h6.e_2 event) {
        for (l2.i_2 delegate : this.delegates) {
            delegate.a(event);
        }
    }
}
