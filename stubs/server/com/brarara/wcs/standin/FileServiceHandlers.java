// Part of the local stand-in for the app's own HTTP server (test side only): replaces the file
// service at FILE_SERVICE_URL (https://<host>/fs).
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The file service as FileService calls it, the files kept in memory:
 * <ul>
 * <li>POST /fs/files?attachYiid=&amp;name= — the body is the file; answers {yiid}</li>
 * <li>POST /fs/uploads — starts a resumable upload; answers {yiid} (the upload id)</li>
 * <li>PUT /fs/uploads/{id}/parts/{n} — one part; answers {contentHash}</li>
 * <li>POST /fs/uploads/{id}/files?name=&amp;attachYiid= — body {parts:[{number, contentHash}],
 * uploadId, speed, mimeType}: joins the parts into a file; answers {yiid}, or errorCode 20205 when
 * the upload is unknown or its parts do not match (the app then drops its record and starts over)</li>
 * <li>GET /fs/files/{yiid} — the file's bytes (no signature: the app fetches it with a plain client)</li>
 * </ul>
 * Every other call is signed: Authorization "YI &lt;customerId&gt;:&lt;base64 HMAC-SHA1&gt;" keyed by
 * one of the customer's session tokens over "METHOD\nContent-MD5\nContent-Type\nx-yi-source:2\n
 * &lt;path?query after /fs&gt;"; a Content-MD5 sent must match the body.
 */
public class FileServiceHandlers implements HandlerGroup {

    /** A stored file. */
    static class FsFile {
        final String yiid;
        final String name;
        final String type;
        final byte[] bytes;
        final long owner;
        final String attachYiid;
        final long createdAt = System.currentTimeMillis();

        FsFile(String yiid, String name, String type, byte[] bytes, long owner, String attachYiid) {
            this.yiid = yiid;
            this.name = name;
            this.type = type;
            this.bytes = bytes;
            this.owner = owner;
            this.attachYiid = attachYiid;
        }
    }

    /** A resumable upload in progress: its parts by number. */
    static class Upload {
        final long owner;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();

        Upload(long owner) {
            this.owner = owner;
        }
    }

    @Override
    public void register(Router router, Store store) {
        router.addPrefix("fs/", FileServiceHandlers::handle);
    }

    static Map<String, FsFile> files(Store store) {
        return store.state("fs.files", LinkedHashMap::new);
    }

    static Map<String, Upload> uploads(Store store) {
        return store.state("fs.uploads", LinkedHashMap::new);
    }

