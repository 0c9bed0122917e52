package com.frames.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the frame server FrameDownloader fetches its frame packs from (the host it names
 * cannot be reached here). Serves the four pack zips on a free port of 127.0.0.1; point FrameDownloader at
 * it with the system property frames.server = getUrl(). Each zip is built on request: its frames folder
 * holds frame1..frame3.png, 300x400 frames with a 40 px solid border (red, green, blue) around a
 * transparent hole (centre 150,200, size 220x320) where the photo shows, and its thumbnails folder holds the
 * same frames at a quarter of the size under the same names. Other paths answer 404.
 */
public final class FrameServer {
    /** Zip path, then the folders of frames and thumbnails inside it, as FrameDownloader lists them. */
    private static final String[][] PACKS = {
            {"/PuzzleFrames.zip", "PuzzleFrames/frames", "PuzzleFrames/thumbnails"},
            {"/CoffeePhotos.zip", "CoffeePhotos/Frames", "CoffeePhotos/Thumbnails"},
            {"/FunPhoto.zip", "FunPhoto/Frames", "FunPhoto/Thumbnails"},
            {"/funnyphotoeffects/FunnyMagazine.zip", "FunnyMagazine/Frames", "FunnyMagazine/Thumbnails"}};
    private static final int[] COLORS = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2};

    private final HttpServer server;

    /** Starts serving on a free port of 127.0.0.1. */
    public FrameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] zip = null;
        for (String[] pack : PACKS) {
            if (pack[0].equals(exchange.getRequestURI().getPath())) {
                zip = zip(pack);
            }
        }
        if (zip == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        }
        exchange.close();
    }

    private static byte[] zip(String[] pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int folder = 1; folder <= 2; folder++) {
                int scale = folder == 1 ? 1 : 4;
                for (int i = 0; i < COLORS.length; i++) {
                    zip.putNextEntry(new ZipEntry(pack[folder] + "/frame" + (i + 1) + ".png"));
                    ImageIO.write(frame(300 / scale, 400 / scale, 40 / scale, COLORS[i]), "png", zip);
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** A solid border of the given colour around a transparent hole. */
    private static BufferedImage frame(int width, int height, int border, int color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x < border || y < border || x >= width - border || y >= height - border;
                image.setRGB(x, y, edge ? color : 0);
            }
        }
        return image;
    }
}
