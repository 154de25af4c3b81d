/*
 * Single-method callback interface whose implementers supply updatePicture.
 */
package nocrop;

public interface ImageUpdater {
    void updatePicture();
}
