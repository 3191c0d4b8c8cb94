/*
 * Callback interface with a single no-argument method, onAction.
 */
package ui.style;

public interface ActionListener {
   void onAction();
}