    static String newId(Store store) {
        byte[] b = new byte[10];
        store.random().nextBytes(b);
        StringBuilder sb = new StringBuilder("yiid");
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Keeps a file and answers its yiid (also used for profile photos). */
    public static String save(Store store, long owner, String name, String type, byte[] bytes) {
        return save(store, owner, name, type, bytes, "");
    }

    static String save(Store store, long owner, String name, String type, byte[] bytes, String attachYiid) {
        String yiid = newId(store);
        files(store).put(yiid, new FsFile(yiid, name, type, bytes, owner, attachYiid));
        return yiid;
    }

    /** The kept files, for the test-control listing. */
    static JsonArray listing(Store store) {
        JsonArray out = new JsonArray();
        for (FsFile f : files(store).values()) {
            out.add(Json.obj("yiid", f.yiid, "name", f.name, "type", f.type, "size", f.bytes.length,
                    "owner", f.owner, "attachYiid", f.attachYiid, "createTime", Catalog.format(f.createdAt)));
        }
        return out;
    }

    static String md5Hex(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static ApiException error(int status, int code, String text) {
        JsonObject body = Json.obj("error", text, "errorCode", code);
        return new ApiException(status, body, text);
    }

    static Object handle(Req req) throws Exception {
        String[] parts = req.path.split("/");
        // fs/files/{yiid}: the download
        if ("GET".equals(req.method) && parts.length == 3 && "files".equals(parts[1])) {
            FsFile f = files(req.store).get(parts[2]);
            if (f == null) {
                throw error(404, ApiException.NOT_FOUND, "File " + parts[2] + " not found");
            }
            return new Raw(f.type, f.bytes);
        }
        long owner = signer(req);
        checkMd5(req);
        if ("POST".equals(req.method) && parts.length == 2 && "files".equals(parts[1])) {
            if (req.body.length == 0) {
                throw error(400, ApiException.UPLOAD_FAILED, "The file is empty");
            }
            String yiid = save(req.store, owner, req.param("name", "file"), type(req), req.body, req.param("attachYiid", ""));
            return Json.obj("yiid", yiid, "size", req.body.length);
        }
        if ("POST".equals(req.method) && parts.length == 2 && "uploads".equals(parts[1])) {
            String id = newId(req.store);
            uploads(req.store).put(id, new Upload(owner));
            return Json.obj("yiid", id);
        }
        if ("PUT".equals(req.method) && parts.length == 5 && "uploads".equals(parts[1]) && "parts".equals(parts[3])) {
            Upload u = upload(req, parts[2], owner);
            int n;
            try {
                n = Integer.parseInt(parts[4]);
            } catch (NumberFormatException e) {
                throw error(400, ApiException.BAD_PARAM, "Bad part number " + parts[4]);
            }
            if (n < 1 || req.body.length == 0) {
                throw error(400, ApiException.BAD_PARAM, "Bad part " + parts[4]);
            }
            u.parts.put(n, req.body);
            return Json.obj("contentHash", md5Hex(req.body), "number", n);
        }
        if ("POST".equals(req.method) && parts.length == 4 && "uploads".equals(parts[1]) && "files".equals(parts[3])) {
            return complete(req, parts[2], owner);
        }
        throw error(404, ApiException.NOT_FOUND, "No such file service call: " + req.method + " /" + req.path);
    }

    static String type(Req req) {
        String t = req.header("Content-Type");
        return t == null || t.isEmpty() ? "application/octet-stream" : t;
    }

    static Upload upload(Req req, String id, long owner) {
        Upload u = uploads(req.store).get(id);
        if (u == null || u.owner != owner) {
            return null;
        }
        return u;
    }

    /** Joins the parts listed (1..N, each with the hash answered for it) into a file. */
    static Object complete(Req req, String id, long owner) throws Exception {
        Upload u = upload(req, id, owner);
        if (u == null) {
            throw error(400, ApiException.UPLOAD_RESTART, "Upload " + id + " is unknown; please upload the file again");
        }
        JsonObject info;
        try {
            info = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw error(400, ApiException.BAD_PARAM, "The upload info is not JSON");
        }
        List<JsonObject> listed = Json.objects(Json.arr(info, "parts"));
        if (listed.isEmpty()) {
            throw error(400, ApiException.UPLOAD_RESTART, "The upload lists no parts; please upload the file again");
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < listed.size(); i++) {
            JsonObject p = listed.get(i);
            int n = Json.integer(p, "number", -1);
            byte[] bytes = u.parts.get(n);
            if (n != i + 1 || bytes == null || !md5Hex(bytes).equals(Json.str(p, "contentHash", ""))) {
                uploads(req.store).remove(id);
                throw error(400, ApiException.UPLOAD_RESTART, "Part " + n + " of upload " + id
                        + " is missing or changed; please upload the file again");
            }
            out.write(bytes);
        }
        String type = Json.str(info, "mimeType", "application/octet-stream");
        String yiid = save(req.store, owner, req.param("name", "file"), type.isEmpty() ? "application/octet-stream" : type,
                out.toByteArray(), req.param("attachYiid", ""));
        uploads(req.store).remove(id);
        return Json.obj("yiid", yiid, "size", out.size());
    }

    /** The body must match a Content-MD5 sent with it. */
    static void checkMd5(Req req) throws Exception {
        String md5 = req.header("Content-MD5");
        if (md5 != null && !md5.isEmpty()) {
            String actual = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(req.body));
            if (!actual.equals(md5.trim())) {
                throw error(400, ApiException.UPLOAD_FAILED, "The body does not match its Content-MD5");
            }
        }
    }

    /** The customer whose session token signed the request; 10004 / 10006 otherwise. */
    static long signer(Req req) throws Exception {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("YI ") || auth.indexOf(':') < 0) {
            throw error(401, ApiException.TOKEN_INVALID, "Please log in first.");
        }
        long customerId;
        try {
            customerId = Long.parseLong(auth.substring(3, auth.indexOf(':')).trim());
        } catch (NumberFormatException e) {
            throw error(401, ApiException.TOKEN_INVALID, "Please log in first.");
        }
        String signature = auth.substring(auth.indexOf(':') + 1).trim();
        List<String> tokens = req.store.tokensOf(customerId);
        if (tokens.isEmpty()) {
            throw error(401, ApiException.TOKEN_INVALID, "Your login is not valid, please log in again.");
        }
        String target = req.rawTarget();
        int at = target.indexOf("/fs/");
        String path = at >= 0 ? target.substring(at + 3) : target;
        String decoded = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        String md5 = req.header("Content-MD5") == null ? "" : req.header("Content-MD5");
        String type = req.header("Content-Type") == null ? "" : req.header("Content-Type");
        for (String token : tokens) {
            for (String p : new String[]{path, decoded}) {
                String text = req.method + "\n" + md5 + "\n" + type + "\nx-yi-source:2\n" + p;
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
                if (expected.equals(signature)) {
                    return customerId;
                }
            }
        }
        throw error(401, ApiException.BAD_SIGNATURE, "The request signature does not match.");
    }
}
