/*
 * Builds the app's root navigation host inside a composition. It reads a context, creates a nav
 * controller through r2.l_2.z with a saver and a factory, registers two callbacks keyed on the
 * controller, picks a start route and hands a graph builder to j9.d_2.c. Each cached object
 * follows one pattern: read the slot with K(), rebuild only when a key checked by h or f changed
 * or the slot still holds the empty marker, then store it with f0. As a result, recompositions
 * reuse the same instances.
 */
package app.navigation;

import a0.d0_2;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.k0;

import app.browse.NavGraphLambda;
import app.settings.AppSettings;
import app.ui.ScreenLambda;
import app.vod.ResumeCoroutine;

import java.util.Arrays;

import k6.e0_2;
import k6.s0_2;

import l0.l2_2;
import l0.l_2;
import l0.o1_2;
import l0.p_2;
import l0.t0_2;

import l6.o_2;

import o6.a1_2;

import u0.n_2;

import x7.m_2;

public abstract class AppComposables {
	/**
	 * Four prebuilt contents, each wrapping a LiveScreenBuilder of kind 0 to 3 together with a
	 * fixed key number.
	 */
	public static final t0.a_2 contentA = new t0.a_2(-283385139, new LiveScreenBuilder(0), false);
	public static final t0.a_2 contentB = new t0.a_2(-47706964, new LiveScreenBuilder(1), false);
	public static final t0.a_2 contentC = new t0.a_2(423649386, new LiveScreenBuilder(2), false);
	public static final t0.a_2 contentD = new t0.a_2(-2011423308, new LiveScreenBuilder(3), false);

	public static final void Content(int changed, p_2 composer) {
		composer.X(-126758167);
		if( changed == 0 && composer.B() ) {
			composer.P();
		} else {
			// The navigator array is empty, so the controller is created with no extra inputs.
			s0_2[] navigators = new s0_2[0];
			l2_2 localContext = AndroidCompositionLocals_androidKt.b;
			Context context = (Context) composer.k(localContext);
			Object[] inputs = Arrays.copyOf(navigators, 0);
			d0_2 restore = new d0_2(24, context);
			a1_2 defaultSaver = n_2.a;
			a1_2 saver = new a1_2(o_2.k, 8, restore);
			boolean contextChanged = composer.h(context);
			Object navControllerFactory = composer.K();
			t0_2 empty = l_2.a;
			// The factory is rebuilt whenever the context changes, so a new context yields a new
			// controller factory.
			if( contextChanged || navControllerFactory == empty ) {
				navControllerFactory = new k0(18, context);
				composer.f0(navControllerFactory);
			}
			e0_2 navController = (e0_2) r2.l_2.z(inputs, saver, (j8.a_2) navControllerFactory, composer, 0, 4);
			Context effectContext = (Context) composer.k(localContext);
			boolean controllerChanged = composer.h(navController);
			Object disposableEffect = composer.K();
			if( controllerChanged || disposableEffect == empty ) {
				// NavRouteHandler kinds 0 and 1 are separate cached objects, and both are rebuilt
				// whenever the controller changes.
				disposableEffect = new NavRouteHandler(navController, 0);
				composer.f0(disposableEffect);
			}
			l0.d_2.c(navController, (j8.c_2) disposableEffect, composer);
			boolean controllerChangedAgain = composer.h(navController);
			Object navigateAction = composer.K();
			if( controllerChangedAgain || navigateAction == empty ) {
				navigateAction = new NavRouteHandler(navController, 1);
				composer.f0(navigateAction);
			}
			j8.c_2 onNavigate = (j8.c_2) navigateAction;
			boolean effectKeysChanged = composer.h(effectContext) | composer.h(navController);
			Object launchedEffect = composer.K();
			if( effectKeysChanged || launchedEffect == empty ) {
				launchedEffect = new ResumeCoroutine(effectContext, navController, null, 1);
				composer.f0(launchedEffect);
			}
			l0.d_2.e((j8.e_2) launchedEffect, m_2.a, composer);
			Object startRoute = composer.K();
			// This slot has no key, so the start route is chosen only while the slot is empty:
			// onboarded true gives home, false gives welcome.
			if( startRoute == empty ) {
				startRoute = ((Boolean) AppSettings.current.onboarded.getValue()) ? "home" : "welcome";
				composer.f0(startRoute);
			}
			String startDestination = (String) startRoute;
			boolean builderKeysChanged = composer.h(navController) | composer.f(onNavigate);
			Object graphBuilder = composer.K();
			if( builderKeysChanged || graphBuilder == empty ) {
				graphBuilder = new NavGraphLambda(navController, 4, onNavigate);
				composer.f0(graphBuilder);
			}
			j9.d_2.c(navController, startDestination, null, null, null, null, null, null, (j8.c_2) graphBuilder, composer, 48);
		}
		// When t() returns a scope, its d field is set to a ScreenLambda carrying changed.
		o1_2 scope = composer.t();
		if( scope != null ) {
			scope.d = new ScreenLambda(changed, 15);
		}
	}
}
