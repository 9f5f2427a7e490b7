// Stand-in for the thermal printer behind a Newland terminal's K21 MCU (the commands of com.newland.me.printer). The paper
// is a list of lines: text (GBK) and print scripts line by line, dot matrices (width, rows and offset, 2 bytes BCD each,
// then the rows, 1 bit a dot) one line per dot row, '#' a dot and '.' none, after offset spaces. Without paper nothing
// is printed and the answer is GENERAL_ERROR; the status reports the paper.
package android.newland;

import com.newland.me.command.printer.ConnectThread;
import com.newland.me.command.printer.GetStatusCommand;
import com.newland.me.command.printer.print.PrintDataCommand;
import com.newland.me.command.printer.print.PrintDataSimpleCommand;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class K21Printer {

    private static final Charset GBK = Charset.forName("GBK");
    private static final byte MODE_DOTS = 0x4D;

    private final List<String> paper = new ArrayList<String>();
    private volatile boolean paperIn = true;

    public K21Printer(K21Terminal terminal) {
        terminal.register(ConnectThread.class, ex -> print(ex, ConnectThread.PrintResponse.class));
        terminal.register(PrintDataCommand.class, ex -> print(ex, PrintDataCommand.PrintDataResult.class));
        terminal.register(PrintDataSimpleCommand.class, ex -> print(ex, PrintDataSimpleCommand.PrintDataSimpleResult.class));
        terminal.register(GetStatusCommand.class, this::status);
    }

    /** What is on the paper, line by line. */
    public synchronized List<String> getPaper() {
        return new ArrayList<String>(paper);
    }

    public void setPaperIn(boolean paperIn) {
        this.paperIn = paperIn;
    }

    private synchronized void print(K21Terminal.Exchange ex, Class<?> result) {
        if (!paperIn) {
            ex.reply(result, "result", PrinterResult.GENERAL_ERROR.getCode());
            return;
        }
        byte mode = (Byte) ex.field("mode");
        byte[] data = (byte[]) ex.field("data");
        if (mode == MODE_DOTS) {
            printDots(data);
        } else {
            for (String line : new String(data, GBK).split("\n")) {
                paper.add(line);
            }
        }
        ex.reply(result, "result", PrinterResult.SUCCESS.getCode());
    }

    private void printDots(byte[] data) {
        int width = bcd(data, 0);
        int rows = bcd(data, 2);
        int offset = bcd(data, 4);
        int bytesPerRow = (width + 7) / 8;
        for (int y = 0; y < rows; y++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < offset; i++) {
                line.append(' ');
            }
            for (int x = 0; x < width; x++) {
                int b = data[6 + y * bytesPerRow + x / 8];
                line.append((b & (0x80 >> (x % 8))) != 0 ? '#' : '.');
            }
            paper.add(line.toString());
        }
    }

    private static int bcd(byte[] b, int at) {
        return Integer.parseInt(String.format("%02X%02X", b[at], b[at + 1]));
    }

    private void status(K21Terminal.Exchange ex) {
        ex.reply(GetStatusCommand.StatusResponse.class, "status",
                (paperIn ? PrinterStatus.NORMAL : PrinterStatus.OUT_OF_PAPER).getCode());
    }
}
