/*
 * Stand-in for the datalogger (a device, not rebuilt; see README.md). It waits on 127.0.0.1:58899
 * for the app's UDP datagram "set>server=<ip>:<port>;", then opens TCP to the app's server there
 * and answers the app's frames (header: transaction id, device code, length, device address,
 * function code, all big-endian; the layout of com.calmeto.wificonfig.Link.modbus.ModBus):
 * heartbeats, parameter queries and settings from the parameters it keeps (a value set is what a
 * later query reads), and Modbus RTU requests passed on to the inverter on its RS485 line, whose
 * registers it keeps (read 03/04, write 06/16, CRC low byte first). Setting the system parameter
 * to "1" reboots it: it answers, then drops the connection until the app's next datagram.
 */
package standin;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Datalogger {
    public static final int UDP_PORT = 58899;
    public static final int INVERTER_ADDRESS = 1;
    public static final int PAR_SERIAL_NUMBER = 2;
    public static final int PAR_SYSTEM_SETTING = 29;
    public static final int PAR_ROUTER_SSID = 41;
    public static final int PAR_ROUTER_PASSWORD = 43;
    public static final int PAR_CONNECT_TEST = 48;
    public static final int PAR_WIFI_SCAN = 49;

    /** Parameter values by code (CollectorParam). */
    public final Map<Integer, String> params = new ConcurrentHashMap<>();
    /** The inverter's holding/input registers by address. */
    public final Map<Integer, Integer> registers = new ConcurrentHashMap<>();
    /** Routers the datalogger can see, with their signal (0-100). */
    public final Map<String, Integer> routersInRange = new LinkedHashMap<>();
    /** The system commands it was given ("1" reboot, "2" factory reset, "3" clear data). */
    public final List<String> systemCommands = new CopyOnWriteArrayList<>();
    /** Whether the router it joins reaches the cloud. */
    public volatile boolean serverReachable = true;

    private final DatagramSocket udp;
    private volatile Socket tcp;
    private volatile boolean running = true;

    private Datalogger() throws IOException {
        params.put(1, "13");
        params.put(PAR_SERIAL_NUMBER, "DL20240001234A");
        params.put(3, "WiFi");
        params.put(4, "1.0");
        params.put(5, "2.1.4.0");
        params.put(6, "1.2");
        params.put(7, "2024-03-18");
        params.put(11, "1");
        params.put(12, "80");
        params.put(14, "PV5K,1.0.3#METER,1.0.0");
        params.put(34, "9600");
        params.put(PAR_ROUTER_SSID, "");
        routersInRange.put("HomeRouter", 80);
        routersInRange.put("Neighbour", 35);
        registers.put(0, 2305);
        registers.put(1, 5000);
        registers.put(2, 0);
        registers.put(3, 3000);
        registers.put(4, 412);
        registers.put(5, 1);
        registers.put(100, 1000);
        registers.put(101, 1);
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
        Thread listener = new Thread(this::listen, "datalogger-udp");
        listener.setDaemon(true);
        listener.start();
    }

    public static Datalogger start() {
        try {
            return new Datalogger();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in datalogger", e);
        }
    }

    public void stop() {
        running = false;
        udp.close();
        disconnect();
    }

    public boolean isConnected() {
        return tcp != null;
    }

    private void listen() {
        Pattern server = Pattern.compile("set>server=([0-9.]+):(\\d+);");
        byte[] buf = new byte[256];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            Matcher m = server.matcher(new String(buf, 0, packet.getLength(), StandardCharsets.US_ASCII));
            if (m.matches() && tcp == null) {
                try {
                    Socket socket = new Socket(m.group(1), Integer.parseInt(m.group(2)));
                    tcp = socket;
                    Thread serve = new Thread(() -> serve(socket), "datalogger-tcp");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    // the app's server is not up; the app sends the datagram again
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (running) {
                byte[] head = new byte[6];
                in.readFully(head);
                byte[] rest = new byte[((head[4] & 0xff) << 8) | (head[5] & 0xff)];
                in.readFully(rest);
                short tid = (short) (((head[0] & 0xff) << 8) | (head[1] & 0xff));
                short devcode = (short) (((head[2] & 0xff) << 8) | (head[3] & 0xff));
                byte fcode = rest[1];
                byte[] data = new byte[rest.length - 2];
                System.arraycopy(rest, 2, data, 0, data.length);
                byte[] reply = answer(fcode, data);
                if (reply == null) {
                    continue;
                }
                out.write(frame(tid, devcode, rest[0], fcode, reply));
                out.flush();
                if (fcode == 3 && data[0] == PAR_SYSTEM_SETTING && "1".equals(text(data, 1)) && reply[1] == 0) {
                    break;
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
        disconnect();
    }

    private synchronized void disconnect() {
        if (tcp != null) {
            try {
                tcp.close();
            } catch (IOException ignored) {
            }
            tcp = null;
        }
    }

    private byte[] answer(byte fcode, byte[] data) {
        switch (fcode) {
            case 1: // heartbeat: the serial number
                return params.get(PAR_SERIAL_NUMBER).getBytes(StandardCharsets.US_ASCII);
            case 2: // query parameters: code, first parameter, value (a JSON object for several)
                return query(data);
            case 3: // set a parameter: parameter, status
                return new byte[]{data[0], set(data[0] & 0xff, text(data, 1))};
            case 4: // pass a Modbus RTU frame on to the RS485 line
                return rs485(data);
            default:
                return null;
        }
    }

    private byte[] query(byte[] pars) {
        String value;
        byte code = 0;
        if (pars.length == 1) {
            value = value(pars[0] & 0xff);
            if (value == null) {
                code = 1;
                value = "";
            }
        } else {
            Map<String, String> values = new LinkedHashMap<>();
            for (byte par : pars) {
                String v = value(par & 0xff);
                values.put(String.valueOf(par & 0xff), v == null ? "" : v);
            }
            value = new Gson().toJson(values);
        }
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(2 + text.length).put(code).put(pars[0]).put(text).array();
    }

    private String value(int par) {
        if (par == PAR_CONNECT_TEST) {
            int router = routersInRange.containsKey(params.get(PAR_ROUTER_SSID)) && params.containsKey(PAR_ROUTER_PASSWORD) ? 0 : 1;
            int server = router == 0 && serverReachable ? 0 : 1;
            return (registers.isEmpty() ? 0 : 1) + "," + router + "," + server;
        }
        if (par == PAR_WIFI_SCAN) {
            StringBuilder list = new StringBuilder("[");
            for (Map.Entry<String, Integer> router : routersInRange.entrySet()) {
                list.append(list.length() > 1 ? "," : "").append('[').append(router.getKey()).append(',').append(router.getValue()).append(']');
            }
            return list.append(']').toString();
        }
        return params.get(par);
    }

    /** Status as CollectorSetRspCode: 0 set, 1 illegal value, 3 not settable. */
    private byte set(int par, String value) {
        switch (par) {
            case PAR_ROUTER_SSID:
                if (value.isEmpty() || value.length() > 32) {
                    return 1;
                }
                params.put(par, value);
                return 0;
            case PAR_ROUTER_PASSWORD:
                if (value.length() < 8 || value.length() > 63) {
                    return 1;
                }
                params.put(par, value);
                return 0;
            case PAR_SYSTEM_SETTING:
                if (!value.matches("[123]")) {
                    return 1;
                }
                systemCommands.add(value);
                if (value.equals("2")) {
                    params.put(PAR_ROUTER_SSID, "");
                    params.remove(PAR_ROUTER_PASSWORD);
                }
                return 0;
            default:
                return 3;
        }
    }

    /** The inverter's Modbus RTU reply; empty when the frame is damaged or for another address. */
    private byte[] rs485(byte[] rtu) {
        if (rtu.length < 4 || crc(rtu, rtu.length - 2) != (((rtu[rtu.length - 1] & 0xff) << 8) | (rtu[rtu.length - 2] & 0xff))
                || rtu[0] != INVERTER_ADDRESS) {
            return new byte[0];
        }
        ByteBuffer req = ByteBuffer.wrap(rtu);
        byte addr = req.get();
        byte fn = req.get();
        int start = req.getShort() & 0xffff;
        ByteBuffer reply = ByteBuffer.allocate(256).put(addr).put(fn);
        if (fn == 3 || fn == 4) {
            int count = req.getShort() & 0xffff;
            if (!hasRegisters(start, count)) {
                return exception(addr, fn, 2);
            }
            reply.put((byte) (count * 2));
            for (int i = 0; i < count; i++) {
                reply.putShort(registers.get(start + i).shortValue());
            }
        } else if (fn == 6) {
            if (!hasRegisters(start, 1)) {
                return exception(addr, fn, 2);
            }
            int value = req.getShort() & 0xffff;
            registers.put(start, value);
            reply.putShort((short) start).putShort((short) value);
        } else if (fn == 16) {
            int count = req.getShort() & 0xffff;
            req.get();
            if (!hasRegisters(start, count)) {
                return exception(addr, fn, 2);
            }
            for (int i = 0; i < count; i++) {
                registers.put(start + i, req.getShort() & 0xffff);
            }
            reply.putShort((short) start).putShort((short) count);
        } else {
            return exception(addr, fn, 1);
        }
        return withCrc(reply);
    }

    private boolean hasRegisters(int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (!registers.containsKey(i)) {
                return false;
            }
        }
        return count > 0;
    }

    private static byte[] exception(byte addr, byte fn, int code) {
        return withCrc(ByteBuffer.allocate(5).put(addr).put((byte) (fn | 0x80)).put((byte) code));
    }

    private static byte[] withCrc(ByteBuffer reply) {
        int len = reply.position();
        int crc = crc(reply.array(), len);
        reply.put((byte) crc).put((byte) (crc >> 8));
        byte[] out = new byte[len + 2];
        System.arraycopy(reply.array(), 0, out, 0, out.length);
        return out;
    }

    private static int crc(byte[] dat, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= dat[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xa001 : crc >> 1;
            }
        }
        return crc;
    }

    private static byte[] frame(short tid, short devcode, byte devaddr, byte fcode, byte[] data) {
        return ByteBuffer.allocate(8 + data.length).putShort(tid).putShort(devcode)
                .putShort((short) (data.length + 2)).put(devaddr).put(fcode).put(data).array();
    }

    private static String text(byte[] data, int off) {
        return new String(data, off, data.length - off, StandardCharsets.UTF_8);
    }
}
