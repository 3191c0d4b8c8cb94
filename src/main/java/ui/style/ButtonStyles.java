/*
 * Maps an integer index to a ButtonStyle.
 */
package ui.style;

public final class ButtonStyles {
   // Unknown indices fall back to PRIMARY.
   public static final ButtonStyle fromIndex(int index) {
      ButtonStyle style;
      // Indices follow the enum's declaration order, so 1 gives SECONDARY.
      switch(index) {
      case 0:
         style = ButtonStyle.PRIMARY;
         break;
      case 1:
         style = ButtonStyle.SECONDARY;
         break;
      case 2:
         style = ButtonStyle.TERTIARY;
         break;
      default:
         style = ButtonStyle.PRIMARY;
      }

      return style;
   }
}
