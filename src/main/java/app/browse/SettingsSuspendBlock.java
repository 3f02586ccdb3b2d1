/*
 * When run, this suspend-style block calls b() on the held c1.o_2 repository and returns x7.m_2.a.
 * h first builds a fresh copy through l with the given continuation, then drives that copy through
 * o. The variant number is copied into each new instance, and every variant performs identical
 * steps.
 */
package app.browse;

public final class SettingsSuspendBlock extends d8.j_2 implements j8.e_2 {
    public final int variant;
    public final c1.o_2 repository;

    public SettingsSuspendBlock(c1.o_2 repository, b8.c_2 completion, int variant) {
        // h takes two arguments, matching the 2 handed to the d8.j_2 superclass together with the
        // completion.
        super(2, completion);
        this.variant = variant;
        this.repository = repository;
    }

    @Override
    public final Object h(Object obj, Object continuation) {
        s8.z_2 coroutineScope = (s8.z_2)obj;
        // The scope argument is not kept. The new instance gets only the continuation and shares
        // this instance's repository.
        SettingsSuspendBlock suspendBlock = (SettingsSuspendBlock)this.l((b8.c_2)continuation, coroutineScope);
        x7.m_2 unit = x7.m_2.a;
        suspendBlock.o(unit);
        return unit;
    }

    @Override
    public final b8.c_2 l(b8.c_2 continuation, Object obj) {
        // Each case rebuilds with its own variant, so a copy of variant 3 stays 3, while any value
        // above 4 becomes 5.
        switch (this.variant) {
            case 0:
                return new SettingsSuspendBlock(this.repository, continuation, 0);
            case 1:
                return new SettingsSuspendBlock(this.repository, continuation, 1);
            case 2:
                return new SettingsSuspendBlock(this.repository, continuation, 2);
            case 3:
                return new SettingsSuspendBlock(this.repository, continuation, 3);
            case 4:
                return new SettingsSuspendBlock(this.repository, continuation, 4);
            default:
                return new SettingsSuspendBlock(this.repository, continuation, 5);
        }
    }

    @Override
    public final Object o(Object obj) {
        switch (this.variant) {
            case 0:
                // In every case r1.c_2.z runs on the incoming object before the repository call.
                r1.c_2.z(obj);
                this.repository.b();
                return x7.m_2.a;
            case 1:
                r1.c_2.z(obj);
                this.repository.b();
                return x7.m_2.a;
            case 2:
                r1.c_2.z(obj);
                this.repository.b();
                return x7.m_2.a;
            case 3:
                r1.c_2.z(obj);
                this.repository.b();
                return x7.m_2.a;
            case 4:
                r1.c_2.z(obj);
                this.repository.b();
                return x7.m_2.a;
            default:
                r1.c_2.z(obj);
                this.repository.b();
                return x7.m_2.a;
        }
    }
}
