package app.format;

/** Durations for the screens: "45 sec", "5 min", "1 h 30 min". */
public final class DurationFormatter {

    public static String formatDuration(int seconds) {
        if (seconds < 60) return seconds + " sec";
        int minutes = seconds / 60;
        if (minutes < 60) return minutes + " min";
        return minutes / 60 + " h" + (minutes % 60 == 0 ? "" : " " + minutes % 60 + " min");
    }
}
