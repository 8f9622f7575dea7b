/*
 * Single callback that reports a state change as an integer code.
 */
package dhq.common.itface;

public interface ShowStateCallBack {
    void stateChange(int state);
}
