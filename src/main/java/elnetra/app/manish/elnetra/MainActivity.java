/*
 * Entry screen: it plays an animation on the icon and opens BluetoothActivity once coarse location
 * permission is held. useBT either starts BluetoothActivity at once or asks for the permission
 * with code 1010. onRequestPermissionsResult opens BluetoothActivity only if that request was
 * granted.
 */
package elnetra.app.manish.elnetra;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {

    ImageView icon;
    Button btButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        icon = findViewById(R.id._icon_image);
        btButton = findViewById(R.id.bluetooth_button);
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.score_animation);
        set.setTarget(icon);
        set.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1010) {
            // A denied request, or an empty result array from an interrupted one, leaves the user
            // on this screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this,BluetoothActivity.class));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void useBT(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1010);
        }
        else startActivity(new Intent(this,BluetoothActivity.class));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The activity finishes whenever it stops, so after opening BluetoothActivity the back
        // button does not return here.
        finish();
    }
}
