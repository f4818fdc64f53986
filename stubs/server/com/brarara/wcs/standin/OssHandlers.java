// Part of the local stand-in for the app's own HTTP server (test side only): replaces Alibaba OSS
// (oss-ap-southeast-1.aliyuncs.com / oss-cn-hangzhou.aliyuncs.com and their bucket sub-domains,
// mapped to this server's 443 listener by a hosts file) and the app's OSS signing endpoint.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OSS as FileService's OSSClient (Android SDK 2.9.5, custom signer) uses it: the app gets each
 * request's Authorization from POST 2.1/tasks/getOSSUploadToken.json (content = the string to
 * sign; answers {token: "OSS &lt;keyId&gt;:&lt;signature&gt;"}), then PUTs objects (PutObject, answered
 * with their ETag) and lists them (GET /?prefix=..., ListBucketResult XML). The bucket is the first
 * label of a bucket.oss-... host, or the first path segment on the bare endpoint. Only signatures
 * this server handed out are accepted. An uploaded answer zip (android-answer-&lt;assignmentId&gt;-...)
 * clears the server's request for that assignment's files (getAlyunUploadTasks).
 */
public class OssHandlers implements HandlerGroup {

    /** An object of a bucket. */
    static class OssObject {
        final String key;
        final byte[] bytes;
        final String etag;
        final String type;
        final long lastModified = System.currentTimeMillis();

        OssObject(String key, byte[] bytes, String etag, String type) {
            this.key = key;
            this.bytes = bytes;
            this.etag = etag;
            this.type = type;
        }
    }

    static final Pattern ANSWER_ZIP = Pattern.compile("android-answer-(\\d+)-.*");

    @Override
    public void register(Router router, Store store) {
        router.add("2.1/tasks/getOSSUploadToken.json", OssHandlers::getOSSUploadToken);
        router.addHost("aliyuncs.com", OssHandlers::handle);
    }

    /** Buckets by name, their objects by key (sorted, as ListObjects lists them). */
    static Map<String, TreeMap<String, OssObject>> buckets(Store store) {
        return store.state("oss.buckets", TreeMap::new);
    }

    static Set<String> issued(Store store) {
        return store.state("oss.signatures", HashSet::new);
    }

    /** Signs the string the SDK built (form field "content") with the stand-in's access key. */
    static Object getOSSUploadToken(Req req) throws Exception {
        String content = req.params.get("content");
        if (content == null) {
            throw ApiException.missing("content");
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(req.store.configString("ossAccessKeySecret", "secret").getBytes(StandardCharsets.UTF_8),
                "HmacSHA1"));
        String token = "OSS " + req.store.configString("ossAccessKeyId", "key") + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        issued(req.store).add(token);
        return Json.obj("token", token);
    }

