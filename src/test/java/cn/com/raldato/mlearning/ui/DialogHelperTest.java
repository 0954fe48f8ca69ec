/*
 * Checks DialogHelper's dialog on plain Robolectric activities with the stock Application. The
 * tests cover the message, title and button labels it fills in, which callback a click runs, and
 * how it behaves after a click and with no buttons. Each test dismisses the helper's dialog
 * afterwards, so a dialog left showing does not carry into the next test.
 */
package cn.com.raldato.mlearning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogHelperTest {
    /**
     * Records which callbacks ran, in order.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        DialogHelper.dismissDialog();
    }

    @Test
    public void showsTitleAndMessageAndCallsBackOnPositive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments are message, then title, then button labels with the positive one first; the
        // null slot is passed as given.
        DialogHelper.showDialog(activity, "系统维护中", "提示信息", Arrays.asList("好", "不"), null,
                o -> calls.add("ok"), o -> calls.add("cancel"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog);
        assertTrue(dialog.isShowing());
        assertEquals("提示信息", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("系统维护中", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("不", ((TextView) dialog.findViewById(R.id.negtive)).getText().toString());
        // A positive click runs only the positive callback and dismisses the dialog.
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(Arrays.asList("ok"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nextActivityGetsItsOwnDialogAfterAClick() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // With every optional argument null there is still a positive button to click.
        DialogHelper.showDialog(first, "a", null, null, null, null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
        // After a click and finishing the first activity, showDialog for the second activity must
        // build a new dialog instead of reusing the old one.
        first.finish();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showDialog(second, "b", null, null, null, null, null);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noButtonsGivesSingleButtonDialogThatCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no labels only the positive button shows. The final false makes the dialog not
        // cancelable, so the back key leaves it showing.
        DialogHelper.showCancelableDialog(activity, "禁止在模拟器运行", "提示信息", null, null,
                o -> calls.add("ok"), null, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.negtive).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The single button still runs its positive callback.
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(Arrays.asList("ok"), calls);
    }
}
