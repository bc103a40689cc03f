/*
 * Renders millisecond durations as a sign followed by day, hour, minute, second and millisecond
 * fields, each tagged with a unit, and prints them to a PrintWriter. Text is built in one static
 * char buffer, so printDuration formats and copies it out under a static lock. With a nonzero
 * minLength, digitCount first measures the printed width so spaces can left-pad it, then writeUnit
 * emits each field, zero-padding those after the first.
 */
package unnamed;

import java.io.PrintWriter;

public class DurationFormatter {

    private static final Object lock = new Object();
    /**
     * Grows to minLength when that exceeds its length, and is only touched while lock is held.
     */
    private static char[] buffer = new char[24];

    /**
     * Width of one field: up to three digits plus initial, or 0 for an unpadded zero; e.g. digit 5
     * with pad and minLength 2 gives initial + 2.
     */
    static private int digitCount(int digit, int initial, boolean pad, int minLength) {
        int count;

        if (digit > 99 || (pad && minLength >= 3)) {
            count = initial + 3;
        } else if (digit > 9 || (pad && minLength >= 2)) {
            count = initial + 2;
        } else if (pad || digit > 0) {
            count = initial + 1;
        } else {
            count = 0;
        }

        return count;
    }

    /**
     * Writes pos as digits and then the unit char starting at initial, and returns the next free
     * index; a zero with pad false writes nothing, so empty leading units vanish.
     */
    static private int writeUnit(char[] buffer, int pos, char unit, int initial, boolean pad, int minLength) {
        int at = initial;
        boolean written = false;

        if (pad || pos > 0) {
            if (pad && minLength >= 3 || pos > 99) {
                int hundreds = pos / 100;
                buffer[at++] = (char) (hundreds + 48);
                pos -= hundreds * 100;
                written = true;
            }

            // written forces the tens digit after a hundreds digit, so 105 prints as 105 rather
            // than 15.
            if (pad && minLength >= 2 || pos > 9 || written) {
                int tens = pos / 10;
                buffer[at++] = (char) (tens + 48);
                pos -= tens * 10;
            }

            buffer[at++] = (char) (pos + 48);
            buffer[at++] = unit;
        }

        return at;
    }

    // Writes the duration as e.g. "+1d2h3m4s005ms" into the shared buffer, left-padded to minLength; returns the length.
    private static int formatDuration(long duration, int minLength) {
        if (buffer.length < minLength) {
            buffer = new char[minLength];
        }

        char[] chars = buffer;
        int index = 0;

        // With minLength 0 the loop does not run and the result is just 0.
        if (duration == 0L) {
            int remaining = minLength - 1;

            for(int i = index; i < remaining; i++) {
                chars[index++] = ' ';
            }

            chars[index++] = '0';
        }
        else {
            char sign;

            if (duration > 0L) {
                sign = '+';
            } else {
                sign = '-';
                duration = -duration;
            }

            // E.g. 90061005 gives 5 ms and 90061 s, which is split below into 1 d, 1 h, 1 m and 1
            // s; unpadded, that prints +1d1h1m1s5ms.
            int ms = (int) (duration % 1000L);
            int total = (int) Math.floor(duration / 1000L);
            int days = 0;
            int hours = 0;
            int minutes = 0;

            if (total >= 86400) {
                days = total / 86400;
                total -= days * 86400;
            }

            if (total >= 3600) {
                hours = total / 3600;
                total -= hours * 3600;
            }

            if (total >= 60) {
                minutes = total / 60;
                total -= minutes * 60;
            }

            int seconds = total;

            if (minLength != 0) {
                // measure the printed length (including the sign) to pad up to minLength
                int at = digitCount(days, 1, false, 0);
                at += digitCount(hours, 1, at > 0, 2);
                at += digitCount(minutes, 1, at > 0, 2);
                at += digitCount(seconds, 1, at > 0, 2);
                // The final + 1 counts the sign; for the example above this totals 17, so a
                // minLength of 20 adds three spaces before +1d01h01m01s005ms.
                at += digitCount(ms, 2, true, at > 0 ? 3 : 0) + 1;

                for (int i = at; i < minLength; i++) {
                    chars[index++] = ' ';
                }
            }

            chars[index++] = sign;

            int start = index;
            boolean pad = minLength != 0;

            index = writeUnit(chars, days, 'd', index, false, 0);
            index = writeUnit(chars, hours, 'h', index, index != start, pad ? 2 : 0);
            index = writeUnit(chars, minutes, 'm', index, index != start, pad ? 2 : 0);
            index = writeUnit(chars, seconds, 's', index, index != start, pad ? 2 : 0);
            index = writeUnit(chars, ms, 'm', index, true, pad && index != start ? 3 : 0);

            chars[index++] = 's';
        }

        return index;
    }

    public static void printDuration(long duration, PrintWriter writer, int minLength) {
        synchronized (lock) {
            int len = formatDuration(duration, minLength);
            writer.print(new String(buffer, 0, len));
        }
    }

    public static void printDuration(long duration, PrintWriter writer) {
        printDuration(duration, writer, 0);
    }

    /**
     * A now of 0 prints -- in place of a duration.
     */
    public static void printDurationSince(long now, long past, PrintWriter writer) {
        if (now == 0L) {
            writer.print("--");
        } else {
            long duration = now - past;
            printDuration(duration, writer, 0);
        }
    }

}
