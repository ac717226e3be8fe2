/*
 * Files keyed by multipart part name; putAll copies another cache's entries in, overwriting equal
 * keys, and skips null or empty input.
 */
package com.hk515.network.cache;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache {

    public ConcurrentHashMap<String, File> files = new ConcurrentHashMap<>();

    public void putAll(FileCache cache) {
        if (cache != null && cache.files != null && !cache.files.isEmpty()) {
            files.putAll(cache.files);
        }
    }

}
