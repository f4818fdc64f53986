// Part of the local stand-in for the app's own HTTP server (test side only): replaces the web-package
// hosts of the task engine (KAYLE_URL https://<host>/kayle/, KAYLE_V2_URL https://<host>/kayleV2/).
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The task-engine web packages (seed "kayle" and "kayleV2": version, index, files by path,
 * modules, libs) as MundoService, CheckKayleUtils and UpdateOfflineData fetch them:
 * <ul>
 * <li>&lt;root&gt;offline.json — {version, index, files[paths], modules[], libs[]}</li>
 * <li>&lt;root&gt; — the index page (files[index]); &lt;root&gt;&lt;path&gt; — a file of the package; a
 * module "x.zip" is the zip of the files under "x/"</li>
 * <li>kayleV2/data/&lt;dataSource&gt;.json — the offline data of a data source (seed "dataSources")</li>
 * </ul>
 * Raising a package's version (test control /__standin/kayleVersion) makes the app download it
 * again.
 */
public class KayleHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.addPrefix("kayle/", req -> serve(req, "kayle", req.path.substring("kayle/".length())));
        router.addPrefix("kayleV2/", req -> serve(req, "kayleV2", req.path.substring("kayleV2/".length())));
        router.add("kayle", req -> serve(req, "kayle", ""));
        router.add("kayleV2", req -> serve(req, "kayleV2", ""));
    }

    static JsonObject manifest(JsonObject pkg) {
        JsonArray files = new JsonArray();
        for (String name : pkg.getAsJsonObject("files").keySet()) {
            files.add(name);
        }
        return Json.obj("version", Json.integer(pkg, "version", 1), "index", Json.integer(pkg, "index", 0),
                "files", files, "modules", Json.arr(pkg, "modules").deepCopy(), "libs", Json.arr(pkg, "libs").deepCopy());
    }

    static Object serve(Req req, String name, String path) throws Exception {
        // MundoService joins the root (ending in "/") and a file with another "/": slashes merge, as a web server's do.
        path = path.replaceAll("/{2,}", "/").replaceFirst("^/", "");
        JsonObject pkg = req.store.section(name);
        if (!Json.has(pkg, "files")) {
            pkg.add("files", new JsonObject());
        }
        JsonObject files = pkg.getAsJsonObject("files");
        if (path.equals("offline.json")) {
            return manifest(pkg);
        }
        if (path.startsWith("data/") && path.endsWith(".json")) {
            String ds = path.substring(5, path.length() - 5);
            JsonObject data = req.store.section("dataSources");
            if (!Json.has(data, ds)) {
                throw ApiException.notFound("Data source " + ds);
            }
            return new Raw("application/json; charset=utf-8",
                    data.get(ds).toString().replace("{base}", req.base()).getBytes(StandardCharsets.UTF_8));
        }
        if (path.isEmpty()) {
            JsonArray list = manifest(pkg).getAsJsonArray("files");
            int index = Json.integer(pkg, "index", 0);
            if (index >= list.size()) {
                throw ApiException.notFound("Index of " + name);
            }
            path = list.get(index).getAsString();
        }
        if (Json.has(files, path)) {
            return new Raw(type(path), Json.str(files, path, "").replace("{base}", req.base()).getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith(".zip")) {
            String dir = path.substring(0, path.length() - 4) + "/";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 0;
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                for (Map.Entry<String, com.google.gson.JsonElement> e : files.entrySet()) {
                    if (e.getKey().startsWith(dir)) {
                        z.putNextEntry(new ZipEntry(e.getKey().substring(dir.length())));
                        z.write(e.getValue().getAsString().replace("{base}", req.base()).getBytes(StandardCharsets.UTF_8));
                        z.closeEntry();
                        n++;
                    }
                }
            }
            if (n > 0) {
                return new Raw("application/zip", out.toByteArray());
            }
        }
        throw ApiException.notFound("/" + name + "/" + path);
    }

    static String type(String path) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".html") || p.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (p.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        }
        if (p.endsWith(".css")) {
            return "text/css; charset=utf-8";
        }
        if (p.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "text/plain; charset=utf-8";
    }
}
