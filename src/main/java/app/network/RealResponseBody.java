/*
 * Exposes a response body whose length and source are fixed at construction; b and i return them
 * exactly as given.
 */
package app.network;

import app.route.q_2;
import app.route.x;

import java.util.regex.Pattern;

import o9.i_2;
import o9.z_2;

public final class RealResponseBody extends x {
	public final String mediaTypeString;
	public final long contentLength;
	public final z_2 source;

	public RealResponseBody(String mediaTypeString, long contentLength, z_2 source) {
		this.mediaTypeString = mediaTypeString;
		this.contentLength = contentLength;
		this.source = source;
	}

	@Override
	public final long b() {
		return contentLength;
	}

	@Override
	public final q_2 c() {
		// The media type is parsed again on every call; a null string, or one the parser rejects,
		// yields null.
		q_2 mediaType = null;
		if (mediaTypeString != null) {
			Pattern pattern = q_2.b;
			try {
				mediaType = a.a_2.y(mediaTypeString);
			} catch (IllegalArgumentException e) {
				// an unparsable media type yields null
			}
		}
		return mediaType;
	}

	@Override
	public final i_2 i() {
		return source;
	}
}
