// Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin listed, puts their classes
// on the class paths, rewrites the few aapt2-only resource forms that Debian's aapt v1 rejects, and runs aapt once to
// make every R class and the binary resources (target/resources.ap_) that Robolectric loads.
// Arguments: the aapt command, the framework-res.apk to link against.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    static final Path TARGET = Paths.get("target");

    public static void main(String[] args) throws Exception {
        Set<String> compile = paths(TARGET.resolve("aars.txt"));
        Set<String> test = paths(TARGET.resolve("test-aars.txt"));
        // A test AAR that the compile list also names is dropped here, so it is unpacked only into
        // classes and the test set keeps only test-only AARs; both sets keep the order of their
        // listing files.
        test.removeAll(compile);
        // Each AAR's res folder is appended as a further -S after the app's own src/main/res, and
        // the -A, -I, -J and -F options are added only after the loop over the compile AARs.
        List<String> command = new ArrayList<>(List.of(args[0], "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        for (String aar : compile) {
            Path dir = unpack(Paths.get(aar), TARGET.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                fixResources(dir.resolve("res"));
                command.addAll(List.of("-S", dir.resolve("res").toString()));
            }
            // Every compile AAR must have an AndroidManifest.xml at its root, or readString throws
            // and the step fails; the package names gathered here go to --extra-packages, joined
            // with ':' (say "a.b:c.d"), so aapt also writes an R class for each library package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        // Test-only AARs add only classes to test-classes; their resources are never passed to
        // aapt.
        for (String aar : test) unpack(Paths.get(aar), TARGET.resolve("test-classes"));
        Path r = TARGET.resolve("generated-sources/r");
        Files.createDirectories(r);
        command.addAll(List.of("-A", "src/main/assets", "-I", args[1], "-J", r.toString(),
                "--extra-packages", String.join(":", packages), "-F", TARGET.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit from aapt throws, which fails the Maven build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * A missing list file gives an empty set; trim drops the trailing newline, and empty pieces
     * are skipped, so an empty file also gives an empty set.
     */
    static Set<String> paths(Path list) throws IOException {
        Set<String> set = new LinkedHashSet<>();
        if (Files.exists(list))
            for (String s : Files.readString(list).trim().split(File.pathSeparator)) if (!s.isEmpty()) set.add(s);
        return set;
    }

    /** Unzips an AAR once under target/aars and copies its classes.jar and libs/*.jar contents into classes. */
    static Path unpack(Path aar, Path classes) throws IOException {
        // "core-1.2.aar" gives the folder target/aars/core-1.2, so two AARs with the same file
        // name share one folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = TARGET.resolve("aars").resolve(name);
        // Unzipping into a .tmp folder and then moving it means the folder exists only after a
        // full unzip; the jar copying below still runs on every call.
        if (!Files.exists(dir)) {
            Path tmp = TARGET.resolve("aars").resolve(name + ".tmp");
            unzip(Files.newInputStream(aar), tmp, n -> true);
            Files.move(tmp, dir);
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        // META-INF entries are skipped so jar manifests and signatures are not copied; a class
        // found in several jars ends up as the copy from the last one copied.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classes, n -> !n.startsWith("META-INF/"));
        return dir;
    }

    interface Filter { boolean keep(String name); }

    static void unzip(InputStream in, Path to, Filter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                // Directory entries are skipped above, so parent folders are made here for each
                // file.
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt v1 rejects; drops resource folders qualified above API 29. */
    static void fixResources(Path res) throws IOException {
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path d : dirs) {
                // The first "-v" and digits in the folder name decide, e.g. values-v31 is deleted
                // while values-v29 and layout-sw600dp-v13 stay.
                Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                    deleteTree(d);
                    continue;
                }
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                    for (Path f : files) {
                        String s = Files.readString(f), t = s;
                        // For example, <id name="x"/> becomes <item type="id" name="x"/>, and
                        // <dimen name="w">50%</dimen> becomes a fraction item holding 50%.
                        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        t = t.replaceAll("<dimen name=\"([^\"]+)\">([\\d.]+%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                        // In layout folders every "@id/ becomes "@+id/, so an id that a layout
                        // only refers to is declared there.
                        if (d.getFileName().toString().startsWith("layout"))
                            t = t.replaceAll("\"@id/", "\"@+id/");
                        t = stripAndroidAttrFormats(t);
                        // Files are rewritten only when something changed.
                        if (!t.equals(s)) Files.writeString(f, t);
                    }
                }
            }
        }
    }

    /** In a declare-styleable, an android: attribute may not be given a format again. */
    static String stripAndroidAttrFormats(String s) {
        // DOTALL lets .*? span lines, and being lazy it stops at the first closing tag, so each
        // declare-styleable is handled on its own.
        Matcher m = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find())
            m.appendReplacement(out, Matcher.quoteReplacement(m.group().replaceAll(
                    "<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
        return m.appendTail(out).toString();
    }

    static void deleteTree(Path p) throws IOException {
        try (var walk = Files.walk(p)) {
            // Reverse order visits children before their folders, so each folder is already empty
            // when it is deleted; the result of delete is not checked.
            walk.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
