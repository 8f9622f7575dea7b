/*
 * Empty class with no fields or methods.
 */
package dhq.common.ui;

public class ProgressDialogSet {
}
