/*
 * Stand-in for a camera device connected to the SignalR hub CamRTCHub (a phone or PC camera app). It keeps
 * the properties a remote viewer may read and set - power (camState), recording, flashlight, which of its
 * cameras is selected (camSelect among camSet) - and answers the viewer's messages from them:
 * requestCamProperties and setCamProperty with a "camproperty" report. Every message it gets is kept in
 * received (the player's live-path requests too: GetTimeLine, GetCameraThumbnail, SetDirectPlayerState).
 * While offline (the camera app is off) the hub answers "camera offline" instead.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class StandInCamera {
    public final String owner, name;
    public final long id;
    public volatile boolean online = true;
    /** 1 on, 0 off. Off also stops recording and the light. */
    public int camState = 1;
    public int recordState = 0;
    public int flashState = 0;
    public int camSelect = 0;
    public final List<String> camSet = new ArrayList<>(List.of("Back camera", "Front camera"));
    /** Messages from viewers, as sent. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    StandInCamera(String owner, String name) {
        this.owner = owner;
        this.name = name;
        this.id = StandInServer.crcId(owner + "/" + name);
    }

    /** The camera list's status code: 8 app is off, 2 power off, 3 recording, 1 power on. */
    synchronized String status() {
        return !online ? "8" : camState != 1 ? "2" : recordState == 1 ? "3" : "1";
    }

    synchronized String statusText() {
        return !online ? "App is off" : camState != 1 ? "Power off" : recordState == 1 ? "Recording" : "Power on";
    }

    /** A viewer's message; the answer to send back to that viewer, or null. */
    synchronized String onMessage(String json) {
        received.add(json);
        JsonObject m;
        try {
            m = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        String type = str(m, "type");
        if (type.equalsIgnoreCase("requestCamProperties"))
            return report(null, 0, "");
        if (!type.equalsIgnoreCase("setCamProperty"))
            return null;
        String property = str(m, "property");
        int status;
        try {
            status = Integer.parseInt(str(m, "status").trim());
        } catch (NumberFormatException e) {
            return report(property, 1, "Invalid value.");
        }
        switch (property) {
            case "camState":
                camState = status == 1 ? 1 : 0;
                if (camState == 0) {
                    recordState = 0;
                    flashState = 0;
                }
                return report(property, 0, "");
            case "recordState":
                if (camState != 1)
                    return report(property, 1, "The camera is off.");
                recordState = status == 1 ? 1 : 0;
                return report(property, 0, "");
            case "flashState":
                if (camState != 1)
                    return report(property, 1, "The camera is off.");
                flashState = status == 1 ? 1 : 0;
                return report(property, 0, "");
            case "camSelect":
                String wanted = str(m, "statusDes");
                if (status < 0 || status >= camSet.size()
                        || (!wanted.isEmpty() && !wanted.equals(b64(camSet.get(status)))))
                    return report(property, 1, "No such camera.");
                camSelect = status;
                return report(property, 0, "");
            default:
                return report(property, 1, "Unknown property.");
        }
    }

    /** The "camproperty" report of the current properties; setName/setResult answer a set request. */
    private String report(String setName, int setResult, String setDes) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "camproperty");
        o.addProperty("ver", "1.0");
        o.addProperty("clientType", "android");
        o.addProperty("supportControl", "0");
        o.addProperty("callable", "0");
        o.addProperty("his_direct", "1");
        o.addProperty("camState", String.valueOf(camState));
        // While the camera is off, recording and the light can't be used (-3: shown disabled, with the reason).
        o.addProperty("recordState", String.valueOf(camState == 1 ? recordState : -3));
        o.addProperty("recordStateDes", camState == 1 ? "" : "Turn the camera on to record.");
        o.addProperty("flashState", String.valueOf(camState == 1 ? flashState : -3));
        o.addProperty("flashStateDes", camState == 1 ? "" : "Turn the camera on to use the light.");
        o.addProperty("screenState", "1");
        o.addProperty("camSelect", String.valueOf(camSelect));
        JsonArray set = new JsonArray();
        for (String c : camSet)
            set.add(b64(c));
        o.add("camSet", set);
        if (setName != null) {
            o.addProperty("setCamPropertyName", setName);
            o.addProperty("setResult", String.valueOf(setResult));
            o.addProperty("setDes", setDes);
        }
        // The viewer looks for the exact text "type":"camproperty"; Gson writes no spaces.
        return o.toString();
    }

    private static String str(JsonObject m, String key) {
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsString() : "";
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
