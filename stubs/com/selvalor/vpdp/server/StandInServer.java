package com.selvalor.vpdp.server;

import com.selvalor.vpdp.MsgID;
import com.selvalor.vpdp.ParameterID;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the app's real server (registration, proxy and caption relay), on 127.0.0.1 only.
 * It decodes each request the app sends, keeps what the requests set, and answers from that state
 * with the reply layouts written at the top of src/main/c/vpdp.c. The first port takes the
 * registration and proxy requests, the second the call (CONNECTION_OPEN) connections.
 * <p>
 * Run: java -cp target/classes com.selvalor.vpdp.server.StandInServer port callPort phone password
 * [caption line ...]. The caption lines go to each call when it opens. Console: "vm number seconds
 * text" adds a voicemail, "close" ends the open call, "update version [text]" sets the latest app
 * version (and its update text), any other line is sent to the call as caption text.
 */
public class StandInServer {
    public static final String HOST = "127.0.0.1";

    public final String phone;
    /** The account's caption (service) number, its number on this server; distinct from its phone. */
    public final String captionNumber;
    public final String password;
    /** Lines sent as caption text to each call when it opens. */
    public final List<String> captionLines = new ArrayList<>();
    /** The caption centre's own number, which the sign-in reply gives the app to call through. */
    public String centerNumber = "8005550199";
    /** This server's support: text number, email, user-guide and FAQ addresses, given at sign-in. */
    public String supportSms = "8005550142", supportEmail = "help@standin.example";
    public String guideUrl = "https://standin.example/guide", faqUrl = "https://standin.example/faq";
    /** The latest app version ("1.2"; empty: none known) and the text that goes with its update. */
    public String latestVersion = "", updateText = "";

    // State set by the requests
    public volatile boolean registered;
    public String uuid = "";
    public long devIdx;
    public String pushToken = "";
    /** The version the app reported at its last sign-in, as it sends it: "v1.0(b1)". */
    public String appVersion = "";
    public int callerIdType, language, asrType;
    /** The subscriber's name and email that SUBS_INFO_GET answers with. */
    public String subsName = "", subsEmail = "";
    /** FEATURE_CTRL values by feature type; DO_NOT_DISTURB_CTRL sets type 8, SCF_CTRL type 1. */
    public final Map<Integer, String> features = new TreeMap<>();
    /**
     * This server's call-forwarding codes for the carrier: the set-up code (%s is the caption number
     * calls are forwarded to) and the release code. The forwarding state is FEATURE_CTRL type 10,
     * which the app sets to "1" or "0" once it has dialed one of them.
     */
    public String forwardSetupCode = "**21*%s#", forwardReleaseCode = "##21#";
    public final Set<String> blocked = new LinkedHashSet<>();
    public final List<Voicemail> voicemails = new ArrayList<>();
    /** Ids of the requests decoded, in order; caption text the app sent during calls. */
    public final List<Integer> requests = new ArrayList<>();
    public final List<String> fromApp = new ArrayList<>();
    /** The caption ratings reported (CA_RATING_REPORT): review index times 10 plus the stars. */
    public final List<Integer> ratings = new ArrayList<>();

    public static class Voicemail {
        public final String number, text;
        public final long time;
        public final int duration;
        public int state; // 0 new, 1 played

        Voicemail(String number, long time, int duration, String text) {
            this.number = number; this.time = time; this.duration = duration; this.text = text;
        }
    }

    private ServerSocket server, callServer;
    private long callIndex;
    private final Map<Long, Long> callVm = new TreeMap<>(); // call index -> voicemail time
    private final Map<Long, Integer> callTypes = new TreeMap<>(); // call index -> call type
    private OutputStream call;
    private Socket callSocket;

    /** An account whose caption number keeps its phone's line number under this server's area code. */
    public StandInServer(String phone, String password) {
        this(phone, (digits(phone).startsWith("888") ? "877" : "888") + digits(phone).substring(Math.max(0, digits(phone).length() - 7)), password);
    }

    public StandInServer(String phone, String captionNumber, String password) {
        this.phone = phone;
        this.captionNumber = captionNumber;
        this.password = password;
    }

