/*
 * Checks when a WeakViewPresenter hands back its attached view through getActiveView. An activity
 * counts only until it finishes or is destroyed, and a fragment only while it is added to an
 * activity. Otherwise the result is null. Robolectric drives each lifecycle.
 */
package mvp.presenter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeakViewPresenterTest {

    /**
     * Empty classes that only make an activity and a fragment usable as a PresenterView.
     */
    public static class ViewActivity extends FragmentActivity implements PresenterView {
    }

    public static class ViewFragment extends Fragment implements PresenterView {
    }

    private final WeakViewPresenter<PresenterView> presenter = new WeakViewPresenter<>();

    @Test
    public void activityIsActiveUntilItFinishesOrIsDestroyed() {
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class).setup();
        presenter.attach(controller.get());
        assertSame(controller.get(), presenter.getActiveView());
        // finish() alone, with no destroy, already makes the activity inactive.
        controller.get().finish();
        assertNull(presenter.getActiveView());

        // A fresh activity is attached to test the destroy path on its own, apart from finish.
        ActivityController<ViewActivity> destroyed = Robolectric.buildActivity(ViewActivity.class).setup();
        presenter.attach(destroyed.get());
        destroyed.pause().stop().destroy();
        assertNull(presenter.getActiveView());
    }

    @Test
    public void fragmentIsActiveOnlyWhileAdded() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        ViewFragment fragment = new ViewFragment();
        presenter.attach(fragment);
        // A fragment that is attached but not yet added to an activity is not active.
        assertNull(presenter.getActiveView());

        // commitNow runs the transaction at once, so the next line already sees the fragment added
        // or removed.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "view").commitNow();
        assertSame(fragment, presenter.getActiveView());
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertNull(presenter.getActiveView());
    }
}
