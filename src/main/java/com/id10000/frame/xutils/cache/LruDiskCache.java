package com.id10000.frame.xutils.cache;

import com.id10000.frame.xutils.util.IOUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有大小上限和过期时间的磁盘缓存。每个条目有 valueCount 个文件（文件名为 key 的 MD5 加序号），
 * 条目的过期时间记在目录下的 journal 文件中；超过 maxSize 时按最近最少使用删除。
 */
public final class LruDiskCache implements Closeable {

    static final String JOURNAL_FILE = "journal";
    static final String MAGIC = "com.id10000.LruDiskCache";

    private final File directory;
    private final File journalFile;
    private final int appVersion;
    private final int valueCount;
    private long maxSize;
    private long size = 0;
    private boolean closed = false;

    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private LruDiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.journalFile = new File(directory, JOURNAL_FILE);
    }

    public static LruDiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("can not create " + directory);
        }
        LruDiskCache cache = new LruDiskCache(directory, appVersion, valueCount, maxSize);
        cache.readJournal();
        cache.trimToSize();
        return cache;
    }

    private void readJournal() throws IOException {
        if (!journalFile.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new FileReader(journalFile));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String count = reader.readLine();
            if (!MAGIC.equals(magic) || !String.valueOf(appVersion).equals(version)
                    || !String.valueOf(valueCount).equals(count)) {
                // 版本不同，旧缓存作废
                reader.close();
                delete();
                directory.mkdirs();
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length != 2) {
                    continue;
                }
                Entry entry = new Entry(parts[0]);
                entry.expiryTimestamp = Long.parseLong(parts[1]);
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    File f = entry.getCleanFile(i);
                    if (!f.isFile()) {
                        complete = false;
                        break;
                    }
                    entry.lengths[i] = f.length();
                }
                if (complete) {
                    entry.readable = true;
                    lruEntries.put(entry.diskKey, entry);
                    size += entry.totalLength();
                }
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    private synchronized void writeJournal() throws IOException {
        File tmp = new File(directory, JOURNAL_FILE + ".tmp");
        Writer writer = new FileWriter(tmp);
        try {
            writer.write(MAGIC + "\n" + appVersion + "\n" + valueCount + "\n");
            for (Entry entry : lruEntries.values()) {
                if (entry.readable) {
                    writer.write(entry.diskKey + " " + entry.expiryTimestamp + "\n");
                }
            }
        } finally {
            IOUtils.closeQuietly(writer);
        }
        if (!tmp.renameTo(journalFile)) {
            throw new IOException("can not write " + journalFile);
        }
    }

    private static String diskKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * 条目不存在、未写完或已过期时返回 null（过期的条目同时删除）
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        String diskKey = diskKey(key);
        Entry entry = lruEntries.get(diskKey);
        if (entry == null || !entry.readable) {
            return null;
        }
        if (entry.expiryTimestamp < System.currentTimeMillis()) {
            removeByDiskKey(diskKey);
            return null;
        }
        FileInputStream[] ins = new FileInputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (FileInputStream in : ins) {
                IOUtils.closeQuietly(in);
            }
            removeByDiskKey(diskKey);
            return null;
        }
        return new Snapshot(ins, entry.lengths.clone());
    }

    /**
     * 同一条目正在被编辑时返回 null
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        String diskKey = diskKey(key);
        Entry entry = lruEntries.get(diskKey);
        if (entry == null) {
            entry = new Entry(diskKey);
            lruEntries.put(diskKey, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    public File getCacheFile(String key, int index) {
        return new File(directory, diskKey(key) + "." + index);
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized long getMaxSize() {
        return maxSize;
    }

    public synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trimToSize();
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        return removeByDiskKey(diskKey(key));
    }

    private synchronized boolean removeByDiskKey(String diskKey) {
        Entry entry = lruEntries.get(diskKey);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            entry.getCleanFile(i).delete();
        }
        size -= entry.totalLength();
        lruEntries.remove(diskKey);
        return true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        writeJournal();
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        writeJournal();
        closed = true;
    }

    /**
     * 关闭并删除缓存目录下的全部文件
     */
    public void delete() throws IOException {
        synchronized (this) {
            closed = true;
            lruEntries.clear();
            size = 0;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private synchronized void trimToSize() {
        Iterator<Map.Entry<String, Entry>> it = lruEntries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Entry entry = it.next().getValue();
            if (entry.currentEditor != null || !entry.readable) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                entry.getCleanFile(i).delete();
            }
            size -= entry.totalLength();
            it.remove();
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                File clean = entry.getCleanFile(i);
                clean.delete();
                dirty.renameTo(clean);
                long oldLength = entry.lengths[i];
                entry.lengths[i] = clean.length();
                size = size - (entry.readable ? oldLength : 0) + entry.lengths[i];
            } else {
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        if (success) {
            entry.readable = true;
            entry.expiryTimestamp = editor.expiryTimestamp;
        } else if (!entry.readable) {
            lruEntries.remove(entry.diskKey);
        }
        trimToSize();
    }

    public final class Snapshot implements Closeable {
        private final FileInputStream[] ins;
        private final long[] lengths;

        private Snapshot(FileInputStream[] ins, long[] lengths) {
            this.ins = ins;
            this.lengths = lengths;
        }

        public FileInputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                IOUtils.closeQuietly(in);
            }
        }
    }

    public final class Editor {
        private final Entry entry;
        private long expiryTimestamp = Long.MAX_VALUE;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        public void setEntryExpiryTimestamp(long timestamp) {
            this.expiryTimestamp = timestamp;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (LruDiskCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String diskKey;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;
        private long expiryTimestamp = Long.MAX_VALUE;

        private Entry(String diskKey) {
            this.diskKey = diskKey;
            this.lengths = new long[valueCount];
        }

        long totalLength() {
            long total = 0;
            for (long l : lengths) {
                total += l;
            }
            return total;
        }

        File getCleanFile(int i) {
            return new File(directory, diskKey + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, diskKey + "." + i + ".tmp");
        }
    }
}
