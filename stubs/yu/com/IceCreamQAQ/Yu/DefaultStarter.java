package com.IceCreamQAQ.Yu;

import com.IceCreamQAQ.Yu.annotation.Event;
import com.IceCreamQAQ.Yu.annotation.EventListener;
import com.IceCreamQAQ.Yu.di.ConfigManagerDefaultImpl;
import com.IceCreamQAQ.Yu.di.YuContext;
import com.IceCreamQAQ.Yu.event.events.AppStartEvent;
import com.IceCreamQAQ.Yu.event.events.AppStopEvent;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Replacement for Yu's DefaultStarter: reads conf/*.properties, scans yu.scanPackages, builds the
 * YuContext and sends AppStartEvent (and, once started, AppStopEvent at JVM shutdown) to every
 * @EventListener.
 */
public class DefaultStarter {
    public static void start() {
        try {
            JSONObject config = new JSONObject();
            File[] files = new File("conf").listFiles((dir, name) -> name.endsWith(".properties"));
            if (files != null) {
                Arrays.sort(files);
                ConfigManagerDefaultImpl configManager = new ConfigManagerDefaultImpl();
                for (File file : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        configManager.loadConfigByProperties(config, in);
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            YuContext context = new YuContext(config, classes);
            Object packages = context.getConfig("yu.scanPackages");
            for (Object pkg : packages instanceof JSONArray ? (JSONArray) packages : Collections.emptyList()) {
                classes.addAll(scan(pkg.toString()));
            }
            List<Object> listeners = new ArrayList<>();
            for (Class<?> c : classes) {
                if (c.isAnnotationPresent(EventListener.class)) listeners.add(context.get(c));
            }
            post(listeners, new AppStartEvent());
            Runtime.getRuntime().addShutdownHook(new Thread(() -> post(listeners, new AppStopEvent())));
            // Like a server framework, Yu keeps the JVM up after the start until it is shut down.
            new Thread(() -> {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ignored) {
                }
            }, "Yu").start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void post(List<Object> listeners, Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(Event.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static List<Class<?>> scan(String pkg) throws IOException {
        String path = pkg.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(path))) {
            if (url.getProtocol().equals("jar")) {
                ((JarURLConnection) url.openConnection()).getJarFile().stream()
                        .map(entry -> entry.getName())
                        .filter(name -> name.startsWith(path + "/") && name.endsWith(".class"))
                        .forEach(name -> names.add(name.substring(0, name.length() - 6).replace('/', '.')));
            } else {
                try (Stream<Path> walk = Files.walk(Paths.get(url.toURI()))) {
                    Path root = Paths.get(url.toURI());
                    names.addAll(walk.map(p -> root.relativize(p).toString())
                            .filter(name -> name.endsWith(".class"))
                            .map(name -> pkg + "." + name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                            .collect(Collectors.toList()));
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable ignored) {
                // a class whose dependencies are absent is not the application's to start
            }
        }
        return classes;
    }
}
