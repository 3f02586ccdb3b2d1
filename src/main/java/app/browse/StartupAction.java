/*
 * Click action with two variants, each of which starts a coroutine in a stored scope. Variant 0
 * shows a loading message in status, then launches MediaSuspendLambda with a package name, an
 * Android context and update JSON. Variant 1 launches a CategorySelector over a category list and
 * a pager. Both constructors pack their arguments into the same generic Object fields, and b()
 * casts them back by variant.
 */
package app.browse;

import android.content.Context;
import app.catalog.CategorySelector;
import java.util.List;
import l0.z0_2;
import org.json.JSONObject;

public final class StartupAction implements j8.a_2 {
    public final int variant;
    public final Object context;
    public final Object service;
    public final z0_2 status;
    public final Object url;
    public final Object appContext;
    public final Object json;

    public StartupAction(String context, x8.d_2 service, z0_2 status, String url, Context androidContext, JSONObject json) {
        this.variant = 0;
        this.context = context;
        this.service = service;
        this.status = status;
        this.url = url;
        this.appContext = androidContext;
        this.json = json;
    }

    /**
     * Field reuse differs from the first constructor: scope goes to context, the list to url, the
     * pager to service, selected to appContext and requested to json.
     */
    public StartupAction(s8.z_2 scope, List targets, a0.e0_2 pager, z0_2 status, z0_2 selected, c1.o_2 requested) {
        this.variant = 1;
        this.context = scope;
        this.url = targets;
        this.service = pager;
        this.status = status;
        this.appContext = selected;
        this.json = requested;
    }

    @Override
    public final Object b() {
        switch (this.variant) {
            case 0: {
                // These casts must mirror the constructor's field mapping. A mismatch would throw
                // ClassCastException when the action runs.
                String loadingMessage = (String)this.context;
                x8.d_2 serviceScope = (x8.d_2)this.service;
                String packageName = (String)this.url;
                Context androidContext = (Context)this.appContext;
                JSONObject updateInfo = (JSONObject)this.json;
                z0_2 status = this.status;
                // status is set synchronously, before the coroutine is launched.
                status.setValue(loadingMessage);
                s8.b0_2.o(serviceScope, null, new MediaSuspendLambda(packageName, androidContext, updateInfo, status, null, 0), 3);
                break;
            }
            default: {
                s8.z_2 scope = (s8.z_2)this.context;
                List categories = (List)this.url;
                a0.e0_2 pager = (a0.e0_2)this.service;
                z0_2 selectedIndex = (z0_2)this.appContext;
                c1.o_2 onNavigate = (c1.o_2)this.json;
                // status is passed to CategorySelector directly, alongside selectedIndex.
                // onNavigate is the c1.o_2 that was stored in json.
                s8.b0_2.o(scope, null,
                        new CategorySelector(categories, pager, this.status, selectedIndex, onNavigate, null), 3);
                break;
            }
        }
        return x7.m_2.a;
    }
}
