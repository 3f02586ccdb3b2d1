/*
 * Declares eight operations over route message types; implementations supply all state and
 * behaviour.
 */
package g9;

import app.route.t_2;
import app.route.u_2;
import app.route.v_2;

import f9.k;

import o9.f0_2;

public interface e_2 {

	long a(v_2 message);

	f0_2 b(v_2 message);

	void c();

	void cancel();

	void d();

	void e(t_2 message);

	u_2 f(boolean flag);

	k g();
}
