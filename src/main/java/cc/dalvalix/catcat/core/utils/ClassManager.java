/*
 * Collects the program's own classes under cc/dalvalix/catcat/ into one list held by a lazily made
 * singleton. The classes come from the class folder when the code source is a directory, and from
 * the jar's entries otherwise. init must run before the list is read; each call clears and refills
 * it, loads each class without initializing it, and skips any class that fails to link.
 * getClassList filters the list by annotation. getClassArrayList hands out the live list, so
 * callers' additions are seen by later readers.
 */
package cc.dalvalix.catcat.core.utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 类管理：程序自身 cc.dalvalix.catcat 包下的所有类，取自类目录或 jar
 */
public class ClassManager {
    /**
     * Slash-separated prefix, so it fits jar entry names and also folder paths once their
     * separators are turned into slashes.
     */
    private static final String ROOT = "cc/dalvalix/catcat/";
    private static ClassManager instance;

    private final ArrayList<Class<?>> classList = new ArrayList<>();

    public static synchronized ClassManager getInstance() {
        if (instance == null) instance = new ClassManager();
        return instance;
    }

    /**
     * 扫描程序自身的类；再次调用时重新扫描
     */
    public static void init() throws IOException, URISyntaxException {
        Path location = Paths.get(ClassManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names;
        if (Files.isDirectory(location)) {
            try (Stream<Path> walk = Files.walk(location.resolve(ROOT))) {
                // Paths are made relative to the code source and given slashes, so they take the
                // same form as jar entry names; folders come along too but fail the .class check
                // below.
                names = walk.map(p -> location.relativize(p).toString().replace(File.separatorChar, '/')).collect(Collectors.toList());
            }
        } else {
            try (JarFile jar = new JarFile(location.toFile())) {
                names = jar.stream().map(entry -> entry.getName()).filter(name -> name.startsWith(ROOT)).collect(Collectors.toList());
            }
        }
        ClassManager manager = getInstance();
        manager.classList.clear();
        for (String name : names) {
            if (!name.endsWith(".class")) continue;
            try {
                // Cutting the six characters of .class and turning slashes to dots gives the
                // binary name, e.g. cc/dalvalix/catcat/Start.class becomes
                // cc.dalvalix.catcat.Start; false keeps static initializers from running.
                manager.classList.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ClassManager.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ignored) {
                // 依赖缺失的类跳过
            }
        }
    }

    /**
     * 带有指定注解的类
     */
    public List<Class<?>> getClassList(Class<? extends Annotation> annotation) {
        // isAnnotationPresent only sees annotations kept at runtime.
        return classList.stream().filter(c -> c.isAnnotationPresent(annotation)).collect(Collectors.toList());
    }

    public ArrayList<Class<?>> getClassArrayList() {
        return classList;
    }
}
