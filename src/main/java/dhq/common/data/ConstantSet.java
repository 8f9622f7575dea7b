/*
 * Defines the separator string that joins several local paths; shortcut paths reuse the same
 * string.
 */
package dhq.common.data;

public class ConstantSet {

    public static final String localPathsConnector = "##@##";
    public static final String shortcutPathInnerConnector = localPathsConnector;

}
