// Stand-in for the app's file server (stubs/backend), the one getCfg names as file_server and
// udpfile: it keeps each uploaded file in memory (Store.files) and serves it back at the URL its
// answer names. Not part of the app.
//
//   HEAD /api?c=file&m=upFile&md=<md5>&ext=<ext>  -> Content-Length: the file's size if it is held
//                  already, else 0: where the client resumes (FileHttp.getLastLength)
//   POST /api?c=file&m=upFile[&md=..&ext=..]  or  POST /   (multipart, the file in part "filename")
//                  -> <xml><code>0</code>..<img_path>upload/<md5>.<ext></img_path></xml>
//   GET  /upload/<md5>.<ext>  -> the file
//   GET  /upload/<md5>.<ext>_<w>x<h>[_<quality>][.<ext>]  -> a picture scaled to fit w x h, as the app
//                  asks for thumbnails (UIUtil.getTempImageUrl)
// The files are named by the MD5 of their bytes, so the same file uploaded twice is kept once.
package com.id10000.backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FileServer {

    /** where the files are served, under the server's root */
    public static final String DIR = "upload/";

    private final Store store;

    public FileServer(Store store) {
        this.store = store;
    }

    /** an upload request: the file server's /api?c=file&m=upFile, or a multipart POST to its root */
    public static boolean isUpload(String path, Map<String, String> params, String contentType) {
        return ("/api".equals(path) && "file".equals(params.get("c")) && "upFile".equals(params.get("m")))
                || ("/".equals(path) && contentType != null && contentType.startsWith("multipart/form-data"));
    }

    /** answers an upload request (HEAD or POST) */
    public void upload(HttpExchange ex, Map<String, String> params, byte[] body, String contentType) throws IOException {
        String md = params.get("md");
        String ext = params.get("ext");
        if ("HEAD".equals(ex.getRequestMethod())) {
            byte[] held = md == null ? null : held(md, ext);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(held == null ? 0 : held.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        String[] filename = new String[1];
        byte[] data = filePart(body, contentType, filename);
        if (data == null) {
            send(ex, 200, "text/xml; charset=utf-8", Api.xml("1", "没有文件", null).getBytes("UTF-8"));
            return;
        }
        if (ext == null || ext.length() == 0) {
            int dot = filename[0] == null ? -1 : filename[0].lastIndexOf('.');
            ext = dot < 0 ? "file" : filename[0].substring(dot + 1);
        }
        String name;
        synchronized (store) {
            // a file the server holds already is not sent again: the client sends what follows the
            // length HEAD answered, nothing
            byte[] held = md == null ? null : held(md, ext);
            if (held != null) {
                data = held;
            }
            name = DIR + md5(data) + "." + ext;
            store.files.put(name, data);
        }
        send(ex, 200, "text/xml; charset=utf-8", Api.xml("0", "ok", Api.tag("img_path", name)).getBytes("UTF-8"));
    }

    /** GET /upload/NAME: the file, or 404 */
    public void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        byte[] data;
        Matcher thumb = THUMB.matcher(name);
        synchronized (store) {
            data = store.files.get(thumb.matches() ? thumb.group(1) : name);
        }
        if (data != null && thumb.matches()) {
            data = scaled(data, Integer.parseInt(thumb.group(3)), Integer.parseInt(thumb.group(4)), thumb.group(1));
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes("UTF-8"));
            return;
        }
        send(ex, 200, "application/octet-stream", data);
    }

    private static final Pattern THUMB = Pattern.compile("(" + DIR + "[0-9a-f]+\\.(\\w+))_(\\d+)x(\\d+)(_\\d+)?(\\.\\w+)?");

    /** the picture scaled down to fit w x h, in its own format; a file that is no picture as it is */
    private static byte[] scaled(byte[] data, int w, int h, String name) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null || w <= 0 || h <= 0 || (img.getWidth() <= w && img.getHeight() <= h)) {
            return data;
        }
        double k = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
        int sw = Math.max(1, (int) (img.getWidth() * k)), sh = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage out = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img, 0, 0, sw, sh, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (!ImageIO.write(out, format.equals("jpg") ? "jpeg" : format, bytes)) {
            return data;
        }
        return bytes.toByteArray();
    }

    private byte[] held(String md, String ext) {
        synchronized (store) {
            return store.files.get(DIR + md + "." + (ext == null || ext.length() == 0 ? "file" : ext));
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the bytes of the multipart body's file part (its file name in filename[0]), or null */
    static byte[] filePart(byte[] body, String contentType, String[] filename) throws IOException {
        if (contentType == null || contentType.indexOf("boundary=") < 0) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        } else if (boundary.indexOf(';') >= 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                return null;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (headEnd > 0 && headEnd < next) {
                String head = text.substring(start, headEnd);
                int f = head.indexOf("filename=\"");
                if (f >= 0) {
                    filename[0] = new String(head.substring(f + 10, head.indexOf('"', f + 10)).getBytes("ISO-8859-1"), "UTF-8");
                    byte[] data = new byte[next - headEnd - 4];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                    return data;
                }
            }
            at = text.indexOf(delimiter, next + 2);
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
