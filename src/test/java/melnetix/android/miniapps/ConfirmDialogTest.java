/*
 * Checks that the confirm dialog dims only the app it belongs to, and that each of its two buttons
 * reaches the listener and removes the dialog's window. Two apps are opened through the menu, the
 * dialog is shown twice, and the listener's calls are recorded in order in a string.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.dialog.ConfirmDialog;
import melnetix.android.miniapps.service.WindowService;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	/**
	 * Alpha of the foreground drawable on the app's foreground view; the test reads zero as
	 * undimmed.
	 */
	private static int dim(App app) {
		return app.getForeground().getForeground().getAlpha();
	}

	@Test
	public void deleteAndCancelReachTheListenerAndCloseIt() {
		Host.freshProcess();
		WindowService service = Host.startWindowService(Host.openSettings());
		App other = Host.openApp(service, 4);
		App app = Host.openApp(service, 0);
		final StringBuilder calls = new StringBuilder();
		ConfirmDialog dialog = new ConfirmDialog(app, "Delete", app.getLayoutParamsID());
		dialog.setDialogListener(new ConfirmDialog.DialogListener() {
			public void onDelete() {
				calls.append("delete ");
			}

			public void onCancel() {
				calls.append("cancel ");
			}
		});
		// Each pass shows the same dialog instance again, so the expected "delete cancel " follows
		// this array's order.
		for (int button : new int[] { R.id.bdelete, R.id.bcancel }) {
			dialog.show();
			View shown = HostParts.top();
			assertTrue(dim(app) > 0);
			assertEquals(0, dim(other));
			HostParts.tap(shown, button);
			assertFalse(shown.isAttachedToWindow());
			assertEquals(0, dim(app));
		}
		assertEquals("delete cancel ", calls.toString());
	}
}
