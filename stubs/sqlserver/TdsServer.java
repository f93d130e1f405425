/*
 * Stand-in for the app's SQL Server (the host of every jdbc:jtds:sqlserver:// URL), which can't be
 * reached here. A small TDS 7.1 server on 127.0.0.1:1433 that the real jTDS driver logs in to: it
 * runs the plain batches and the prepared statements (sp_prepare, sp_execute, sp_executesql,
 * sp_unprepare calls) against one in-memory H2 database in MSSQLServer mode, whatever database the
 * URL names, with the tables of src/main/resources/db/schema.sql. The URLs' host names reach it
 * through stubs/hosts (-Djdk.net.hosts.file).
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TdsServer {

    private static final int PORT = 1433;
    public static final String H2_URL = "jdbc:h2:mem:aer;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    private static final int LOGIN = 0x10, SQL_BATCH = 0x01, RPC = 0x03, REPLY = 0x04;
    private static final int DONE = 0xFD, DONE_PROC = 0xFE, DONE_IN_PROC = 0xFF;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    private static final int INTN = 0x26, FLTN = 0x6D, NVARCHAR = 0xE7, NTEXT = 0x63;
    /** Latin1_General_CI_AS. */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final String[] PROCEDURE_IDS = {null, "sp_cursor", "sp_cursoropen", "sp_cursorprepare",
            "sp_cursorexecute", "sp_cursorprepexec", "sp_cursorunprepare", "sp_cursorfetch", "sp_cursoroption",
            "sp_cursorclose", "sp_executesql", "sp_prepare", "sp_execute", "sp_prepexec", "sp_prepexecrpc", "sp_unprepare"};
    private static final Pattern PARAMETER = Pattern.compile("@P(\\d+)");

    private static TdsServer running;

    private final ServerSocket serverSocket;
    private final Thread acceptor = new Thread(this::accept, "tds-server");

    private TdsServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Starts the server, with the schema loaded, unless it runs already. */
    public static synchronized void start() throws IOException, SQLException {
        if (running != null) {
            return;
        }
        try (Connection h2 = DriverManager.getConnection(H2_URL); Statement statement = h2.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql'");
        }
        running = new TdsServer(new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress()));
        running.acceptor.setDaemon(true);
        running.acceptor.start();
    }

    /** Stops the server, once it accepts no more; the data stays for the next start. */
    public static synchronized void stop() throws IOException, InterruptedException {
        if (running != null) {
            running.serverSocket.close();
            running.acceptor.join();
            running = null;
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "tds-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Map<Integer, String> prepared = new HashMap<>();
        try (socket; Connection h2 = DriverManager.getConnection(H2_URL)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int[] type = new int[1];
                ByteBuffer request = readMessage(in, type);
                if (request == null) {
                    return;
                }
                Reply reply = new Reply();
                switch (type[0]) {
                    case LOGIN:
                        // Every login is accepted here without any check of the user name or
                        // password, unlike SQL Server, which authenticates each login.
                        reply.loginAck();
                        break;
                    case SQL_BATCH:
                        runBatch(h2, ucs2(request, request.remaining() / 2), reply);
                        break;
                    case RPC:
                        runCalls(h2, request, prepared, reply);
                        break;
                    default:
                        // Any other message type gets an error here, including an attention sent
                        // to cancel a running request, which SQL Server acknowledges instead.
                        reply.error("Unsupported request " + type[0]);
                        reply.done(DONE, DONE_ERROR, 0);
                }
                reply.send(out);
            }
        } catch (IOException | SQLException | RuntimeException ended) {
            // the client went away or sent what this stand-in does not speak
        }
    }

    private static ByteBuffer readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        int status;
        do {
            if (in.read(header, 0, 1) < 0) {
                return null;
            }
            in.readFully(header, 1, 7);
            type[0] = header[0] & 0xFF;
            status = header[1] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] body = new byte[length - 8];
            in.readFully(body);
            message.write(body);
        } while ((status & 0x01) == 0);
        return ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void runBatch(Connection h2, String batch, Reply reply) {
        List<String> statements = new ArrayList<>();
        // Splitting at every line break and semicolon here cuts apart statements that span lines
        // or hold a semicolon in a string literal; SQL Server parses the batch as one text.
        for (String statement : batch.split("\r?\n|;")) {
            if (!statement.isBlank()) {
                statements.add(statement.trim());
            }
        }
        if (statements.isEmpty()) {
            reply.done(DONE, 0, 0);
        }
        for (int i = 0; i < statements.size(); i++) {
            int more = i < statements.size() - 1 ? DONE_MORE : 0;
            try {
                execute(h2, statements.get(i), new ArrayList<>(), reply, DONE, more);
            } catch (SQLException e) {
                reply.error(e.getMessage());
                reply.done(DONE, DONE_ERROR | more, 0);
            }
        }
    }

    /** Runs one statement: the session settings H2 has no use for are taken as done. */
    private static void execute(Connection h2, String sql, List<Object> values, Reply reply, int doneToken, int more)
            throws SQLException {
        String upper = sql.toUpperCase();
        // These statements are not run here and are only answered as done, so a USE never switches
        // database and SET options have no effect; SQL Server carries them out.
        if (upper.startsWith("SET ") || upper.startsWith("USE ") || upper.startsWith("IF @@TRANCOUNT")) {
            reply.done(doneToken, more, 0);
            return;
        }
        List<Integer> order = new ArrayList<>();
        Matcher marker = PARAMETER.matcher(sql.replace("@@MAX_PRECISION", "CAST(38 AS TINYINT)"));
        StringBuilder plain = new StringBuilder();
        while (marker.find()) {
            order.add(Integer.parseInt(marker.group(1)));
            marker.appendReplacement(plain, "?");
        }
        marker.appendTail(plain);
        try (PreparedStatement statement = h2.prepareStatement(plain.toString())) {
            for (int i = 0; i < order.size(); i++) {
                statement.setObject(i + 1, values.get(order.get(i)));
            }
            if (statement.execute()) {
                int rows = reply.resultSet(statement.getResultSet());
                reply.done(doneToken, DONE_COUNT | more, rows, 0xC1);
            } else {
                reply.done(doneToken, DONE_COUNT | more, statement.getUpdateCount());
            }
        }
    }

    private static void runCalls(Connection h2, ByteBuffer request, Map<Integer, String> prepared, Reply reply) {
        while (request.hasRemaining()) {
            int nameLength = request.getShort() & 0xFFFF;
            String procedure = nameLength == 0xFFFF ? PROCEDURE_IDS[request.getShort()] : ucs2(request, nameLength);
            request.getShort(); // option flags
            List<Object> params = new ArrayList<>();
            while (request.hasRemaining() && (request.get(request.position()) & 0xFF) < 0x80) {
                int paramNameLength = request.get() & 0xFF;
                request.position(request.position() + 2 * paramNameLength + 1); // name, status
                params.add(readValue(request));
            }
            if (request.hasRemaining()) {
                request.get(); // batch separator
            }
            try {
                call(h2, procedure, params, prepared, reply);
                reply.returnStatus(0);
                reply.done(DONE_PROC, request.hasRemaining() ? DONE_MORE : 0, 0);
            } catch (SQLException | RuntimeException e) {
                reply.error(e.getMessage());
                reply.done(DONE_PROC, DONE_ERROR | (request.hasRemaining() ? DONE_MORE : 0), 0);
            }
        }
    }

    private static void call(Connection h2, String procedure, List<Object> params, Map<Integer, String> prepared,
                             Reply reply) throws SQLException {
        switch (String.valueOf(procedure)) {
            case "sp_prepare": {
                int handle = prepared.isEmpty() ? 1 : Collections.max(prepared.keySet()) + 1;
                // The parameter declarations in params.get(1) are ignored here, whereas SQL Server
                // types the statement's parameters by them.
                prepared.put(handle, (String) params.get(2));
                reply.returnValue(handle);
                break;
            }
            case "sp_execute":
                execute(h2, prepared.get((Integer) params.get(0)), params.subList(1, params.size()), reply, DONE_IN_PROC, DONE_MORE);
                break;
            case "sp_executesql":
                execute(h2, (String) params.get(0), params.subList(2, params.size()), reply, DONE_IN_PROC, DONE_MORE);
                break;
            case "sp_unprepare":
                prepared.remove((Integer) params.get(0));
                break;
            default:
                // Only the four procedures above are served here; the cursor procedures,
                // sp_prepexec and any stored procedure of the database fail with this error,
                // whereas SQL Server runs them.
                throw new SQLException("Unsupported procedure " + procedure);
        }
    }

    private static Object readValue(ByteBuffer in) {
        int type = in.get() & 0xFF;
        switch (type) {
            case INTN: {
                in.get();
                int length = in.get();
                return length == 0 ? null : (Object) in.getInt();
            }
            case FLTN: {
                in.get();
                int length = in.get();
                return length == 0 ? null : length == 4 ? (Object) in.getFloat() : (Object) in.getDouble();
            }
            case NVARCHAR: {
                in.getShort();
                in.position(in.position() + COLLATION.length);
                int length = in.getShort() & 0xFFFF;
                return length == 0xFFFF ? null : ucs2(in, length / 2);
            }
            case NTEXT: {
                in.getInt();
                in.position(in.position() + COLLATION.length);
                return ucs2(in, in.getInt() / 2);
            }
            default:
                // Only integer, float and Unicode string parameters are read here; any other type
                // throws outside the try in runCalls, so serve catches it and closes the
                // connection, whereas SQL Server accepts every TDS type.
                throw new IllegalArgumentException("Unsupported parameter type 0x" + Integer.toHexString(type));
        }
    }

    private static String ucs2(ByteBuffer in, int chars) {
        byte[] text = new byte[chars * 2];
        in.get(text);
        return new String(text, StandardCharsets.UTF_16LE);
    }

    /** The tokens of one reply, sent as packets of at most 4096 bytes. */
    private static final class Reply {
        private final ByteBuffer tokens = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);

        void loginAck() {
            envChange(1, utf16("aer"), utf16("master"));
            tokens.put((byte) 0xE3).putShort((short) 8).put((byte) 7).put((byte) 5).put(COLLATION).put((byte) 0);
            byte[] name = utf16("Microsoft SQL Server");
            tokens.put((byte) 0xAD).putShort((short) (10 + name.length)).put((byte) 1)
                    .put(new byte[]{0x07, 0x01, 0x00, 0x00}).put((byte) (name.length / 2)).put(name)
                    .put(new byte[]{8, 0, 0, 0});
            done(DONE, 0, 0);
        }

        private void envChange(int kind, byte[] newValue, byte[] oldValue) {
            tokens.put((byte) 0xE3).putShort((short) (3 + newValue.length + oldValue.length)).put((byte) kind)
                    .put((byte) (newValue.length / 2)).put(newValue).put((byte) (oldValue.length / 2)).put(oldValue);
        }

        int resultSet(ResultSet rows) throws SQLException {
            ResultSetMetaData meta = rows.getMetaData();
            int columns = meta.getColumnCount();
            int[] kinds = new int[columns];
            tokens.put((byte) 0x81).putShort((short) columns);
            for (int c = 1; c <= columns; c++) {
                tokens.putShort((short) 0).putShort((short) 0x0001);
                switch (meta.getColumnType(c)) {
                    case Types.TINYINT:
                    case Types.SMALLINT:
                    case Types.INTEGER:
                        kinds[c - 1] = INTN;
                        tokens.put((byte) INTN).put((byte) 4);
                        break;
                    case Types.REAL:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        kinds[c - 1] = FLTN;
                        tokens.put((byte) FLTN).put((byte) 8);
                        break;
                    // Every other column type, including BIGINT, DECIMAL, BIT, dates and binary,
                    // is sent here as nvarchar text from getString; SQL Server sends each in its
                    // own type, so the client receives these as text.
                    default:
                        kinds[c - 1] = NVARCHAR;
                        tokens.put((byte) NVARCHAR).putShort((short) 8000).put(COLLATION);
                }
                byte[] name = utf16(meta.getColumnLabel(c));
                tokens.put((byte) (name.length / 2)).put(name);
            }
            int count = 0;
            while (rows.next()) {
                count++;
                tokens.put((byte) 0xD1);
                for (int c = 1; c <= columns; c++) {
                    Object value = rows.getObject(c);
                    if (kinds[c - 1] == NVARCHAR) {
                        byte[] text = value == null ? null : utf16(rows.getString(c));
                        if (text == null) {
                            tokens.putShort((short) 0xFFFF);
                        } else {
                            tokens.putShort((short) text.length).put(text);
                        }
                    } else if (value == null) {
                        tokens.put((byte) 0);
                    } else if (kinds[c - 1] == INTN) {
                        tokens.put((byte) 4).putInt(((Number) value).intValue());
                    } else {
                        tokens.put((byte) 8).putDouble(((Number) value).doubleValue());
                    }
                }
            }
            return count;
        }

        void returnValue(int value) {
            tokens.put((byte) 0xAC).putShort((short) 0).put((byte) 0).put((byte) 1).putInt(0)
                    .put((byte) INTN).put((byte) 4).put((byte) 4).putInt(value);
        }

        void returnStatus(int status) {
            tokens.put((byte) 0x79).putInt(status);
        }

        void error(String message) {
            byte[] text = utf16(message == null ? "error" : message);
            byte[] server = utf16("aer");
            // Error number 50000, state 1 and severity 16 are the same for every error here,
            // whatever H2 reported; SQL Server sends each error's own number and severity.
            tokens.put((byte) 0xAA).putShort((short) (4 + 1 + 1 + 2 + text.length + 1 + server.length + 1 + 2))
                    .putInt(50000).put((byte) 1).put((byte) 16)
                    .putShort((short) (text.length / 2)).put(text)
                    .put((byte) (server.length / 2)).put(server)
                    .put((byte) 0).putShort((short) 1);
        }

        void done(int token, int status, int rows) {
            done(token, status, rows, 0);
        }

        /** The command is 0xC1 after a select, whose row count is no update count. */
        void done(int token, int status, int rows, int command) {
            tokens.put((byte) token).putShort((short) status).putShort((short) command).putInt(rows);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = new byte[tokens.position()];
            tokens.flip();
            tokens.get(data);
            int offset = 0, packet = 1;
            do {
                int length = Math.min(4096 - 8, data.length - offset);
                boolean last = offset + length == data.length;
                out.write(new byte[]{(byte) REPLY, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8),
                        0, 0, (byte) packet++, 0});
                out.write(data, offset, length);
                offset += length;
            } while (offset < data.length);
            out.flush();
        }

        private static byte[] utf16(String text) {
            return text.getBytes(StandardCharsets.UTF_16LE);
        }
    }
}
