/*
 * Node that registers itself with a shared text input service in q0 and passes itself back through
 * k in r0, while p records the latest layout coordinates in a holder created with null.
 */
package app.device;

import f0.u0_2;

import j0.h0_2;

import l0.g1_2;
import l0.t0_2;

import w1.v0_2;

public final class AndroidTextInputModifier extends x0.n_2 implements w1.h_2, w1.m_2, w1.i_2 {
    public final g1_2 layoutCoordinates;
    public h0_2 state;
    public u0_2 platformSession;
    public h0.d_2 inputNode;

    @Override
    public final void q0() {
        h0.d_2 textInputService = this.inputNode;
        // q0 throws when the service's a slot is already filled, so it must not run twice unless
        // the slot is emptied in between.
        if (textInputService.a != null) {
            throw new IllegalStateException("Expected textInputModifierNode to be null");
        }
        textInputService.a = this;
    }

    @Override
    public final void r0() {
        this.inputNode.k(this);
    }

    @Override
    public final void p(v0_2 layoutCoordinates) {
        this.layoutCoordinates.setValue(layoutCoordinates);
    }

    public AndroidTextInputModifier(h0.d_2 textInputService, u0_2 inputSession, h0_2 catalogState) {
        this.inputNode = textInputService;
        this.platformSession = inputSession;
        this.state = catalogState;
        this.layoutCoordinates = l0.d_2.L(null, t0_2.o);
    }
}
