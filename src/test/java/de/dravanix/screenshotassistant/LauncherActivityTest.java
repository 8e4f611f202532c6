package de.dravanix.screenshotassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startsWithRoleNotHeldAndOneButtonPerMode() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(activity.getString(R.string.role_not_held), activity.binding.roleBannerText.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.roleBanner.getVisibility());
        assertEquals(2, activity.binding.modeGroup.getChildCount());
        MaterialButton share = (MaterialButton) activity.binding.modeGroup.getChildAt(0);
        assertEquals("Share", share.getText().toString());
        assertEquals(share.getId(), activity.binding.modeGroup.getCheckedButtonId());
    }
}
