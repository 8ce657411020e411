/*
 * Client updates of the stand-in server: GET http://resource.liveapp.example/android/update.php
 * (platform, version, channel) answers stubs/data/update.xml, the newest release, in the XML that
 * MyUpdaterParser reads (404 while the file is absent). Its url is an APK-shaped file that
 * CoolAppApi serves.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer.Response;

public final class UpdateApi {
	private UpdateApi() {
	}

	public static void register() {
		StubServer.route("resource.liveapp.example", "/android/update.php", r -> {
			String s = StubServer.data("update.xml");
			return s == null ? Response.status(404)
					: Response.bytes("text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		});
	}
}
