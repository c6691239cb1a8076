/*
 * Splits a list of values into consecutive chunks whose estimated filter-string size stays near a
 * fixed character budget. The constructor copies the input into its own queue and fixes a
 * per-value overhead. Callers then alternate hasMoreData and nextChunk, and each call drains
 * values from the front of that queue until it is empty. The main method runs three sample lists
 * through this loop and prints the length and text of what DataManager.buildFilterString makes of
 * each chunk.
 */
package com.galleto.interfaces.file.datamanager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

public class ChunkManager {
    /**
     * Holds a copy of the input, so polling here does not remove anything from the caller's list.
     */
    private LinkedList queue;
    private int fieldNameChars;
    private static final int CHUNK_CHARS = 1600;

    public ChunkManager(String fieldName, LinkedList stringList) {
        this.queue = new LinkedList(stringList);

        Object sample = stringList.peek();

        // estimated per-value overhead in the filter string, larger for quoted string values
        fieldNameChars = fieldName != null ? fieldName.length() : 0;
        // Only the first element decides the type. For example, "externalId" (10 chars) with a
        // String first value gives 24 per value, and "value" (5) with an Integer first value gives
        // 13.
        fieldNameChars += sample != null && sample instanceof String ? 14 : 8;
    }

    public boolean hasMoreData() {
        return this.queue.size() > 0;
    }

    public ArrayList nextChunk() {
        if (hasMoreData()) {
            ArrayList chunk = new ArrayList();
            Object value;

            int charCount = 0;

            // The budget is checked before a value is added, so a chunk can overshoot it by one
            // value. With the seed strings, each value costs 58 (24 overhead plus 34 chars): 27
            // values reach 1566, still under 1600, so the 28th is added and the total becomes
            // 1624. Every returned chunk holds at least one value.
            while (hasMoreData() && charCount < CHUNK_CHARS) {
                value = this.queue.poll();
                chunk.add(value);
                charCount += (fieldNameChars + String.valueOf(value).length());
            }

            return chunk;
        }

        // Returns null, not an empty list, once the queue is drained.
        return null;
    }

    public static void main(String[] args) {
        // test
        String seed = "110-0100-10009:30-100:30-100-002";

        LinkedList<String> stringList = new LinkedList<>();
        for (int i=10; i<100; i++){
            stringList.add(seed + i);
        }

        ChunkManager cm = new ChunkManager("externalId", stringList);
        ArrayList chunk;

        while (cm.hasMoreData()) {
            chunk = cm.nextChunk();

            String output = DataManager.buildFilterString("externalId", chunk);

            System.out.println("(" + output.length() + ")");
            System.out.println(output);
        }

        stringList = new LinkedList<>();
        for (int i=0; i<100; i++){
            stringList.add(UUID.randomUUID().toString());
        }

        ChunkManager cmId = new ChunkManager("Id", stringList);

        while (cmId.hasMoreData()) {
            chunk = cmId.nextChunk();

            String output = DataManager.buildFilterString("Id", chunk);

            System.out.println("(" + output.length() + ")");
            System.out.println(output);
        }

        LinkedList<Integer> intList = new LinkedList<>();
        for (int i=543; i<1000; i++){
            intList.add(1000+i);
        }

        ChunkManager cmi = new ChunkManager("value", intList);

        while (cmi.hasMoreData()) {
            chunk = cmi.nextChunk();

            String output = DataManager.buildFilterString("value", chunk);

            System.out.println("(" + output.length() + ")");
            System.out.println(output);
        }
    }
}
