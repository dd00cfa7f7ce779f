package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.alderen.mobile.android.base.lib.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.host.Host;

/** M1: the main screen, its visit rows and tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void visitRowsOpenTheirScreensAndTabsSwitch() throws Exception {
        Host.boot(RuntimeEnvironment.getApplication());
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.main_layout_rv_visit);
        Host.waitFor(() -> rv.getChildCount() == 6, 5000);
        assertEquals(6, rv.getAdapter().getItemCount());

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(CommonProblemActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent urgent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Constants.CONVERSATION_URGENT_VISIT_ACTION, urgent.getAction());

        ((RadioButton) main.findViewById(R.id.main_layout_rb_person)).setChecked(true);
        Host.waitFor(() -> true, 100);
        assertTrue(main.getSupportFragmentManager().getFragments().get(2).isVisible());
    }
}
