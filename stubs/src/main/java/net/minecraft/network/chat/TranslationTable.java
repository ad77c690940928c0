// Stand-in for Minecraft's language table (the real game is not available here): every assets/*/lang/en_us.json on the class path, merged.
package net.minecraft.network.chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Merges every en_us.json found under assets on the class path into one map, built once on the
 * first lookup; the game instead loads the chosen language through its resource manager, with
 * en_us only as a fallback.
 */
final class TranslationTable {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Map<String, String> table;

    private TranslationTable() {
    }

    static String get(String key) {
        return table().getOrDefault(key, key);
    }

    /** Fills %s (in turn), %1$s (by position) and %% into the translated pattern. */
    static String format(String key, Object[] args) {
        // A placeholder whose index falls outside the arguments stays as written, e.g. "%2$s" with
        // one argument or "%0$s" stays "%2$s" or "%0$s", and a '%' that starts none of %%, %s or
        // %n$s is copied as text; in Minecraft either case makes the whole translated pattern show
        // unformatted.
        String pattern = get(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(args, next++, "%s"));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && pattern.startsWith("$s", j)) {
                    int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    out.append(arg(args, index, pattern.substring(i, j + 2)));
                    i = j + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index, String placeholder) {
        if (index < 0 || index >= args.length) return placeholder;
        Object a = args[index];
        return a instanceof Component component ? component.getString() : String.valueOf(a);
    }

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            synchronized (TranslationTable.class) {
                if (table == null) table = load();
                t = table;
            }
        }
        return t;
    }

    private static Map<String, String> load() {
        Set<String> roots = new LinkedHashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TranslationTable.class.getClassLoader();
        Map<String, String> result = new HashMap<>();
        try {
            Enumeration<URL> urls = loader.getResources("assets");
            while (urls.hasMoreElements()) roots.add(urls.nextElement().toString());
        } catch (IOException ignored) {
            // fall back to the class path entries below
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(new File(entry).toURI().toString());
        }
        for (String root : roots) {
            try {
                loadRoot(new URL(root), result);
            } catch (IOException | URISyntaxException | RuntimeException ignored) {
                // an unreadable root gives no translations
            }
        }
        return Map.copyOf(result);
    }

    private static void loadRoot(URL url, Map<String, String> result) throws IOException, URISyntaxException {
        if ("jar".equals(url.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                readJar(jar, result);
            }
            return;
        }
        if (!"file".equals(url.getProtocol())) return;
        Path path = Path.of(url.toURI());
        if (Files.isRegularFile(path) && path.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(path.toFile())) {
                readJar(jar, result);
            }
            return;
        }
        Path assets = path.getFileName() != null && path.getFileName().toString().equals("assets") ? path : path.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) result.putAll(parse(Files.readString(lang, StandardCharsets.UTF_8)));
            }
        }
    }

    private static void readJar(JarFile jar, Map<String, String> result) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                try (InputStream in = jar.getInputStream(entry)) {
                    result.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        }
    }

    /** Parses a flat JSON object of string keys to string values. */
    static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();
        int[] pos = {0};
        skipSpace(json, pos);
        expect(json, pos, '{');
        skipSpace(json, pos);
        if (peek(json, pos) == '}') return map;
        while (true) {
            skipSpace(json, pos);
            String key = readString(json, pos);
            skipSpace(json, pos);
            expect(json, pos, ':');
            skipSpace(json, pos);
            map.put(key, readString(json, pos));
            skipSpace(json, pos);
            char c = peek(json, pos);
            pos[0]++;
            if (c == '}') return map;
            if (c != ',') throw new IllegalArgumentException("Expected , or } at " + (pos[0] - 1));
        }
    }

    private static char peek(String s, int[] pos) {
        if (pos[0] >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
        return s.charAt(pos[0]);
    }

    private static void expect(String s, int[] pos, char c) {
        if (peek(s, pos) != c) throw new IllegalArgumentException("Expected " + c + " at " + pos[0]);
        pos[0]++;
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = peek(s, pos);
            pos[0]++;
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = peek(s, pos);
            pos[0]++;
            switch (e) {
                case '"', '\\', '/' -> sb.append(e);
                case 'b' -> sb.append('\b');
                case 'f' -> sb.append('\f');
                case 'n' -> sb.append('\n');
                case 'r' -> sb.append('\r');
                case 't' -> sb.append('\t');
                case 'u' -> {
                    sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                }
                default -> throw new IllegalArgumentException("Bad escape \\" + e);
            }
        }
    }
}
