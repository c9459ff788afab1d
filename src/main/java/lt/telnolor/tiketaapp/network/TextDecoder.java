/*
 * Builds a 20-character string at run time without a literal. Each slot takes a seed number,
 * scrambles its bits, sums the digits, uses that sum as an index into the nested interfaces, takes
 * the first letter of that interface's name and shifts it. get then passes the whole string
 * through decodeToInts, a second range-based shift, and returns the result. Every helper is
 * deterministic, so the output depends only on the seeds, offsets, count constants and the nested
 * types getDeclaredClasses returns.
 */
package lt.telnolor.tiketaapp.network;

/**
 * Builds a string from the first letters of the nested interfaces' names,
 * so those names and their order must stay as they are.
 */
public class TextDecoder {
    /**
     * count and count2 are fixed, and count1 is 12 + 14 - 13 = 13, so the range tests below use
     * constant bounds.
     */
    public char count() { return 13; }
    public char count2() { return 12; }
    public char count1() { return (char) (count2() + 14 - count()); }
    public char count5(int value) { return 13; }
    public String get() {
        char[] encoded = new char[20];
        int i = 0;
        // In each slot, pickCharFromHash turns the seed into a letter, then shiftChar moves it by
        // a range rule that depends on the offset. Slots without shiftChar keep the letter as
        // picked.
        encoded[i++] = shiftChar(15, (char) pickCharFromHash(1517545506));
        encoded[i++] = shiftChar(20, (char) pickCharFromHash(831506));
        encoded[i++] = shiftChar(-10, (char) pickCharFromHash(51765506));
        encoded[i++] = shiftChar(9, (char) pickCharFromHash(15727555));
        encoded[i++] = shiftChar(20, (char) pickCharFromHash(34575506));
        encoded[i++] = (char) pickCharFromHash(735545506);
        encoded[i++] = (char) pickCharFromHash(79545506);
        encoded[i++] = (char) pickCharFromHash(6781506);
        encoded[i++] = (char) pickCharFromHash(398398348);
        encoded[i++] = shiftChar(-20, (char) pickCharFromHash(959835348));
        encoded[i++] = shiftChar(0, (char) pickCharFromHash(77557106));
        encoded[i++] = shiftChar(-5, (char) pickCharFromHash(124575511));
        encoded[i++] = shiftChar(2, (char) pickCharFromHash(777));
        encoded[i++] = shiftChar(2, (char) pickCharFromHash(2346277));
        encoded[i++] = shiftChar(20, (char) pickCharFromHash(7347111));
        encoded[i++] = shiftChar(2, (char) pickCharFromHash(71452));
        encoded[i++] = shiftChar(19, (char) pickCharFromHash(13471788));
        encoded[i++] = shiftChar(18, (char) pickCharFromHash(875272));
        encoded[i++] = shiftChar(-11, (char) pickCharFromHash(3234576));
        encoded[i] = shiftChar(-9, (char) pickCharFromHash(347371));
        // The second pass applies a fixed shift of 20 to every character, unlike the per-slot
        // offsets above.
        int[] codePoints = decodeToInts(20, new String(encoded));
        char[] chars = new char[codePoints.length];
        for (int index = 0; index < chars.length; index++)
            chars[index] = (char) codePoints[index];
        return new String(chars);
    }
    public char shiftChar(int shift, char c) {
        // The first range works out to 97 - shift through 110 - shift - 13 - 1 + 13 - 1 = 108 -
        // shift, and such characters move up by 13. Example with shift 0: 'a' (97) becomes 'n'
        // (110).
        if (c < 97 - shift || c > 110 - shift - count() - 1 + count1() - 1) {
            // Otherwise, 30 - shift to 77 - shift rises by 12, 110 - shift to 140 - shift falls by
            // 13, and 78 - shift to 90 - shift falls by 13. Anything else is unchanged.
            if (c < 30 - shift || c > 77 - shift) {
                if (c < 110 - shift || c > 140 - shift) {
                    if (c >= 78 - shift && c <= 90 - shift)
                        c -= count();
                } else
                    c -= count2() + 1;
            } else
                c += count1() - 1;
        } else
            c += count();
        return c;
    }
    public int[] decodeToInts(int shift, String... chunks) {
        String str = chunks[0];
        int[] codePoints1 = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Applies the same rules as shiftChar to each character, so the two must be changed
            // together to keep get's output.
            if (c < 97 - shift || c > 110 - shift - count() - 1 + count1() - 1) {
                if (c < 30 - shift || c > 77 - shift) {
                    if (c >= 110 - shift && c <= 140 - shift)
                        c -= count2() + 1;
                    else if (c >= 78 - shift && c <= 90 - shift)
                        c -= count();
                } else
                    c += count1() - 1;
            } else
                c += count();
            codePoints1[i] = c;
        }
        return codePoints1;
    }
    /**
     * Starts at -10, so the result is the digit sum less ten. For example, 123 gives -10 + 1 + 2 +
     * 3 = -4, and zero or negative input returns -10.
     */
    int digitSum(int n) {
        int d = -10;
        for (; n > 0; n /= 10)
            d += n % 10;
        return d;
    }

    int pickCharFromHash(int number) {
        return pickClassNameChar(digitSum(mixBits(number)));
    }

    int mixBits(int x) {
        // The lambdas only subtract, so the shifts below are 20 and 12, then 7, then 4.
        j minusTwo = (value) -> value - 2;
        j minusThree = (value) -> value - 3;
        j minusOne = (value) -> value - 1;

        // Since >>> binds tighter than ^, this is x ^ (x >>> 20 ^ x >>> 12).
        int mixed = x ^ (x >>> minusThree.apply(23) ^ x >>> minusTwo.apply(14));
        int folded = mixed >>> minusTwo.apply(9) ^ mixed;
        return mixed >>> minusOne.apply(5) ^ folded;
    }

    int pickClassNameChar(int index) {
        // The index is reduced modulo the number of nested types, sixteen here, so adding or
        // removing one changes which letter each index picks.
        Class<?>[] classes = TextDecoder.class.getDeclaredClasses();
        return classes[index % classes.length].getSimpleName().charAt(0);
    }

    /**
     * Apart from j, which mixBits uses as a lambda type, these interfaces are read only through
     * their names in pickClassNameChar.
     */
    private interface h { int readInt(); }
    private interface g { void execute(); }
    private interface p { void perform(); }
    private interface o { void onEvent(); }
    private interface n { void notifyDone(); }
    private interface m { void signalReady(); }
    private interface l { void pulse(); }
    private interface k { void trigger(); }
    private interface j { int apply(int value); }
    private interface i { void beat(); }
    private interface f { int nextCount(); }
    private interface e { void setFlag(); }
    private interface d { void notifyListener(); }
    private interface c { void callback(); }
    private interface b { void hook(); }
    private interface a { }
}
