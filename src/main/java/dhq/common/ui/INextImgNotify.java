/*
 * Callback for moving to another image in the given direction.
 */
package dhq.common.ui;

public interface INextImgNotify{
    void GotoNextImage(int direction);
}
