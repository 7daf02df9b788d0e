package backend;

import java.io.File;
import java.io.IOException;

/** Back-end stand-in: the paths of one area (see Backend). Chat: the XMPP accounts live in prosody (stubs/prosody). */
public final class ChatApi {
    static void register() {
    }

    /** Creates (or resets the password of) the user's account on the chat server, as the real back-end does at sign-up. */
    public static void createXmppAccount(String user, String password) {
        File dir = new File("stubs/prosody").getAbsoluteFile();
        ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config", new File(dir, "prosody.cfg.lua").getPath(),
                "register", user, "chat.example", password).redirectErrorStream(true);
        pb.environment().put("PROSODY_STUBS", dir.getPath());
        pb.environment().putIfAbsent("PROSODY_DATA", "/tmp/xjwy-prosody");
        try {
            Process p = pb.start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IllegalStateException("prosodyctl register " + user + " failed");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
