// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files the seed data links to as "{base}/static/...": pictures (icons, flags, banners: drawn
 * placeholders), splash-ad zips (index.html of the ad in seed "screenAds") and web pages (seed
 * "pages", path to HTML).
 */
public class StaticHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.addPrefix("static/", StaticHandlers::serve);
    }

    static Object serve(Req req) throws IOException, ApiException {
        String path = req.path;
        String lower = path.toLowerCase(Locale.ROOT);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (lower.endsWith(".png")) {
            return new Raw("image/png", Images.placeholder(stem(name), 160, 160, "png"));
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return new Raw("image/jpeg", Images.placeholder(stem(name), 640, 320, "jpg"));
        }
        if (lower.endsWith(".zip")) {
            for (JsonObject ad : Json.objects(req.store.list("screenAds"))) {
                if (Json.str(ad, "imageLink", "").endsWith("/" + path)) {
                    return new Raw("application/zip", zip("index.html", Json.str(ad, "html", "")));
                }
            }
            throw ApiException.notFound("/" + path);
        }
        String html = Json.str(req.store.section("pages"), path);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("static/pages/(task|project|activity)-(\\d+)\\.html")
                .matcher(path);
        if (html == null && m.matches()) {
            html = page(req.store, m.group(1), Long.parseLong(m.group(2)));
        }
        if (html == null) {
            throw ApiException.notFound("/" + path);
        }
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A simple page about a task, project or activity of the seed; null when there is no such one. */
    static String page(Store store, String kind, long id) {
        JsonObject o = store.byId(kind.equals("task") ? "tasks" : kind + "s", id);
        if (o == null) {
            return null;
        }
        String title = Json.str(o, kind.equals("task") ? "title" : "name", "");
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(escape(Json.str(o, kind.equals("project") ? "proSubject" : "subject",
                Json.str(o, "desc", "")))).append("</p>");
        if (kind.equals("task")) {
            body.append("<p>").append(escape(Json.str(o, "locationName", ""))).append(' ')
                    .append(escape(Json.str(o, "locationAddress", ""))).append("</p><ul>");
            for (JsonObject d : Json.objects(Json.arr(o, "descs"))) {
                body.append("<li>").append(escape(Json.str(d, "text", ""))).append("</li>");
            }
            body.append("</ul>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String stem(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static byte[] zip(String entry, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
