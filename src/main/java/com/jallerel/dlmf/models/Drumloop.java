/*
 * Holds one drum loop's fixed details and its four tick patterns. The constructor sets the details
 * and leaves each pattern empty, for the reader to fill through its getter.
 */
package com.jallerel.dlmf.models;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

/**
 * One drum loop as read from its res/xml file. Each pattern maps a tick to the drum names played
 * on it, and every pattern is ticksInLoop ticks long. Serializable, so it can travel in Intent
 * extras; the lists put in the patterns must be serializable too (ArrayList).
 */
public class Drumloop implements Serializable {

    private String title;
    private String style;
    private String time;
    /**
     * The play screen uses this as the starting BPM of a loop picked outside a playlist.
     */
    private int recommendedRPM;
    private int ticksInBeat;
    private int ticksInLoop;
    /**
     * A TreeMap keeps ticks in ascending order, so iterating a pattern visits its hits in playing
     * order.
     */
    private TreeMap<Integer, List<String>> mainLoop = new TreeMap<>();
    private TreeMap<Integer, List<String>> drumRoll1 = new TreeMap<>();
    private TreeMap<Integer, List<String>> drumRoll2 = new TreeMap<>();
    private TreeMap<Integer, List<String>> outroLoop = new TreeMap<>();

    public Drumloop(String title, String style, String time, int recommendedRPM,
                    int ticksInBeat, int ticksInLoop) {
        this.title = title;
        this.style = style;
        this.time = time;
        this.recommendedRPM = recommendedRPM;
        this.ticksInBeat = ticksInBeat;
        this.ticksInLoop = ticksInLoop;
    }

    public String getTitle() {
        return title;
    }

    public String getStyle() {
        return style;
    }

    /**
     * The time signature, e.g. "4/4". The top number is the number of beats in a bar.
     */
    public String getTime() {
        return time;
    }

    public int getRecommendedRPM() {
        return recommendedRPM;
    }

    public int getTicksInBeat() {
        return ticksInBeat;
    }

    public int getTicksInLoop() {
        return ticksInLoop;
    }

    /**
     * Returns the field itself, so a caller that fills or changes the map changes this loop.
     */
    public TreeMap<Integer, List<String>> getMainLoop() {
        return mainLoop;
    }

    public TreeMap<Integer, List<String>> getDrumRoll1() {
        return drumRoll1;
    }

    public TreeMap<Integer, List<String>> getDrumRoll2() {
        return drumRoll2;
    }

    public TreeMap<Integer, List<String>> getOutroLoop() {
        return outroLoop;
    }
}