    /** Listens on the two ports (0 takes a free one). */
    public void start(int port, int callPort) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        callServer = new ServerSocket(callPort, 50, InetAddress.getByName(HOST));
        accept(server, false);
        accept(callServer, true);
    }

    public int port() { return server.getLocalPort(); }

    public int callPort() { return callServer.getLocalPort(); }

    public void stop() {
        closeQuietly(server);
        closeQuietly(callServer);
        closeQuietly(callSocket);
    }

    /** Adds a new voicemail left now; returns its time in seconds, which identifies it. */
    public synchronized long addVoicemail(String from, int seconds, String text) {
        long t = System.currentTimeMillis() / 1000;
        for (Voicemail v : voicemails) t = Math.max(t, v.time + 1);
        voicemails.add(new Voicemail(from, t, seconds, text));
        return t;
    }

    /** Sends a line of caption text to the open call; false when no call is open. */
    public boolean sendCaption(String text) {
        return sendCaptionData(ParameterID.MIPX_DATA_TYPE_TEXT, text);
    }

    /** CAPTION_DATA of the given data type to the open call (MIPX_ACTION_NONE, MIPX_EVENT_NONE). */
    private boolean sendCaptionData(int dataType, String text) {
        return sendCaptionData(dataType, ParameterID.MIPX_ACTION_NONE, ParameterID.MIPX_EVENT_NONE, text);
    }

    private boolean sendCaptionData(int dataType, int action, int event, String text) {
        Out o = new Out();
        o.u8(dataType); o.u8(action); o.u8(event);
        o.s16(text);
        return sendCall(MsgID.MIPX_MSG_CAPTION_DATA, o);
    }

    /** Ends the open call from the far end (CONNECTION_CLOSE, cause 0). */
    public boolean closeCall() {
        Out o = new Out();
        o.u8(0);
        return sendCall(MsgID.MIPX_MSG_CONNECTION_CLOSE, o);
    }

    private synchronized boolean sendCall(int id, Out body) {
        if (call == null) return false;
        try {
            write(call, id, body, 0);
            return true;
        } catch (IOException e) {
            call = null;
            return false;
        }
    }

    private void accept(final ServerSocket ss, final boolean isCall) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    new Thread(() -> serve(s, isCall)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** One request and its reply per connection; the call connection carries frames until closed. */
    private void serve(Socket s, boolean isCall) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            do {
                int h = in.read(), l = in.read();
                if (l < 0) break;
                byte[] w = new byte[((h << 8) | l) + 2];
                w[0] = (byte) h;
                w[1] = (byte) l;
                in.readFully(w, 2, w.length - 2);
                if (w.length == 3) continue; // ping answer 00 01 FF
                In r = decode(w);
                if (r == null) break;
                if (isCall) {
                    if (!onCall(s, out, r)) break;
                } else {
                    handle(out, r);
                }
            } while (isCall);
        } catch (IOException e) {
            // connection gone
        }
        synchronized (this) {
            if (callSocket == s) call = null;
        }
        closeQuietly(s);
    }

    /** Undoes the client's fl and kn shifts and checks the checksum; null when it fails. */
    static In decode(byte[] w) {
        int n = w.length, fl = (w[0] & 0xFF) + (w[1] & 0xFF);
        if (n < 4) return null;
        int id = (w[2] - fl) & 0xFF, kn = 0;
        if (n > 5 && id == MsgID.MIPX_MSG_SET_NUMBER_CTRL) {
            kn = ((w[3] - fl) + (w[4] - fl)) & 0xFF;
        } else if (n > 5 && id != MsgID.MIPX_MSG_CONNECTION_OPEN && id != MsgID.MIPX_MSG_RE_CONNECTION_OPEN
                && id != MsgID.MIPX_MSG_CAPTION_DATA && id != MsgID.MIPX_MSG_CONNECTION_CLOSE
                && id != MsgID.MIPX_MSG_CONNECTION_CLOSE_RESULT) {
            kn = (w[3] + w[4]) & 0xFF;
        }
        byte[] b = w.clone();
        int sum = 0;
        for (int i = 5; i < n - 1; i++) b[i] -= kn;
        for (int i = 2; i < n - 1; i++) sum += (b[i] -= fl);
        if ((sum & 0xFF) != (b[n - 1] & 0xFF)) {
            System.out.println("stand-in: bad checksum, message " + id + " dropped");
            return null;
        }
        return new In(b, id, kn);
    }

    /** Builds a reply frame: checksum, length, then fl on bytes 2..n-2 and kn on 5..n-2. */
    static byte[] encode(int id, byte[] body, int kn) {
        int n = body.length + 4, sum = id;
        byte[] f = new byte[n];
        f[2] = (byte) id;
        System.arraycopy(body, 0, f, 3, body.length);
        for (byte x : body) sum += x;
        f[n - 1] = (byte) sum;
        f[0] = (byte) ((n - 2) >> 8);
        f[1] = (byte) (n - 2);
        int fl = (f[0] & 0xFF) + (f[1] & 0xFF);
        for (int i = 2; i < n - 1; i++) f[i] += fl;
        for (int i = 5; i < n - 1; i++) f[i] += kn;
        return f;
    }

    private static void write(OutputStream out, int id, Out body, int kn) throws IOException {
        out.write(encode(id, body.toByteArray(), kn));
        out.flush();
    }

    private boolean onCall(Socket s, OutputStream out, In r) throws IOException {
        synchronized (this) {
            requests.add(r.id);
        }
        if (r.id == MsgID.MIPX_MSG_CONNECTION_OPEN || r.id == MsgID.MIPX_MSG_RE_CONNECTION_OPEN) {
            r.u16(); r.u16(); r.u8();
            long ci = r.u64();
            Long vm;
            int callType;
            boolean tts;
            String mode;
            synchronized (this) {
                vm = callVm.get(ci);
                callType = callTypes.getOrDefault(ci, 0);
                tts = "1".equals(features.get(ParameterID.MIPX_FEATURE_TYPE_TTS));
                // The call's caption mode as TRANSCRIPT reports it: AI (2) or human (1), changeable (1), language
                mode = (asrType == ParameterID.MIPX_ASR_ONLY ? "2" : "1") + "1" + (language == ParameterID.MIPX_LANG_ENG ? "0" : "1");
                call = out;
                callSocket = s;
            }
            Out o = new Out();
            o.u8(vm != null ? 0 : 1);
            write(out, r.id == MsgID.MIPX_MSG_CONNECTION_OPEN ? MsgID.MIPX_MSG_CONNECTION_OPEN_RESULT
                    : MsgID.MIPX_MSG_RE_CONNECTION_OPEN_RESULT, o, 0);
            Voicemail v = vm == null ? null : voicemail(vm);
            pause();
            sendCaptionData(ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, mode);
            if (callType == ParameterID.MIPX_CALL_TYPE_OB && v == null) { // the far end answers
                pause();
                sendCaptionData(ParameterID.MIPX_DATA_TYPE_TEXT, ParameterID.MIPX_ACTION_NONE, ParameterID.MIPX_EVENT_DOC_CONNECTED, "");
            }
            if (tts) { // the typed-text box, for the text-to-speech feature the app turned on
                pause();
                sendCaptionData(ParameterID.MIPX_DATA_TYPE_TEXT, ParameterID.MIPX_ACTION_TTS_EDITOR_OPEN, ParameterID.MIPX_EVENT_NONE, "");
            }
            List<String> lines = new ArrayList<>(captionLines);
            if (v != null) lines.add(0, v.text);
            for (String line : lines) {
                pause();
                sendCaption(line);
            }
        } else if (r.id == MsgID.MIPX_MSG_CAPTION_DATA) {
            int type = r.u8();
            r.u8(); r.u8();
            byte[] d = r.left() >= 2 ? r.bytes(r.u16()) : new byte[0];
            String text = type == ParameterID.MIPX_DATA_TYPE_DTMF && d.length > 0 ? "DTMF " + d[0] : new String(d, StandardCharsets.UTF_8);
            synchronized (this) {
                fromApp.add(text);
            }
            System.out.println("app: " + text);
            if (type == ParameterID.MIPX_DATA_TYPE_TRANSCRIPT && d.length == 3) // TRANSCRIPT: the call's caption mode, confirmed back
                sendCaptionData(ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, text);
        } else if (r.id == MsgID.MIPX_MSG_CONNECTION_CLOSE) {
            Out o = new Out();
            o.u8(0);
            synchronized (this) {
                call = null;
                write(out, MsgID.MIPX_MSG_CONNECTION_CLOSE_RESULT, o, 0);
            }
        } else if (r.id == MsgID.MIPX_MSG_CONNECTION_CLOSE_RESULT) {
            return false;
        }
        return true;
    }

    private static void pause() {
        try {
            Thread.sleep(100); // one frame per read on the app side, and OPEN_RESULT first
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Voicemail voicemail(long time) {
        for (Voicemail v : voicemails) if (v.time == time) return v;
        return null;
    }

    private int unread() {
        int n = 0;
        for (Voicemail v : voicemails) if (v.state == 0) n++;
        return n;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** Whether number is one of the signed-in account's numbers, its caption number or its phone. */
    private boolean isAccount(String number) {
        return registered && (digits(number).equals(digits(captionNumber)) || digits(number).equals(digits(phone)));
    }

    /** Whether latestVersion is newer than the version the app reported ("v1.0(b1)" gives 1.0). */
    private boolean updateAvailable() {
        String[] latest = latestVersion.replaceAll("^\\D+", "").split("\\D+"), app = appVersion.replaceAll("^\\D+|\\(.*$", "").split("\\D+");
        if (latest[0].isEmpty() || app[0].isEmpty()) return false;
        for (int i = 0; i < Math.max(latest.length, app.length); i++) {
            int a = i < latest.length ? Integer.parseInt(latest[i]) : 0, b = i < app.length ? Integer.parseInt(app[i]) : 0;
            if (a != b) return a > b;
        }
        return false;
    }

    /** Answers one request on the registration/proxy port from the state. */
    private synchronized void handle(OutputStream out, In r) throws IOException {
        requests.add(r.id);
        Out o = new Out();
        int id = r.id;
        switch (id) {
            case MsgID.MIPX_MSG_APP_CONTROL_V5: {
                String number = r.s8();
                int action = r.u8();
                String version = r.s8();
                r.s8(); r.s8(); r.u8(); r.u8(); r.u8(); r.u8();
                String reqUuid = r.s8(), pw = r.s8();
                int result = !digits(number).equals(digits(phone)) ? 7 : !pw.equals(password) ? 32 : 0;
                if (result == 0) {
                    registered = action != ParameterID.MIPX_APP_ACTION_UNREGISTER;
                    uuid = reqUuid;
                    appVersion = version;
                    if (devIdx == 0) devIdx = 1;
                }
                o.u8(result); o.u8(action); o.u8("1".equals(features.get(ParameterID.MIPX_FEATURE_TYPE_DND)) ? 1 : 0);
                boolean ok = result == 0;
                o.s8(ok ? captionNumber : ""); o.s8(ok ? centerNumber : "");
                o.s8(HOST); o.u16(port());
                o.s8(ok ? guideUrl : ""); o.s8(ok ? faqUrl : "");
                o.s8(ok ? HOST : ""); o.u16(ok ? 5060 : 0); o.s8(ok ? password : ""); // SIP registrar for the SIP stand-in
                o.s8(ok ? supportSms : ""); o.s8(number); o.s8(ok ? supportEmail : ""); o.s8(uuid); o.u64(devIdx);
                break;
            }
            case MsgID.MIPX_MSG_ASR_CTRL: {
                asrType = r.u8();
                o.u8(asrType); o.s8(r.s8());
                break;
            }
            case MsgID.MIPX_MSG_CALLER_ID_CTRL:
                callerIdType = r.u8();
                o.u8(callerIdType); o.u8(0);
                break;
            case MsgID.MIPX_MSG_LANG_CTRL:
                language = r.u8();
                o.u8(language); o.u8(0);
                break;
            case 0: { // SCF_CTRL
                int on = r.u8();
                features.put(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER, String.valueOf(on));
                o.u8(on == 1 ? 1 : 2); o.u8(0); // MIPX_FEATURE_TYPE_SPAM_CALL_FILTER or ..._RETRIEVE_VM_...
                break;
            }
            case MsgID.MIPX_MSG_DO_NOT_DISTURB_CTRL: {
                int flag = r.u8();
                features.put(ParameterID.MIPX_FEATURE_TYPE_DND, String.valueOf(flag));
                o.u8(flag); o.u8(0);
                break;
            }
            case MsgID.MIPX_MSG_FEATURE_CTRL: {
                r.s8();
                int type = r.u8();
                String value = r.s8();
                String forwarding = features.getOrDefault(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET, "0");
                if (type == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET) { // the forwarding codes, asked for as "A" + caption number + "@" + provider
                    String cu = value.replaceAll("^A|@.*$", "");
                    value = forwarding + ":" + String.format(forwardSetupCode, cu) + ":" + forwardReleaseCode;
                } else if (type == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET && value.equals("CHECK")) {
                    value = forwarding + ":-"; // "-": the subscriber's own number is forwarded
                } else if (value.startsWith("QUERY")) {
                    // the caption mode (type 7) is the one that ASR_CTRL and LANG_CTRL set: mode digit, language digit
                    value = type == ParameterID.MIPX_FEATURE_TYPE_CAPTION_MODE ? "" + asrType + language : features.getOrDefault(type, "0");
                }
                else features.put(type, value);
                o.u8(type); o.s8(value); o.u8(0);
                break;
            }
            case MsgID.MIPX_MSG_CONNECTION_INFO_GET: {
                String cu = r.s8();
                int callType = r.u8();
                String doc = r.s8();
                r.u8(); r.u8(); r.u8(); r.s8(); r.u8(); r.u8(); r.u8();
                for (int i = 0; i < 6; i++) r.s8();
                r.u64();
                long vm = r.u32();
                callIndex++;
                callVm.put(callIndex, vm);
                callTypes.put(callIndex, callType);
                // An answered call carries no type yet (0): one the server routed in (MIPX_CALL_TYPE_IB).
                o.u8(callType == 0 ? 1 : callType); o.s8(HOST); o.u16(callPort()); o.u64(callIndex); o.u8(1);
                o.u16((int) callIndex); o.u16((int) callIndex); o.s8(doc); o.u8(0);
                o.u8(isAccount(cu) ? 0 : 1);
                break;
            }
            case MsgID.MIPX_MSG_GET_CALL_INFO:
                r.s8();
                o.u8(r.u8()); o.u8(0);
                break;
            case MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2:
                r.s8();
                o.u8(r.u8()); o.u8(0); o.u8(registered ? 0 : 1); o.u8(0); o.s8("");
                break;
            case MsgID.MIPX_MSG_SET_NUMBER_CTRL: {
                r.s8();
                List<String> numbers = new ArrayList<>(Arrays.asList(r.s8().split(":")));
                int type = r.u8(), n = r.u8();
                for (int i = 0; i < n; i++) numbers.add(r.s8());
                for (String x : numbers) {
                    if (x.isEmpty()) continue;
                    if (type == ParameterID.MIPX_BLOCK_SPAM_PHONE) blocked.add(x);
                    else blocked.remove(x);
                }
                o.u8(type); o.u8(0);
                break;
            }
            case MsgID.MIPX_MSG_GET_NUMBER_CTRL_LIST: {
                String cu = r.s8();
                int type = r.u8(), n = Math.min(blocked.size(), 255);
                o.s8(cu); o.u8(type); o.u8(n); o.u8(1);
                o.s16(String.join(":", new ArrayList<>(blocked).subList(0, n)));
                break;
            }
            case MsgID.MIPX_MSG_PUSH_INFO_V2:
                r.s8(); r.u8();
                pushToken = r.s8();
                o.u8(0);
                break;
            case MsgID.MIPX_MSG_GET_VM_INFO_V5:
                id = MsgID.MIPX_MSG_GET_VM_INFO_RESULT_V5;
                o.u8(Math.min(unread(), 255)); o.u8(registered ? 0 : 1); o.u8(updateAvailable() ? 1 : 0); o.u8(call != null ? 1 : 0);
                for (int i = 0; i < 7; i++) o.u8(0);
                o.s8(""); o.u8(callerIdType); o.u8(0); o.u8("1".equals(features.get(ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_FLAG)) ? 1 : 0); o.u8(0);
                break;
            case MsgID.MIPX_MSG_VM_ITEM_GET: {
                StringBuilder sb = new StringBuilder();
                for (Voicemail v : voicemails) {
                    if (sb.length() > 0) sb.append('`');
                    sb.append(v.number).append("!@").append(v.time).append("!@").append(v.duration)
                            .append("!@").append(v.state);
                }
                o.u8(voicemails.isEmpty() ? 255 : 0); o.u8(2); o.u8(Math.min(voicemails.size(), 255));
                o.s16(sb.toString());
                break;
            }
            case MsgID.MIPX_MSG_VM_ITEM_TEXT_GET: {
                r.s8();
                Voicemail v = voicemail(r.u32());
                o.u8(v != null ? 0 : 1); o.u8(1); o.s16(v != null ? v.text : "");
                break;
            }
            case MsgID.MIPX_MSG_VM_ITEM_CONTROL: {
                String cu = r.s8();
                int control = r.u8(), n = r.u8();
                for (int i = 0; i < n; i++) {
                    Voicemail v = voicemail(r.u32());
                    if (v == null) continue;
                    if (control == 1) v.state = 1;
                    else if (control == 2) voicemails.remove(v);
                }
                o.s8(cu); o.u8(control);
                break;
            }
            case MsgID.MIPX_MSG_VM_STATUS_GET:
                o.u8(Math.min(unread(), 255));
                break;
            case MsgID.MIPX_MSG_SUBS_INFO_GET: {
                boolean ok = isAccount(r.s8());
                o.u8(ok ? 0 : 1); o.u8(ok ? 1 : 0); o.s8(ok ? subsName : ""); o.s8(ok ? phone : "");
                o.s8(ok ? subsEmail : ""); o.s8(ok ? guideUrl : ""); o.s8(ok ? faqUrl : "");
                for (int i = 0; i < 2; i++) o.s8("");
                break;
            }
            case MsgID.MIPX_MSG_GET_PING_INFO:
                o.u8(0); o.u16(60); o.u8(0); o.u8(0);
                o.u8(0); o.u8(0); o.u8(0); o.u8(255); o.u8(255); o.u8(255);
                break;
            case MsgID.MIPX_MSG_GET_UPDATE_CONTENT_INFO_V2:
                o.s16(updateAvailable() ? updateText : "");
                break;
            case MsgID.MIPX_MSG_GET_WEB_INFO:
                r.s8();
                o.u8(r.u8()); o.u8(1); o.s8(""); // no web pages here
                break;
            case MsgID.MIPX_MSG_CA_RATING_REPORT:
                r.u64(); // call index
                ratings.add(r.u8());
                o.u8(0);
                break;
            case MsgID.MIPX_MSG_CALL_FAIL_REPORT:
            case MsgID.MIPX_MSG_ERROR_REPORT:
            case MsgID.MIPX_MSG_SET_CALL_BACK_INFO:
            case MsgID.MIPX_MSG_USER_QOS_REPORT:
                o.u8(0); // reports are only acknowledged
                break;
            default:
                System.out.println("stand-in: unknown message " + id);
                return;
        }
        write(out, id, o, r.kn);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A decoded request body, read from after the id up to the checksum. */
    static class In {
        final byte[] b;
        final int id, kn;
        int p = 3;

        In(byte[] b, int id, int kn) { this.b = b; this.id = id; this.kn = kn; }

        int left() { return b.length - 1 - p; }

        long un(int n) {
            long v = 0;
            for (int i = 0; i < n; i++) v = (v << 8) | (p < b.length - 1 ? b[p++] & 0xFF : 0);
            return v;
        }

        int u8() { return (int) un(1); }
        int u16() { return (int) un(2); }
        long u32() { return un(4); }
        long u64() { return un(8); }

        byte[] bytes(int n) {
            n = Math.max(0, Math.min(n, left()));
            p += n;
            return Arrays.copyOfRange(b, p - n, p);
        }

        String s8() { return new String(bytes(u8()), StandardCharsets.UTF_8); }
    }

    /** A reply body being written. */
    static class Out extends ByteArrayOutputStream {
        void u8(int v) { write(v); }
        void u16(int v) { write(v >> 8); write(v); }
        void u64(long v) { for (int i = 56; i >= 0; i -= 8) write((int) (v >> i)); }

        void s8(String s) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            u8(x.length);
            write(x, 0, x.length);
        }

        void s16(String s) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            u16(x.length);
            write(x, 0, x.length);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.out.println("usage: StandInServer port callPort phone password [caption line ...]");
            return;
        }
        StandInServer s = new StandInServer(args[2], args[3]);
        s.captionLines.addAll(Arrays.asList(args).subList(4, args.length));
        s.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in server on " + HOST + ":" + s.port() + ", calls on " + s.callPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.split(" ", 4);
            if (w[0].equals("vm") && w.length == 4 && w[2].matches("\\d+")) {
                System.out.println("voicemail " + s.addVoicemail(w[1], Integer.parseInt(w[2]), w[3]));
            } else if (w[0].equals("update") && w.length >= 2) {
                s.latestVersion = w[1];
                s.updateText = w.length > 2 ? line.split(" ", 3)[2] : "";
                System.out.println("latest version " + s.latestVersion);
            } else if (line.equals("close")) {
                System.out.println(s.closeCall() ? "call closed" : "no call");
            } else if (!s.sendCaption(line)) {
                System.out.println("no call open");
            }
        }
        s.stop();
    }
}
