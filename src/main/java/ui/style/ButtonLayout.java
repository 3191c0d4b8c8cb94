/*
 * Four button arrangements: horizontal or vertical, each with a destructive variant.
 */
package ui.style;

public enum ButtonLayout {
   HORIZONTAL,
   VERTICAL,
   HORIZONTAL_DESTRUCTIVE,
   VERTICAL_DESTRUCTIVE;
}
