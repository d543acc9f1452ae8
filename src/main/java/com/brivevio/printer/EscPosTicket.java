/*
 * Builds an ESC/POS byte stream for a receipt printer and keeps it in the public bytes list as
 * Integers, in call order. append encodes text as windows-1252, while the formatting methods
 * (alignment, size, bold, cut, barcode, QR code) add command bytes directly. Layout methods
 * measure against TICKET_WIDTH, and formatMax truncates to AVAILABLE_WIDTH. Header and footer text
 * are static and shared by all instances, and init must set them before addHeader or addFooter is
 * used.
 */
package com.brivevio.printer;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class EscPosTicket {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_LEFT_RIGHT = 3;
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy à HH:mm");
    protected final int TICKET_WIDTH;
    protected final int AVAILABLE_WIDTH;
    /**
     * Text bytes are stored signed (-128..127) and command bytes as 0..255; readers keep only the
     * low 8 bits.
     */
    public List<Integer> bytes = new ArrayList<>();
    private static String TICKET_HEADER;
    private static String TICKET_FOOTER;
    private final StringBuilder builder =
            new StringBuilder(1024);
    private final String LINE_OF_DASHES;
    private final String LINE_OF_STARS;
    private final String LINE_OF_EQUALS;

    public EscPosTicket(int ticketWidth, int availableWidth) {

        this.TICKET_WIDTH = ticketWidth;
        this.AVAILABLE_WIDTH = availableWidth;

        // new char[n] holds n NUL chars, so replace yields n copies of the symbol: width 32 gives
        // 32 dashes and a newline.
        LINE_OF_DASHES = new String(new char[TICKET_WIDTH]).replace("\0", "-") + "\n";
        LINE_OF_STARS = new String(new char[TICKET_WIDTH]).replace("\0", "#") + "\n";
        LINE_OF_EQUALS = new String(new char[TICKET_WIDTH]).replace("\0", "=") + "\n";

        // A ticket built this way starts with ESC @, ESC t with value 16, the cancelChinese bytes
        // and one encoded space.
        bytes.add(27);
        bytes.add(64);
        bytes.add(27);
        bytes.add(116);
        bytes.add(16);
        cancelChinese();
        try {
            for (byte b : " ".getBytes("windows-1252")) bytes.add((int) b);

        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Uses byteCode itself rather than a copy, so later appends also change the caller's list. No
     * ESC @ prefix is added, only the cancelChinese bytes at the end.
     */
    public EscPosTicket(int ticketWidth, int availableWidth, List<Integer> byteCode) {
        this.bytes = byteCode;
        this.TICKET_WIDTH = ticketWidth;
        this.AVAILABLE_WIDTH = availableWidth;

        LINE_OF_DASHES = new String(new char[TICKET_WIDTH]).replace("\0", "-") + "\n";
        LINE_OF_STARS = new String(new char[TICKET_WIDTH]).replace("\0", "#") + "\n";
        LINE_OF_EQUALS = new String(new char[TICKET_WIDTH]).replace("\0", "=") + "\n";
        cancelChinese();
    }


    /**
     * Does nothing unless both values are non-null. Until a successful call both fields are null,
     * and addHeader or addFooter throw NullPointerException.
     */
    public static void init(String ticketHeaderL, String ticketFooterL) {

        if (ticketHeaderL == null || ticketFooterL == null) return;
        TICKET_HEADER = ticketHeaderL.trim();
        TICKET_FOOTER = ticketFooterL.trim();
    }

    public void addNewLine(String text, Object... args) {
        addNewLine(-1, text, args);
    }

    /**
     * An align of -1 leaves the current alignment alone. Any other value is sent with ESC a before
     * the line and reset to 0 after it. ALIGN_LEFT_RIGHT instead takes args[0] as the right-hand
     * text, so at least one argument is needed. String.format runs only when args are given, so
     * without args a lone % is printed as is.
     */
    public void addNewLine(int align, String text, Object... args) {
        if (align == ALIGN_LEFT_RIGHT) alignLeftRight(text, (String) args[0]);
        else {
            if (align != -1) {
                bytes.add(0x1B);
                bytes.add(0x61);
                bytes.add(align);
            }
            if (args == null || args.length == 0)
                append(text + "\n");
            else
                append(String.format(text, args) + "\n");
            if (align != -1) {
                bytes.add(0x1B);
                bytes.add(0x61);
                bytes.add(0x00);
            }
        }

    }


    /**
     * Adds no newline and does not restore the alignment, which stays in effect for later text.
     */
    public void align(int align, String text) {
        bytes.add(0x1B);
        bytes.add(0x61);
        bytes.add(align);
        append(text);
    }


    public void centerWithDashes(String text) {
        // With width 32 and TOTAL, (32-5-2)/2 gives 12 dashes on each side, a 31-char line,
        // because the odd column is dropped. A text as long as the width makes numDashes negative,
        // and new char[] throws.
        int numDashes = (TICKET_WIDTH - text.length() - 2) / 2;
        String dashes = new String(new char[numDashes]).replace("\0", "-");
        append(String.format("%s %s %s\n", dashes, text, dashes));
    }

    public void centerWithSpaces(String text) {
        // With width 32 and a 10-char text, numSpace is 22/4 = 5. Since 5*4+10 != 32, numSpace2
        // becomes (32-20)/2 = 6. With fewer than 4 spare columns the text is written as is.
        int numSpace = (TICKET_WIDTH - text.length()) / 4;
        if (numSpace > 0) {
            int numSpace2 = numSpace;
            if ((numSpace * 4 + text.length()) != TICKET_WIDTH)
                numSpace2 = (TICKET_WIDTH - (numSpace * 2 + text.length())) / 2;
            append(String.format("%" + numSpace + "s%s%" + numSpace2 + "s\n", "", text, ""));
        } else {
            append(text + "\n");
        }
    }

    private void alignLeftRight(String text1, String text2) {
        // With width 32, Total and 12.50 get 22 spaces between them, making exactly 32 chars.
        // Texts that fill the width are joined with no gap.
        int numSpace = (TICKET_WIDTH - text1.length() - text2.length());
        if (numSpace > 0) {
            append(String.format("%s%" + numSpace + "s%s\n", text1, "", text2));
        } else {
            append(String.format("%s%s\n", text1, text2));
        }
    }



    public String formatMax(String content) {


        if (content.length() > AVAILABLE_WIDTH)
            return content.substring(0, AVAILABLE_WIDTH);
        return content;

    }

    /**
     * The header prints at double height, then the size goes back to normal. blankLine(2) ends the
     * header line and adds one empty line. The alignment stays centered.
     */
    public void addHeader() {
        if (!TICKET_HEADER.isEmpty()) {
            setTextSize(1, 2);
            align(ALIGN_CENTER, TICKET_HEADER);
            setTextSize(1, 1);
            blankLine(2);
        }
    }

    public void addFooter() {
        if (!TICKET_FOOTER.isEmpty()) {
            blankLine(1);
            align(ALIGN_CENTER, TICKET_FOOTER);
            blankLine(2);
        }
    }

    public void addLineOfStars() {
        append(LINE_OF_STARS);
    }

    public void addLineOfEquals() {
        append(LINE_OF_EQUALS);
    }

    public void addLineOfDashes() {
        append(LINE_OF_DASHES);
    }


    public void blankLine(int feedCount) {
        builder.setLength(0);
        for (int i = 0; i < feedCount; i++)
            builder.append('\n');
        append(builder.toString());
    }


    public void cut() {
        bytes.add(0x1D);
        bytes.add(0x56);
        bytes.add(0);
    }

    public void openCashDrawer() {
        bytes.add(0x1B);
        bytes.add(0x70);
        bytes.add(0);
        bytes.add(50);
        bytes.add(250);
    }




    public void setBoldText(boolean bool) {

        bytes.add(0x1B);
        bytes.add(0x45);
        bytes.add(bool ? 1 : 0);

    }


    /**
     * Packs the width multiplier into the high nibble and the height into the low one: (1, 2)
     * sends 0x01 and (2, 2) sends 0x11.
     */
    public void setTextSize(int x, int y) {
        bytes.add(0x1D);
        bytes.add(0x21);
        bytes.add(((x - 1) << 4) | (y - 1));
    }

    public void setReversedText(boolean bool) {

        bytes.add(0x1D);
        bytes.add(0x42);
        bytes.add(bool ? 1 : 0);

    }

    public void setAlign(int align) {

        bytes.add(0x1B);
        bytes.add(0x61);
        bytes.add(align);

    }

    /**
     * getBytes gives signed bytes, so é is stored as -23. If windows-1252 is unavailable, the
     * exception is swallowed and nothing is added.
     */
    public void append(String content) {
        try {
            for (byte b : content.getBytes("windows-1252")) bytes.add((int) b);

        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Inserts at indexes 0, 1, 2 and so on, so the text keeps its order and lands before
     * everything already there, including the ESC @ prefix.
     */
    public void prepend(String content) {
        try {
            int index = 0;
            for (byte b : content.getBytes("windows-1252")) bytes.add(index++, (int) b);

        } catch (UnsupportedEncodingException e) {

        }
    }

    public void append(EscPosTicket ticket) {

        bytes.addAll(ticket.bytes);
    }

    public void cancelChinese() {

        bytes.add(0x1C);
        bytes.add(0x2E);
    }

    /**
     * Sets center alignment without resetting it, then sends GS k with value 5, the encoded
     * content and a terminating 0.
     */
    public void appendCodeBar(String content) {

        bytes.add(0x1B);
        bytes.add(0x61);
        bytes.add(1);

        bytes.add(0x1D);
        bytes.add(0x6B);
        bytes.add(0x05);
        append(content);
        bytes.add(0x00);


    }

    private byte[] buildPOSCommand(byte[] command, byte... data) {
        byte[] ret = new byte[command.length + data.length];
        System.arraycopy(command, 0, ret, 0, command.length);
        System.arraycopy(data, 0, ret, command.length, data.length);
        return ret;
    }

    /**
     * Bits are in row-major order, so pixel (x, y) is bit y*width + x. Dark pixels are set: pure
     * red has luminance 76, which is below 127, so its bit is set, while white (255) is clear.
     */
    private BitSet getBitsImageData(BufferedImage image) {
        final int threshold = 127;
        int index = 0;
        int dimensions = image.getWidth() * image.getHeight();
        BitSet imageBitsData = new BitSet(dimensions);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getRGB(x, y);
                int red = (color & 0x00ff0000) >> 16;
                int green = (color & 0x0000ff00) >> 8;
                int blue = color & 0x000000ff;
                int luminance = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
                imageBitsData.set(index++, luminance < threshold);
            }
        }
        return imageBitsData;
    }


    /**
     * The length value counts the chars of content and goes in as a single int before the encoded
     * text.
     */
    public void appendQRCode(String content) {
        bytes.add(0x0A);

        bytes.add(0x1B);
        bytes.add(0x1D);
        bytes.add(0x79);
        bytes.add(0x53);
        bytes.add(0x30);
        bytes.add(0x02);
        bytes.add(content.length());
        append(content);

        bytes.add(0x0A);
    }


    private List<Byte> asBytes(byte[] bytes) {
        List<Byte> list = new ArrayList<>();
        for (byte value : bytes) {
            list.add(value);
        }
        return list;
    }

    private List<Integer> asIntegers(byte[] bytes) {
        List<Integer> list = new ArrayList<>();
        for (byte value : bytes) {
            list.add(new Integer(0xff & value));
        }
        return list;
    }




}