    static Raw xmlError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + escape(message) + "</Message>\n  <RequestId>" + requestId() + "</RequestId>\n  <HostId>stand-in</HostId>\n</Error>";
        return new Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8)).header("x-oss-request-id", requestId());
    }

    static String requestId() {
        return Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String iso8601(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static Object handle(Req req) throws Exception {
        String host = req.hostName();
        String bucket;
        String key;
        int endpoint = host.indexOf(".oss-");
        if (endpoint > 0) {
            bucket = host.substring(0, endpoint);
            key = req.path;
        } else {
            int slash = req.path.indexOf('/');
            bucket = slash < 0 ? req.path : req.path.substring(0, slash);
            key = slash < 0 ? "" : req.path.substring(slash + 1);
        }
        if (bucket.isEmpty()) {
            return xmlError(400, "InvalidBucketName", "No bucket given");
        }
        String auth = req.header("Authorization");
        if (auth == null || !issued(req.store).contains(auth.trim())) {
            return xmlError(403, "SignatureDoesNotMatch", "The request signature was not issued by getOSSUploadToken");
        }
        if ("PUT".equals(req.method) && !key.isEmpty()) {
            return putObject(req, bucket, key);
        }
        if ("GET".equals(req.method) && key.isEmpty()) {
            return listObjects(req, bucket);
        }
        return xmlError(405, "MethodNotAllowed", "The stand-in answers PutObject and ListObjects only");
    }

    static Object putObject(Req req, String bucket, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(req.body);
        String sent = req.header("Content-MD5");
        if (sent != null && !sent.isEmpty() && !Base64.getEncoder().encodeToString(md5).equals(sent.trim())) {
            return xmlError(400, "InvalidDigest", "The Content-MD5 you specified did not match what was received");
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02X", b));
        }
        String type = req.header("Content-Type") == null ? "application/octet-stream" : req.header("Content-Type");
        OssObject o = new OssObject(key, req.body, hex.toString(), type);
        buckets(req.store).computeIfAbsent(bucket, b -> new TreeMap<>()).put(key, o);
        Matcher m = ANSWER_ZIP.matcher(key.substring(key.lastIndexOf('/') + 1));
        if (m.matches()) {
            com.google.gson.JsonObject a = req.store.byId("assignments", Long.parseLong(m.group(1)));
            if (a != null) {
                a.addProperty("ossUpload", 0);
                a.addProperty("ossKey", bucket + "/" + key);
            }
        }
        return new Raw(200, "application/xml", new byte[0]).header("ETag", "\"" + o.etag + "\"")
                .header("x-oss-request-id", requestId());
    }

    /** ListBucketResult of the keys with the prefix, after the marker, at most max-keys (default 100). */
    static Object listObjects(Req req, String bucket) throws Exception {
        String prefix = req.params.getOrDefault("prefix", "");
        String marker = req.params.getOrDefault("marker", "");
        int max = req.intParam("max-keys", 100);
        TreeMap<String, OssObject> objects = buckets(req.store).getOrDefault(bucket, new TreeMap<>());
        StringBuilder contents = new StringBuilder();
        int n = 0;
        boolean truncated = false;
        String last = "";
        for (OssObject o : objects.values()) {
            if (!o.key.startsWith(prefix) || o.key.compareTo(marker) <= 0) {
                continue;
            }
            if (n == max) {
                truncated = true;
                break;
            }
            contents.append("  <Contents>\n    <Key>").append(escape(o.key)).append("</Key>\n    <LastModified>")
                    .append(iso8601(o.lastModified)).append("</LastModified>\n    <ETag>\"").append(o.etag)
                    .append("\"</ETag>\n    <Type>Normal</Type>\n    <Size>").append(o.bytes.length)
                    .append("</Size>\n    <StorageClass>Standard</StorageClass>\n    <Owner>\n      <ID>stand-in</ID>\n")
                    .append("      <DisplayName>stand-in</DisplayName>\n    </Owner>\n  </Contents>\n");
            last = o.key;
            n++;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>\n  <Name>" + escape(bucket)
                + "</Name>\n  <Prefix>" + escape(prefix) + "</Prefix>\n  <Marker>" + escape(marker)
                + "</Marker>\n  <MaxKeys>" + max + "</MaxKeys>\n  <Delimiter></Delimiter>\n  <IsTruncated>" + truncated
                + "</IsTruncated>\n" + (truncated ? "  <NextMarker>" + escape(last) + "</NextMarker>\n" : "")
                + contents + "</ListBucketResult>";
        return new Raw(200, "application/xml", xml.getBytes(StandardCharsets.UTF_8)).header("x-oss-request-id", requestId());
    }

    /** The stored objects, for the test-control listing. */
    static JsonArray listing(Store store) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, TreeMap<String, OssObject>> b : buckets(store).entrySet()) {
            for (OssObject o : b.getValue().values()) {
                out.add(Json.obj("bucket", b.getKey(), "key", o.key, "size", o.bytes.length, "etag", o.etag,
                        "lastModified", iso8601(o.lastModified)));
            }
        }
        return out;
    }
}
