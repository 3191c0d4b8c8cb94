/*
 * Holds a presenter's view through a weak reference so the view can be garbage collected, and
 * returns it only while it is still live. attach must run before getActiveView, and callers of
 * getActiveView must handle a null result.
 */
package mvp.presenter;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class WeakViewPresenter<ViewType extends PresenterView> {
   private WeakReference<ViewType> mViewReference;

   public void attach(ViewType view) {
      this.mViewReference = new WeakReference<>(view);
   }

   // Returns the attached view only while it is still usable (not finishing, destroyed or detached).
   public ViewType getActiveView() {
      ViewType view = this.mViewReference.get();
      if (view == null) {
         return null;
      } else {
         if (view instanceof Activity) {
            Activity activity = (Activity)view;
            if (activity.isFinishing()) {
               return null;
            }

            // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
               return null;
            }
         }

         if (view instanceof Fragment) {
            Fragment fragment = (Fragment)view;
            if (!fragment.isAdded()) {
               return null;
            }
         }

         return view;
      }
   }
}
