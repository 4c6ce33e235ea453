package com.syridex.stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in backend: the textbooks' files. Every file under data/books is served at /books/...
 * (page images, track audio, book.json), and each book's catalogue /books/<id>/book.json.zip is
 * zipped by the server from that book's book.json.
 */
class BookActions {

    static final File BOOKS = new File(StubServer.DATA_DIR, "books");

    static void register(StubServer server) {
        try {
            File zips = Files.createTempDirectory("stub-books").toFile();
            zips.deleteOnExit();
            File[] books = BOOKS.listFiles();
            for (File book : books == null ? new File[0] : books) {
                serve(server, book, "/books/" + book.getName());
                File zip = new File(zips, book.getName() + ".zip");
                zip.deleteOnExit();
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry("book.json"));
                    out.write(Files.readAllBytes(new File(book, "book.json").toPath()));
                }
                server.files.put("/books/" + book.getName() + "/book.json.zip", zip);
            }
        } catch (IOException e) {
            throw new RuntimeException("books not served", e);
        }
    }

    private static void serve(StubServer server, File file, String path) {
        File[] children = file.listFiles();
        if (children == null) {
            server.files.put(path, file);
            return;
        }
        for (File child : children) serve(server, child, path + "/" + child.getName());
    }
}
