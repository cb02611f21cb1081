import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Android build step that Maven runs (exec-maven-plugin) before compiling. Plain JDK 17, no dependencies:
 *   java build/AndroidPrep.java key=value ...
 *
 *  1. unpacks every AAR listed in aars=FILE (written by maven-dependency-plugin:build-classpath) to unpack=DIR/NAME/
 *  2. extracts each AAR's classes.jar and libs/*.jar into classes=DIR (target/classes or target/test-classes),
 *     which Maven puts on the compile and test class paths
 *  0. only if srcOut= is given: copies the sources of src= (comma-separated roots) into srcOut=, less the paths
 *     listed in leftOut= (one path a line relative to a root, '#' starts a comment); the compilers read that copy
 *  3. only if manifest= is given: runs aapt (v1) over res= (the app's) and every AAR's res/, generating R.java
 *     for the manifest's package, for extraPackages= and for every AAR's package (library code reads its own R
 *     class at run time), plus a resources APK apk=; then writes Robolectric's test_config.properties.
 *
 * R.java is written from aapt's R.txt: every symbol for the app's package and extraPackages, and for each library
 * package only the symbols listed in its AAR's R.txt (as AGP does; full copies for ~50 packages are ~100 MB of Java).
 *
 * aapt v1 with the API 29 framework-res rejects a few things that AGP's aapt2 accepts; aapt compiles copies of
 * the app's and the AARs' res/ in which they are rewritten (see fixForAaptV1), so aapt's error messages name files
 * under unpack=DIR/_app-res/ (same layout as src/main/res). res/navigation*, a type aapt v1 does not know, is
 * compiled as res/xml* and R gets a "navigation" class all the same.
 */
public class AndroidPrep {
    public static void main(String[] argv) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : argv) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        if (a.containsKey("srcOut")) copySources(a);
        Path aars = Paths.get(a.get("aars")), unpack = Paths.get(a.get("unpack")), classes = Paths.get(a.get("classes"));

        // 1 + 2: AARs
        List<Path> files = new ArrayList<>();               // aars.txt: AAR paths, ':'-separated
        for (String f : Files.readString(aars).trim().split(File.pathSeparator)) if (!f.isBlank()) files.add(Paths.get(f));
        deleteTree(unpack);
        List<Path> libRes = new ArrayList<>();
        Map<String, List<Path>> libRTxt = new TreeMap<>();   // AAR package -> R.txt of the AARs with that package
        long t0 = System.currentTimeMillis();
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpack.resolve(name);
            for (int k = 2; Files.exists(dir); k++) dir = unpack.resolve(name + "-" + k);   // same name, other group
            unzip(aar, dir, false);
            for (Path jar : jarsOf(dir)) unzip(jar, classes, true);
            if (Files.isDirectory(dir.resolve("res"))) libRes.add(dir.resolve("res"));
            if (Files.exists(dir.resolve("AndroidManifest.xml")))
                libRTxt.computeIfAbsent(packageOf(dir.resolve("AndroidManifest.xml")), k -> new ArrayList<>()).add(dir.resolve("R.txt"));
        }
        System.out.println("[android-prep] " + files.size() + " AARs from " + aars + ": classes -> " + classes);
        if (!a.containsKey("manifest")) return;

        // 3: aapt
        Path manifest = Paths.get(a.get("manifest"));
        String appPackage = packageOf(manifest);
        Set<String> extra = new TreeSet<>();
        for (String p : a.getOrDefault("extraPackages", "").split("[:,\\s]+")) if (!p.isEmpty()) extra.add(p);
        extra.remove(appPackage);
        libRTxt.keySet().removeAll(extra);
        libRTxt.remove(appPackage);

        // aapt compiles copies (the AARs' are copies already): first -S wins, so the app's res, then the libraries
        List<Path> resDirs = new ArrayList<>();
        int n = 0;
        for (String r : a.get("res").split(",")) {
            if (!Files.isDirectory(Paths.get(r))) continue;
            Path copy = unpack.resolve("_app-res" + (n++ == 0 ? "" : "-" + n));
            copyTree(Paths.get(r), copy);
            resDirs.add(copy);
        }
        resDirs.addAll(libRes);
        Set<String> navigation = new TreeSet<>();
        for (Path res : resDirs) { navigation.addAll(navigationToXml(res)); fixForAaptV1(res); }

        Path rDir = Paths.get(a.get("rjava"));
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = Paths.get(a.get("apk")).toAbsolutePath();
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
            "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString(), "-I", a.get("framework"),
            "-J", unpack.resolve("_aapt-R").toString(), "--output-text-symbols", unpack.toString(), // R.txt; its R.java is not used
            "-F", apk.toString()));
        Files.createDirectories(unpack.resolve("_aapt-R"));
        if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) { cmd.add("-A"); cmd.add(a.get("assets")); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        System.out.println("[android-prep] aapt: " + resDirs.size() + " res dirs (" + (System.currentTimeMillis() - t0) + " ms so far)");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("[android-prep] aapt failed: " + String.join(" ", cmd));
            System.exit(1);
        }
        // R classes: the app's package and extraPackages get every symbol; each library package only the
        // symbols of its AAR's R.txt (what AGP does; full copies for ~50 packages would be ~100 MB of Java)
        Map<String, Map<String, String>> symbols = readSymbols(unpack.resolve("R.txt"));
        restoreRemovedAttrs(symbols.get("styleable"));
        if (!navigation.isEmpty()) {
            Map<String, String> nav = new LinkedHashMap<>();
            for (String name : navigation) nav.put(name, symbols.get("xml").get(name));
            symbols.put("navigation", nav);
        }
        writeR(rDir, appPackage, symbols, null);
        for (String p2 : extra) writeR(rDir, p2, symbols, null);
        for (Map.Entry<String, List<Path>> lib : libRTxt.entrySet()) {
            boolean everything = lib.getValue().stream().anyMatch(r -> !Files.exists(r));   // an AAR without R.txt
            Map<String, Map<String, String>> only = new HashMap<>();
            for (Path rtxt : lib.getValue()) if (!everything)
                for (Map.Entry<String, Map<String, String>> t : readSymbols(rtxt).entrySet())
                    only.computeIfAbsent(t.getKey(), k -> new LinkedHashMap<>()).putAll(t.getValue());
            writeR(rDir, lib.getKey(), symbols, everything ? null : only);
        }
        System.out.println("[android-prep] R classes: " + (1 + extra.size() + libRTxt.size()) + " packages (" + (System.currentTimeMillis() - t0) + " ms in all)");

        if (a.containsKey("testConfig")) {
            Path cfg = Paths.get(a.get("testConfig"));
            Files.createDirectories(cfg.getParent());
            Files.writeString(cfg,
                "android_resource_apk=" + apk + "\n" +
                "android_merged_manifest=" + manifest.toAbsolutePath() + "\n" +
                "android_custom_package=" + appPackage + "\n");
        }
    }

    /** Copies every .kt/.java file of the src= roots into srcOut=, except those named in leftOut=. */
    static void copySources(Map<String, String> a) throws IOException {
        Set<String> left = new HashSet<>();
        Path list = Paths.get(a.getOrDefault("leftOut", "left-out.txt"));
        if (Files.exists(list)) for (String line : Files.readAllLines(list)) {
            String t = line.replaceFirst("#.*", "").trim();
            if (!t.isEmpty()) left.add(t);
        }
        Path out = Paths.get(a.get("srcOut"));
        deleteTree(out);
        int n = 0;
        for (String root : a.get("src").split(",")) {
            Path r = Paths.get(root);
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path p : s.filter(f -> f.toString().matches(".*\\.(kt|java)")).collect(Collectors.toList())) {
                    String rel = r.relativize(p).toString().replace(File.separatorChar, '/');
                    if (left.contains(rel)) continue;
                    Path q = out.resolve(root.replaceAll("[^A-Za-z0-9]", "_")).resolve(rel);
                    Files.createDirectories(q.getParent());
                    Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
                    n++;
                }
            }
        }
        System.out.println("[android-prep] " + n + " source files -> " + out + " (" + left.size() + " left out)");
    }

    /** Framework attributes newer than framework-res (API 29) that libraries use: name -> id on API 35. */
    static final Map<String, Integer> NEWER_FRAMEWORK_ATTRS = Map.of("lStar", 0x01010647);
    /** styleable name -> framework attrs taken out of it before aapt, put back into R afterwards */
    static final Map<String, Set<String>> removedAttrs = new TreeMap<>();

    /** Rewrites resource XML that aapt v1 (+ API 29 framework-res) rejects but aapt2 accepts. */
    static void fixForAaptV1(Path res) throws IOException {
        // resources for API 30+ (res/values-v31 ...) may name framework things API 29 lacks: leave them out
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.collect(Collectors.toList())) {
                Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) deleteTree(d);
            }
        }
        Pattern styleable = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
        for (Path x : xmlFiles(res)) {
            String s = Files.readString(x), t = s;
            for (String attr : NEWER_FRAMEWORK_ATTRS.keySet()) {
                if (!t.contains("android:" + attr)) continue;
                Matcher m = styleable.matcher(t);
                StringBuilder out = new StringBuilder();
                while (m.find()) {
                    String body = m.group(2).replaceAll("\\s*<attr\\s+name=\"android:" + attr + "\"\\s*/>", "");
                    if (!body.equals(m.group(2))) removedAttrs.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(attr);
                    m.appendReplacement(out, Matcher.quoteReplacement(m.group(0).replace(m.group(2), body)));
                }
                m.appendTail(out);
                t = out.toString()
                    .replaceAll("\\s*<item\\s+name=\"android:" + attr + "\"\\s*>[^<]*</item>", "")  // in styles
                    .replaceAll("\\s+android:" + attr + "=\"[^\"]*\"", "");                          // in color XML
            }
            t = t
                // a layout may name an id that is declared (@+id) further down the same file
                .replace("\"@id/", "\"@+id/")
                // <id name="x"/>  ->  <item type="id" name="x"/>
                .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                // <attr format="dimension" name="android:translationX"/>: a framework attr cannot be re-typed
                .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
            if (!t.equals(s)) Files.writeString(x, t);
        }
    }

    /** res/navigation[-q]/X.xml -> res/xml[-q]/X.xml and @navigation/ -> @xml/; returns the graph names. */
    static Set<String> navigationToXml(Path res) throws IOException {
        Set<String> names = new TreeSet<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(d -> d.getFileName().toString().matches("navigation(-.*)?")).collect(Collectors.toList());
        }
        for (Path d : dirs) {
            Path xml = res.resolve(d.getFileName().toString().replaceFirst("^navigation", "xml"));
            Files.createDirectories(xml);
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : s.collect(Collectors.toList())) {
                    names.add(f.getFileName().toString().replaceFirst("\\.xml$", ""));
                    Files.move(f, xml.resolve(f.getFileName()));
                }
            }
            Files.delete(d);
        }
        if (!dirs.isEmpty() || !names.isEmpty()) {
            for (Path x : xmlFiles(res)) {
                String s = Files.readString(x);
                if (s.contains("@navigation/")) Files.writeString(x, s.replace("@navigation/", "@xml/"));
            }
        }
        return names;
    }

    /** R.txt ("int[] styleable Foo { 0x.. }", "int id bar 0x7f..") -> type -> name -> Java initializer */
    static Map<String, Map<String, String>> readSymbols(Path rTxt) throws IOException {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.trim().split(" ", 4);      // int[]|int, type, name, value
            if (f.length == 4) m.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[3]);
        }
        return m;
    }

    /** Puts the attrs that fixForAaptV1 took out back into their styleable arrays (kept sorted by id, as aapt
     *  does) and index fields, so that library code reading e.g. R.styleable.ColorStateListItem_android_lStar works. */
    static void restoreRemovedAttrs(Map<String, String> styleables) {
        if (styleables == null) return;
        for (Map.Entry<String, Set<String>> e : removedAttrs.entrySet()) {
            String name = e.getKey();
            if (!styleables.containsKey(name)) continue;
            for (String attr : e.getValue()) {
                List<Integer> ids = new ArrayList<>();
                for (String v : styleables.get(name).replaceAll("[{}\\s]", "").split(","))
                    if (!v.isEmpty()) ids.add(Integer.decode(v));
                int id = NEWER_FRAMEWORK_ATTRS.get(attr), at = 0;
                while (at < ids.size() && Integer.compareUnsigned(ids.get(at), id) < 0) at++;
                ids.add(at, id);
                for (Map.Entry<String, String> f : styleables.entrySet()) {      // shift the index fields
                    if (f.getKey().startsWith(name + "_") && !f.getValue().startsWith("{")
                            && name.equals(styleableOf(styleables, f.getKey()))) {
                        int i = Integer.parseInt(f.getValue());
                        if (i >= at) f.setValue(String.valueOf(i + 1));
                    }
                }
                styleables.put(name, ids.stream().map(i -> String.format("0x%x", i)).collect(Collectors.joining(", ", "{ ", " }")));
                styleables.put(name + "_android_" + attr, String.valueOf(at));
            }
        }
    }

    /** The styleable an index field belongs to: the longest styleable name that prefixes it before an '_'. */
    private static String styleableOf(Map<String, String> styleables, String field) {
        String owner = null;
        for (Map.Entry<String, String> s : styleables.entrySet())
            if (s.getValue().startsWith("{") && field.startsWith(s.getKey() + "_")
                    && (owner == null || s.getKey().length() > owner.length())) owner = s.getKey();
        return owner;
    }

    /** Writes PACKAGE/R.java with the ids of all; only the type/name pairs of only, if given. */
    static void writeR(Path rDir, String pkg, Map<String, Map<String, String>> all,
                       Map<String, Map<String, String>> only) throws IOException {
        StringBuilder j = new StringBuilder("/* Generated by build/AndroidPrep.java from aapt's R.txt. */\npackage ")
            .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> type : all.entrySet()) {
            Map<String, String> want = only == null ? type.getValue() : only.get(type.getKey());
            if (want == null || want.isEmpty()) continue;
            j.append("    public static final class ").append(type.getKey()).append(" {\n");
            for (String name : want.keySet()) {
                String v = type.getValue().get(name);
                if (v == null) continue;
                j.append("        public static final ").append(v.startsWith("{") ? "int[] " : "int ")
                 .append(name).append(" = ").append(v).append(";\n");
            }
            j.append("    }\n");
        }
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, j.append("}\n").toString());
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
        return jars;
    }

    static String packageOf(Path manifest) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
            .getDocumentElement().getAttribute("package");
    }

    static void unzip(Path zip, Path to, boolean classPath) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                Path out = to.resolve(n).normalize();
                if (!out.startsWith(to.normalize())) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // on the class path: leave out module descriptors and jar signatures
                if (classPath && (n.endsWith("module-info.class") || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)"))) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
