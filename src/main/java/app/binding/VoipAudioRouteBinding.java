/*
 * Binds the fragment_voip_audio_route layout, a LinearLayout holding three LinearLayout rows for
 * the Bluetooth, earpiece and speaker routes, to typed fields. inflate builds the tree and calls
 * bind, which finds the three rows by id in that order and throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class VoipAudioRouteBinding {
    private final LinearLayout rootView;

    public final LinearLayout bluetoothRoute;

    public final LinearLayout earpieceRoute;

    public final LinearLayout speakerRoute;

    private VoipAudioRouteBinding(LinearLayout rootView, LinearLayout bluetoothRoute,
            LinearLayout earpieceRoute, LinearLayout speakerRoute) {
        this.rootView = rootView;
        this.bluetoothRoute = bluetoothRoute;
        this.earpieceRoute = earpieceRoute;
        this.speakerRoute = speakerRoute;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VoipAudioRouteBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attaching is never left to the inflater; a true attachToParent with a null parent throws
        // at addView.
        View root = inflater.inflate(R.layout.fragment_voip_audio_route, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VoipAudioRouteBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup so a break leaves it naming the missing row; if both
        // route_earpiece and route_speaker are absent, only route_earpiece is reported.
        missingId: {
            id = R.id.route_bluetooth;
            LinearLayout bluetoothRoute = ViewBindings.findChildViewById(rootView, id);
            if (bluetoothRoute == null) {
                break missingId;
            }

            id = R.id.route_earpiece;
            LinearLayout earpieceRoute = ViewBindings.findChildViewById(rootView, id);
            if (earpieceRoute == null) {
                break missingId;
            }

            id = R.id.route_speaker;
            LinearLayout speakerRoute = ViewBindings.findChildViewById(rootView, id);
            if (speakerRoute == null) {
                break missingId;
            }

            // Every row must exist, so the binding never holds a null route; the root cast comes
            // last and fails with ClassCastException if the root is not a LinearLayout.
            return new VoipAudioRouteBinding((LinearLayout) rootView, bluetoothRoute, earpieceRoute,
                    speakerRoute);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
