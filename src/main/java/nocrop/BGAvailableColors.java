/*
 * Background color choices; EditorHelper relies on this exact declaration order.
 */
package nocrop;

public enum BGAvailableColors {

    BLACK,
    WHITE,
    PINK,
    GREEN,
    BLUE,
    SCARLET,
    ORANGE
}
