/*
 * Each test starts MainActivity under Robolectric and checks it through its views and through the
 * shadow activity's record of permission requests and started intents. The permission tests drive
 * the request flow by hand. They click the button, then call onRequestPermissionsResult directly
 * with a denied or granted result, which stands in for the user's answer to the system prompt.
 */
package elnetra.app.manish.elnetra;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one permission the button is expected to ask for; the shadow's record is compared
     * against this array element by element.
     */
    private static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void startShowsIconAndBluetoothButton() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id._icon_image).getVisibility());
        assertEquals("Bluetooth", ((Button) activity.findViewById(R.id.bluetooth_button)).getText().toString());
    }

    @Test
    public void bluetoothButtonAsksForLocationAndOpensBluetoothScreenOnlyWhenGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.bluetooth_button).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The request code is pinned to 1010, so the result calls below must pass the same value
        // to be matched.
        assertEquals(1010, request.requestCode);
        assertArrayEquals(COARSE, request.requestedPermissions);
        // Clears what was started during setup, so the next-started checks below see only what the
        // permission result triggers.
        shadow.clearNextStartedActivities();

        activity.onRequestPermissionsResult(1010, COARSE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial opens nothing.
        assertNull(shadow.getNextStartedActivity());
        activity.onRequestPermissionsResult(1010, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BluetoothActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothButtonOpensBluetoothScreenAtOnceWhenAlreadyGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Granting on the application's shadow makes the activity's permission check pass, so no
        // request is recorded and the screen opens straight from the click.
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        activity.findViewById(R.id.bluetooth_button).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(BluetoothActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
