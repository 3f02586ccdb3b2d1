/*
 * Runnable that carries an int and a target, and when run branches on kind. It feeds the int to an
 * IntConsumer, maps a focus-change code onto calls on a focus manager and its player, or reads a
 * track entry and reports event 1033 to the host's collector.
 */
package app.device;

import i4.b0_2;
import i4.g0_2;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public DispatchTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * This constructor always sets kind 2, which run handles in its default branch.
     */
    public DispatchTask(g0_2 target, int value, boolean flag) {
        this.kind = 2;
        this.target = target;
        this.value = value;
    }

    // kind 0: deliver a result, kind 1: handle an audio focus change, otherwise: report an analytics event
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((java.util.function.IntConsumer) this.target).accept(this.value);
                break;
            case 1:
                i4.c_2 focusListener = (i4.c_2) this.target;
                i4.d_2 focusManager = focusListener.b;
                i4.y_2 playerListener = focusManager.c;
                int focusChange = this.value;
                // Codes map as follows: -3 calls only b(4); -2 calls e0(0, 1, ...) then b(3); -1
                // calls e0(-1, 2, ...), then a() and b(1); 1 calls b(2) then e0(1, 1, ...); any
                // other code is only logged. The player calls are skipped when playerListener is
                // null.
                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange != -1) {
                        if (focusChange != 1) {
                            b0.a_2.o(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        } else {
                            focusManager.b(2);
                            if (playerListener != null) {
                                b0_2 player = playerListener.j;
                                player.e0(1, 1, player.H());
                            }
                            break;
                        }
                    } else {
                        if (playerListener != null) {
                            b0_2 player = playerListener.j;
                            player.e0(-1, 2, player.H());
                        }
                        focusManager.a();
                        focusManager.b(1);
                        break;
                    }
                    break;
                } else {
                    if (focusChange != -2) {
                        focusManager.b(4);
                        break;
                    }
                    if (playerListener != null) {
                        b0_2 player = playerListener.j;
                        player.e0(0, 1, player.H());
                    }
                    focusManager.b(3);
                }
                break;
            default:
                g0_2 playbackHost = (g0_2) this.target;
                j4.f_2 analyticsCollector = playbackHost.F;
                // value must be a valid index into playbackHost.j, because that element is read
                // before the event is sent.
                int trackValue = playbackHost.j[this.value].k;
                analyticsCollector.L(analyticsCollector.K(), 1033, new j4.b_2(12));
                break;
        }
    }
}
