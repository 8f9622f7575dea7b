/*
 * Names the kinds of control messages: property query, camera selection, recording, flashlight and
 * camera state.
 */
package dhq.browserrtcbase.data;

public enum ControlMsgType {
    GetProperties,
    SetCamSelect,
    record,
    flashlight,
    cameraState
}
