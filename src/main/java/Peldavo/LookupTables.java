/*
 * Groups constant tables as interface fields, which Java makes public, static and final, so any
 * class can read them through the interface name.
 */
package Peldavo;

/**
 * LookupTables
 * Static data tables shared by the game.
 */
public interface LookupTables {

    /**
     * Six rows of four rising values, each ending at 100, except the last row, which is all zeros.
     */
    public static final int[][] hardnessThresholds = {
        new int[]{70, 80, 90, 100},
        new int[]{60, 75, 90, 100},
        new int[]{50, 70, 90, 100},
        new int[]{40, 65, 90, 100},
        new int[]{30, 60, 90, 100},
        new int[4] // all zeros
    };

    public static final int[] defaultThreshold = {50};

    /**
     * Built once, when the interface is initialized, so later changes to langStrings do not reach
     * this array or worldLabels.
     */
    public static final String[] skinLabels = {
        GameCanvas.langStrings[8],
        GameCanvas.langStrings[9],
        GameCanvas.langStrings[10]
    };

    public static final String[] codeTable = {
        "0000",
        "1000",
        "2000",
        "30000",
        "4000",
        "5000"
    };

    public static final String[] worldLabels = {
        GameCanvas.langStrings[14],
        GameCanvas.langStrings[15],
        GameCanvas.langStrings[16]
    };

    public static final String[] padCodes = {"00000", "1000", "2000", "3000"};
    public static final String[] worldPoints = {"000", "600", "1200", "1800"};

}
