/*
 * Lets the user type or pick a server host and store it as the development server. The view is
 * inflated once in onCreate and reused by onCreateDialog, which fills the field from
 * settings.getServer(), offers the hosts from the dev_hosts array in a popup menu, and wires the
 * save button. Saving writes the text to settings, tells the host activity if it implements
 * ServerSelectListener, and dismisses the dialog.
 */
package com.priravik.priravik.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.orderacar.R;
import app.extensions.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevServersDialog extends BaseDialogFragment {

    private AppCompatEditText serverEditText;
    private Button serverListButton;
    private Button saveServerButton;
    /**
     * Inflated once per fragment instance without a parent, so onCreateDialog must detach it from
     * any earlier dialog before reusing it.
     */
    private View dialogView;

    /**
     * Optional callback for the host activity. It receives the field's text unchanged, even when
     * that text is empty.
     */
    public interface ServerSelectListener {
        void onServerSelected(String server);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapping the activity in a ContextThemeWrapper makes the inflated views take the dialog
        // theme.
        dialogView = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.PriravikDialogTheme)).inflate(R.layout.dev_servers_dialog, null);
        serverEditText = (AppCompatEditText) dialogView.findViewById(R.id.server_editText);
        serverListButton = (Button) dialogView.findViewById(R.id.server_list_button);
        saveServerButton = (Button) dialogView.findViewById(R.id.save_server_button);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PriravikDialogTheme);
        // A view can have only one parent. If onCreateDialog runs again on the same instance, the
        // view still sits in the old dialog, and adding it again would throw.
        if (dialogView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        builder.b(dialogView);
        builder.a(true);
        final AlertDialog dialog = builder.create();
        String currentHost = settings.getServer();
        serverEditText.setText(currentHost);
        // Moves the cursor after the current host so typing appends to it.
        serverEditText.setSelection(serverEditText.getText().length());
        final List<String> hosts = new ArrayList<>(Arrays.asList(getContext().getResources().getStringArray(R.array.dev_hosts)));
        // With an empty array the picker button is hidden, and the host can only be typed in.
        if (!hosts.isEmpty()) {
            serverListButton.setVisibility(View.VISIBLE);
            serverListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh menu is built on each click, so items never pile up across clicks.
                    PopupMenu popupMenu = new PopupMenu(getContext(), serverListButton);
                    // The item id is the host's index in the list
                    for (int i = 0; i < hosts.size(); i++) {
                        popupMenu.getMenu().add(0, i, 0, hosts.get(i));
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int position = item.getItemId();
                            serverEditText.setText(hosts.get(position));
                            serverEditText.setSelection(serverEditText.getText().length());
                            // Returning false reports the item click as not consumed. The field
                            // has already been updated at this point.
                            return false;
                        }
                    });
                    ViewUtils.setupMenu(popupMenu.getMenu());
                    popupMenu.show();
                }
            });
        } else {
            serverListButton.setVisibility(View.GONE);
        }

        saveServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String server = serverEditText.getText().toString();
                // Settings are written only while the fragment still has a context. Without one,
                // getActivity() is also null, so the listener check fails and only the dismiss
                // runs.
                if (getContext() != null) {
                    settings.setDevServerEnabled(true);
                    settings.setServer(server);
                }

                final FragmentActivity activity = getActivity();
                if (activity instanceof ServerSelectListener) {
                    ((ServerSelectListener)activity).onServerSelected(server);
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}//end of class
