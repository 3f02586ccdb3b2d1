/*
 * Coroutine-style job whose three variants share one payload field. Variant 0 fetches update JSON
 * for the current device, variant 1 tests whether an l0.p1_2 value is ShutDown, and variant 2
 * tests whether a v8.b0_2 value is anything other than START. h always makes a fresh job through
 * l, which stores the first argument as payload, and then runs that job's o.
 */
package app.browse;

import app.device2.DeviceManager;
import app.device2.DeviceState;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import org.json.JSONObject;

public final class UpdateCheckJob extends d8.j_2 implements j8.e_2 {
    public Object payload;
    public final int variant;

    public UpdateCheckJob(int arity, b8.c_2 completion, int variant) {
        super(arity, completion);
        this.variant = variant;
    }

    @Override
    public final Object h(Object p1, Object p2) {
        switch (this.variant) {
            case 0:
                // The cast of p1 must match the variant, because o later casts payload back to the
                // same type.
                return ((UpdateCheckJob)this.l((b8.c_2)p2, (s8.z_2)p1)).o(x7.m_2.a);
            case 1:
                return ((UpdateCheckJob)this.l((b8.c_2)p2, (l0.p1_2)p1)).o(x7.m_2.a);
            default:
                return ((UpdateCheckJob)this.l((b8.c_2)p2, (v8.b0_2)p1)).o(x7.m_2.a);
        }
    }

    @Override
    public final b8.c_2 l(b8.c_2 continuation, Object payload) {
        switch (this.variant) {
            case 0:
                // The new job always has arity 2, whatever this job's own arity was.
                UpdateCheckJob job = new UpdateCheckJob(2, continuation, 0);
                job.payload = payload;
                return job;
            case 1:
                UpdateCheckJob stateJob = new UpdateCheckJob(2, continuation, 1);
                stateJob.payload = payload;
                return stateJob;
            default:
                UpdateCheckJob startupJob = new UpdateCheckJob(2, continuation, 2);
                startupJob.payload = payload;
                return startupJob;
        }
    }

    @Override
    public final Object o(Object obj) {
        switch (this.variant) {
            case 0:
                s8.z_2 scope = (s8.z_2)this.payload;
                r1.c_2.z(obj);

                // Fetches the update info for this device; any failure yields null
                Object response;
                try {
                    // Reads the current device state from the shared DeviceManager flow. With no
                    // state or no device id, queryParams stays empty and the request carries no
                    // device parameter.
                    DeviceState deviceState = (DeviceState)DeviceManager.stateFlow.flow.getValue();
                    String deviceId = "";
                    String queryParams = "";
                    if (deviceState != null && (deviceId = deviceState.deviceId) != null) {
                        StringBuilder builder = new StringBuilder("?device=");
                        // The id is URL-encoded as UTF-8, so an id of "ab c" yields
                        // "?device=ab+c".
                        builder.append(URLEncoder.encode(deviceId, "UTF-8"));
                        queryParams = builder.toString();
                    }

                    StringBuilder urlBuilder = new StringBuilder("https://updates.example/api/v1/app/update");
                    urlBuilder.append(queryParams);
                    String urlString = urlBuilder.toString();
                    URL url = new URL(urlString);
                    Charset charset = r8.a_2.a;
                    byte[] bytes = android.support.v4.media.session.b_2.V(url);
                    // The body bytes are decoded with the r8.a_2.a charset and must parse as a
                    // JSON object. Otherwise JSONObject throws and the catch below takes over.
                    String json = new String(bytes, charset);
                    response = new JSONObject(json);
                } catch (Throwable connectionError) {
                    // Any Throwable from the block is handed to r1.c_2.h, and that result becomes
                    // the response that the return check filters.
                    response = r1.c_2.h(connectionError);
                }
                return response instanceof x7.h_2 ? null : response;

            case 1:
                r1.c_2.z(obj);
                // Returns a boxed Boolean that is true only when the payload is exactly ShutDown.
                return (l0.p1_2)this.payload == l0.p1_2.ShutDown ? true : false;

            default:
                r1.c_2.z(obj);
                // The inverse kind of test: every v8.b0_2 value except START gives true.
                return (v8.b0_2)this.payload != v8.b0_2.START ? true : false;
        }
    }
}
