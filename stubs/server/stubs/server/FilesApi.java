package stubs.server;

import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the IM server's file store (port 8855, /File/UploadTo*): keeps uploaded bytes in
 * memory and serves them back, on both ports, at the relative URL it answers ("Files/{Kind}/{name}";
 * the app puts its own "http://host:8855/" in front).
 */
public class FilesApi {
    private StubServer s;
    /** "kind/name" (lower case) to the file. */
    private final Map<String, Stored> files = new ConcurrentHashMap<>();

    static class Stored {
        byte[] data;
        String type;
    }

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        s.on(StubServer.IM, "POST", "/File/UploadTo(Public|Session|Contact|Private)/?", this::upload);
        s.on(StubServer.ANY, "GET", "/Files/(\\w+)/([^/]+)", r -> serve(r.group(1), r.group(2)));
        s.on(StubServer.IM, "GET", "/File/GetSessionFile/?", r -> serve("Session", r.param("fileName").trim()));
        s.on(StubServer.IM, "GET", "/File/GetPrivate/?", r -> serve("Private", r.param("fileName").trim()));
    }

    /** Multipart part "file" (and "needPreview"=true for a smaller copy): {Url[, PreviewUrl]}. */
    private StubServer.Response upload(StubServer.Request r) throws Exception {
        Map<String, StubServer.Part> parts = r.parts();
        StubServer.Part file = parts.get("file");
        if (file == null || file.data.length == 0) return StubServer.Response.error(400, "No file was uploaded.");
        String kind = r.group(1), id = s.newId(), ext = extension(file.fileName);
        JSONObject out = new JSONObject();
        out.put("Url", store(kind, id + ext, file.data));
        StubServer.Part preview = parts.get("needPreview");
        if (preview != null && "true".equalsIgnoreCase(new String(preview.data, "UTF-8").trim())) {
            byte[] small = preview(file.data);
            out.put("PreviewUrl", store(kind, id + "_s" + (small == file.data ? ext : ".jpg"), small));
        }
        return StubServer.Response.ok(out);
    }

    String store(String kind, String name, byte[] data) {
        Stored f = new Stored();
        f.data = data;
        f.type = type(name);
        files.put((kind + "/" + name).toLowerCase(), f);
        return "Files/" + kind + "/" + name;
    }

    private StubServer.Response serve(String kind, String name) {
        Stored f = files.get((kind + "/" + name).toLowerCase());
        return f == null ? StubServer.Response.error(404, "No such file.") : new StubServer.Response(200, f.data, f.type);
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase();
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".bin";
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "wav": return "audio/wav";
            default: return "application/octet-stream";
        }
    }

    /** A JPEG at most 200 px on its longer side, or the same bytes when they are not a readable image. */
    private static byte[] preview(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return data;
            double k = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) Math.round(img.getWidth() * k)), h = Math.max(1, (int) Math.round(img.getHeight() * k));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            return ImageIO.write(out, "jpg", bytes) ? bytes.toByteArray() : data;
        } catch (Exception | LinkageError e) {
            return data;
        }
    }
}
