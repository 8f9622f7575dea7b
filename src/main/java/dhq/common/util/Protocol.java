/*
 * Lists the two transport choices, TCP and UDP.
 */
package dhq.common.util;

public enum Protocol  {
    TCP,
    UDP
}
