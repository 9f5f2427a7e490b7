// Stand-in for the storage of a Newland terminal's K21 MCU (the commands of com.newland.me.storage): record tables
// (capacity, record length, primary key offset and length, version) and files. Installed on a K21Terminal, it answers
// the storage commands from the tables and files it holds.
package android.newland;

import com.newland.me.command.storage.AddRecordCommand;
import com.newland.me.command.storage.FetchRecordCommand;
import com.newland.me.command.storage.FetchRecordCountCommand;
import com.newland.me.command.storage.InitializeRecordCommand;
import com.newland.me.command.storage.ReadFileCommand;
import com.newland.me.command.storage.UpdateRecordCommand;
import com.newland.me.command.storage.WriteFileCommand;
import com.newland.mtype.module.common.storage.ReadFileResult.ReadFileResultCode;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult.WriteFileResultCode;
import com.newland.mtypex.command.CommandResponse;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class K21Storage {

    private static final Charset GBK = Charset.forName("GBK");

    private static class Table {
        int capacity;
        int unitLen;
        int keyOffset;
        int keyLen;
        final List<byte[]> records = new ArrayList<byte[]>();
    }

    private final Map<String, Table> tables = new HashMap<String, Table>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public K21Storage(K21Terminal terminal) {
        terminal.register(InitializeRecordCommand.class, this::initialize);
        terminal.register(AddRecordCommand.class, this::add);
        terminal.register(FetchRecordCommand.class, this::fetch);
        terminal.register(FetchRecordCountCommand.class, this::count);
        terminal.register(UpdateRecordCommand.class, this::update);
        terminal.register(WriteFileCommand.class, this::writeFile);
        terminal.register(ReadFileCommand.class, this::readFile);
    }

    private static String text(Object field) {
        return new String((byte[]) field, GBK);
    }

    private synchronized void initialize(K21Terminal.Exchange ex) {
        Table t = new Table();
        t.capacity = (Integer) ex.field("recordCapacity");
        t.unitLen = (Integer) ex.field("unitLen");
        t.keyOffset = (Integer) ex.field("primaryKeyOffset");
        t.keyLen = (Integer) ex.field("primaryKeyLen");
        tables.put(text(ex.field("tagName")), t);
        ex.reply(CommandResponse.class);
    }

    private synchronized void add(K21Terminal.Exchange ex) {
        Table t = tables.get(text(ex.field("tagName")));
        byte[] record = (byte[]) ex.field("record");
        boolean ok = t != null && record.length == t.unitLen && t.records.size() < t.capacity;
        if (ok) {
            t.records.add(record);
        }
        ex.reply(AddRecordCommand.Result.class, "result", (ok ? StorageResult.SUCCESS : StorageResult.FAILED).getCode());
    }

    /** The records whose primary key lies between keyStart and keyEnd (an empty bound is open), in the order added. */
    private static List<byte[]> matching(Table t, K21Terminal.Exchange ex) {
        String from = text(ex.field("keyStart"));
        String to = text(ex.field("keyEnd"));
        List<byte[]> found = new ArrayList<byte[]>();
        for (byte[] r : t.records) {
            String key = new String(r, t.keyOffset, t.keyLen, GBK);
            if ((from.isEmpty() || key.compareTo(from) >= 0) && (to.isEmpty() || key.compareTo(to) <= 0)) {
                found.add(r);
            }
        }
        return found;
    }

    private synchronized void fetch(K21Terminal.Exchange ex) {
        Table t = tables.get(text(ex.field("tagName")));
        int offset = (Integer) ex.field("offset");
        List<byte[]> found = t == null ? new ArrayList<byte[]>() : matching(t, ex);
        ex.reply(FetchRecordCommand.Result.class, "record", offset < found.size() ? found.get(offset) : new byte[0]);
    }

    private synchronized void count(K21Terminal.Exchange ex) {
        Table t = tables.get(text(ex.field("tagName")));
        ex.reply(FetchRecordCountCommand.Result.class, "count", t == null ? 0 : t.records.size());
    }

    private synchronized void update(K21Terminal.Exchange ex) {
        Table t = tables.get(text(ex.field("tagName")));
        int offset = (Integer) ex.field("offset");
        byte[] record = (byte[]) ex.field("record");
        List<byte[]> found = t == null ? new ArrayList<byte[]>() : matching(t, ex);
        boolean ok = offset < found.size() && record.length == t.unitLen;
        if (ok) {
            t.records.set(t.records.indexOf(found.get(offset)), record);
        }
        ex.reply(UpdateRecordCommand.Result.class, "result", (ok ? StorageResult.SUCCESS : StorageResult.FAILED).getCode());
    }

    /** Writes at fileSeek, which may not lie beyond the end of the file. */
    private synchronized void writeFile(K21Terminal.Exchange ex) {
        String path = text(ex.field("filePath"));
        int seek = (Integer) ex.field("fileSeek");
        byte[] data = (byte[]) ex.field("fileData");
        byte[] old = files.containsKey(path) ? files.get(path) : new byte[0];
        WriteFileResultCode code = WriteFileResultCode.CMD_WRITE_FAILED;
        if (seek <= old.length) {
            byte[] now = Arrays.copyOf(old, Math.max(old.length, seek + data.length));
            System.arraycopy(data, 0, now, seek, data.length);
            files.put(path, now);
            code = WriteFileResultCode.SUCCESS;
        }
        ex.reply(WriteFileCommand.Result.class, "resultCode", code.getCode());
    }

    private synchronized void readFile(K21Terminal.Exchange ex) {
        byte[] file = files.get(text(ex.field("filePath")));
        int position = (Integer) ex.field("position");
        int len = (Integer) ex.field("len");
        if (file == null || position > file.length) {
            ex.reply(ReadFileCommand.Result.class, "resultCode", ReadFileResultCode.CMD_READFILE_FAILED.getCode(),
                    "length", -1, "data", new byte[0]);
            return;
        }
        byte[] data = Arrays.copyOfRange(file, position, Math.min(file.length, position + len));
        ex.reply(ReadFileCommand.Result.class, "resultCode", ReadFileResultCode.SUCCESS.getCode(),
                "length", data.length, "data", data);
    }
}
