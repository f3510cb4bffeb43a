/*
 * Keeps the known resources in a process-wide registry backed by one JSON file. The single
 * instance loads the whole file into a map keyed by resource id on first access. Each register
 * call adds or replaces one entry and rewrites the full file, and lookups scan the map. A
 * ReentrantLock guards the map for both operations.
 */
package com.alibaba.cchannel.registry.store;

import com.alibaba.cchannel.registry.metainfo.Resource;
import com.alibaba.cchannel.registry.metainfo.ResourceDomain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 资源注册管理中心
 *
 */
public final class ResourceRegistry {

    private final File file;
    private final Map<Integer, Resource> resources;
    private final Lock lock = new ReentrantLock();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed registry
     * to other threads.
     */
    private static volatile ResourceRegistry instance;

    private ResourceRegistry(File file) {
        BufferedReader reader;
        try {
            // An empty or whitespace-only file gives an empty map, so a freshly created file is
            // valid.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String jsonString = readAll(reader);
            if (jsonString != null && jsonString.trim().length() > 0) {
                this.resources = ResourceJsonConverter.parseResources(jsonString);
            } else {
                this.resources = new HashMap<Integer, Resource>();
            }
            this.file = file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ResourceRegistry getInstance(File file) {
        // The file is checked on every call, but once the instance exists the argument is
        // otherwise ignored and the first file's registry is returned.
        if (file == null || !file.exists()) throw new IllegalArgumentException("file not exist ");
        if (instance == null) {
            synchronized (ResourceRegistry.class) {
                if (instance == null) {
                    instance = new ResourceRegistry(file);
                }
            }
        }
        return instance;
    }

    /**
     * Lines are joined without separators, which is harmless for JSON because newlines there are
     * only whitespace.
     */
    private static String readAll(BufferedReader reader) {
        StringBuilder sb = new StringBuilder();
        try {
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This is a linear scan under the registry lock with no ordering, so if two resources match, which one is
     * returned is unspecified. It throws rather than returning null when nothing matches.
     */
    public final Resource findResource(ResourceDomain domain, String resourceName, String version) {
        lock.lock();
        try {
            for (Map.Entry<Integer, Resource> entry : resources.entrySet()) {
                Resource resource = entry.getValue();
                if (resource.getDomain().equals(domain)
                        && resource.getResourceName().equals(resourceName)
                        && resource.getVersion().equals(version)) {
                    return resource;
                }
            }
        } finally {
            lock.unlock();
        }
        throw new IllegalStateException("can't find any resource with domain : " + domain +
                " resourceName : " + resourceName +
                ", version : " + version);
    }


    /**
     * Parsing happens before the lock is taken, so malformed data throws without touching the map
     * or file. A resource with an existing id replaces the old entry, and the file is truncated
     * and rewritten with every resource, not appended.
     */
    public final Resource register(byte[] resourceData) {
        Resource resource = ResourceJsonConverter.deserialize(resourceData);
        lock.lock();
        FileOutputStream out = null;
        try {
            // The map is updated before the write, so if writing fails the in-memory entry stays
            // while the file keeps its previous content, or may be left truncated.
            resources.put(resource.getResourceId(), resource);
            out = new FileOutputStream(file, false);
            out.write(ResourceJsonConverter.toJson(resources).getBytes(Charset.forName("utf-8")));
            return resource;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("file not found : ", e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
